// Stand-in for WorkManager's early API (androidx.work): a worker whose synchronous doWork runs on WorkManager's background executor.
package androidx.work;

import android.content.Context;

public abstract class Worker extends ListenableWorker {

    public Worker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public abstract Result doWork();
}
