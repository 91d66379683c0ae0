// Stand-in for WorkManager's early API (androidx.work): base of the workers, with the enum Result of doWork.
package androidx.work;

import android.content.Context;

public abstract class ListenableWorker {

    public enum Result {
        SUCCESS, FAILURE, RETRY
    }

    private final Context appContext;
    private final WorkerParameters params;
    Data outputData = Data.EMPTY;

    public ListenableWorker(Context appContext, WorkerParameters workerParams) {
        this.appContext = appContext;
        this.params = workerParams;
    }

    public final Context getApplicationContext() {
        return appContext;
    }

    public final Data getInputData() {
        return params.inputData;
    }
}
