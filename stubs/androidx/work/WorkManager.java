// Stand-in for WorkManager's early API (androidx.work): runs the workers for real on a background executor, keeps
// chain order (a step starts when every request of the previous step SUCCEEDED; the outputs of that step are merged
// into the next step's input), and publishes the states as android.arch.lifecycle.LiveData.
package androidx.work;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class WorkManager {
    private static final String TAG = "WorkManager";
    private static WorkManager instance;

    private static final ThreadFactory DAEMON = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "WorkManager");
            thread.setDaemon(true);
            return thread;
        }
    };
    private final ExecutorService chainExecutor = Executors.newCachedThreadPool(DAEMON);
    private final ExecutorService workerExecutor = Executors.newCachedThreadPool(DAEMON);
    /** Every known request, in enqueue order. */
    private final Map<java.util.UUID, Spec> specs = new LinkedHashMap<>();
    /**
     * Chains live only in these maps for the life of the process, unlike WorkManager, which stores
     * work in its database and keeps it across app restarts.
     */
    private final Map<String, List<Spec>> uniqueWork = new HashMap<>();
    private final Map<String, MutableLiveData<List<r>>> byUniqueName = new HashMap<>();
    private final Map<String, MutableLiveData<List<r>>> byTag = new HashMap<>();

    private static final class Spec {
        final OneTimeWorkRequest request;
        volatile State state = State.BLOCKED;
        volatile Data output = Data.EMPTY;
        volatile boolean cancelled;

        Spec(OneTimeWorkRequest request) {
            this.request = request;
        }

        r info() {
            return new r(request.id, state, output, request.tags);
        }
    }

    public static synchronized WorkManager getInstance() {
        if (instance == null) {
            instance = new WorkManager();
        }
        return instance;
    }

    /** The application context, found as WorkManager's own initializer would have been given it. */
    private static Context appContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (Exception e) {
            throw new IllegalStateException("WorkManager needs a running application", e);
        }
    }

    public WorkContinuation beginUniqueWork(String uniqueWorkName, ExistingWorkPolicy existingWorkPolicy, OneTimeWorkRequest work) {
        List<List<OneTimeWorkRequest>> steps = new ArrayList<>();
        List<OneTimeWorkRequest> first = new ArrayList<>();
        first.add(work);
        steps.add(first);
        return new WorkContinuation(this, uniqueWorkName, existingWorkPolicy, steps);
    }

    /** getStatusesForUniqueWork(String): the states of the requests enqueued under that unique name. */
    public synchronized LiveData<List<r>> e(String uniqueWorkName) {
        MutableLiveData<List<r>> data = byUniqueName.get(uniqueWorkName);
        if (data == null) {
            data = new MutableLiveData<>();
            byUniqueName.put(uniqueWorkName, data);
            data.postValue(uniqueInfos(uniqueWorkName));
        }
        return data;
    }

    /** getStatusesByTag(String): the states of the requests carrying that tag. */
    public synchronized LiveData<List<r>> c(String tag) {
        MutableLiveData<List<r>> data = byTag.get(tag);
        if (data == null) {
            data = new MutableLiveData<>();
            byTag.put(tag, data);
            data.postValue(tagInfos(tag));
        }
        return data;
    }

    /** cancelUniqueWork(String): unfinished requests of that name become CANCELLED; a running worker finishes but its chain stops. */
    public void b(String uniqueWorkName) {
        synchronized (this) {
            List<Spec> chain = uniqueWork.get(uniqueWorkName);
            if (chain != null) {
                for (Spec spec : chain) {
                    cancel(spec);
                }
            }
        }
        publish();
    }

    /** pruneWork(): forgets every chain whose requests are all finished (SUCCEEDED, FAILED or CANCELLED). */
    public void pruneWork() {
        synchronized (this) {
            java.util.Iterator<Map.Entry<String, List<Spec>>> chains = uniqueWork.entrySet().iterator();
            while (chains.hasNext()) {
                List<Spec> chain = chains.next().getValue();
                boolean finished = true;
                for (Spec spec : chain) {
                    finished &= spec.state.a();
                }
                if (finished) {
                    for (Spec spec : chain) {
                        specs.remove(spec.request.id);
                    }
                    chains.remove();
                }
            }
        }
        publish();
    }

    private void cancel(Spec spec) {
        spec.cancelled = true;
        if (!spec.state.a()) {
            spec.state = State.CANCELLED;
        }
    }

    void enqueue(final WorkContinuation continuation) {
        final List<List<Spec>> steps = new ArrayList<>();
        synchronized (this) {
            List<Spec> old = uniqueWork.remove(continuation.uniqueName);
            if (old != null && continuation.policy == ExistingWorkPolicy.REPLACE) {
                for (Spec spec : old) {
                    cancel(spec);
                    specs.remove(spec.request.id);
                }
            }
            List<Spec> chain = new ArrayList<>();
            for (List<OneTimeWorkRequest> step : continuation.steps) {
                List<Spec> stepSpecs = new ArrayList<>();
                for (OneTimeWorkRequest request : step) {
                    Spec spec = new Spec(request);
                    specs.put(request.id, spec);
                    stepSpecs.add(spec);
                    chain.add(spec);
                }
                steps.add(stepSpecs);
            }
            for (Spec spec : steps.get(0)) {
                spec.state = State.ENQUEUED;
            }
            uniqueWork.put(continuation.uniqueName, chain);
        }
        publish();
        chainExecutor.execute(new Runnable() {
            @Override
            public void run() {
                runChain(steps);
            }
        });
    }

    private void runChain(List<List<Spec>> steps) {
        Data carried = Data.EMPTY;
        for (int i = 0; i < steps.size(); i++) {
            List<Spec> step = steps.get(i);
            boolean ok = runStep(step, carried);
            if (!ok) {
                // the rest of the chain never runs: FAILED after a failure, CANCELLED after a cancel
                State rest = State.FAILED;
                for (Spec spec : step) {
                    if (spec.state == State.CANCELLED) {
                        rest = State.CANCELLED;
                    }
                }
                for (int j = i + 1; j < steps.size(); j++) {
                    for (Spec spec : steps.get(j)) {
                        if (!spec.state.a()) {
                            spec.state = rest;
                        }
                    }
                }
                publish();
                return;
            }
            Data.Builder merged = new Data.Builder();
            for (Spec spec : step) {
                merged.putAll(spec.output);
            }
            carried = merged.build();
        }
    }

    private boolean runStep(List<Spec> step, final Data carried) {
        final CountDownLatch done = new CountDownLatch(step.size());
        for (final Spec spec : step) {
            if (spec.cancelled) {
                done.countDown();
                continue;
            }
            spec.state = State.ENQUEUED;
            workerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        runWorker(spec, carried);
                    } finally {
                        done.countDown();
                    }
                }
            });
        }
        publish();
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
        for (Spec spec : step) {
            if (spec.state != State.SUCCEEDED) {
                return false;
            }
        }
        return true;
    }

    private void runWorker(Spec spec, Data carried) {
        if (spec.cancelled) {
            return;
        }
        OneTimeWorkRequest request = spec.request;
        // the previous step's outputs first, the request's own input over them
        Data input = new Data.Builder().putAll(carried).putAll(request.inputData).build();
        spec.state = State.RUNNING;
        publish();
        State end;
        try {
            Worker worker = request.workerClass.getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(appContext(), new WorkerParameters(request.id, input, request.tags));
            ListenableWorker.Result result = worker.doWork();
            spec.output = worker.outputData;
            // RETRY ends as FAILED here with no later attempt, unlike WorkManager, which enqueues
            // the request again after a backoff.
            end = result == ListenableWorker.Result.SUCCESS ? State.SUCCEEDED : State.FAILED;
        } catch (Throwable t) {
            Log.e(TAG, "Worker " + request.workerClass.getName() + " failed", t);
            end = State.FAILED;
        }
        if (!spec.cancelled) {
            spec.state = end;
        }
        publish();
    }

    private synchronized List<r> uniqueInfos(String uniqueWorkName) {
        List<r> infos = new ArrayList<>();
        List<Spec> chain = uniqueWork.get(uniqueWorkName);
        if (chain != null) {
            for (Spec spec : chain) {
                infos.add(spec.info());
            }
        }
        return infos;
    }

    private synchronized List<r> tagInfos(String tag) {
        List<r> infos = new ArrayList<>();
        for (Spec spec : specs.values()) {
            if (spec.request.tags.contains(tag)) {
                infos.add(spec.info());
            }
        }
        return infos;
    }

    private synchronized void publish() {
        for (Map.Entry<String, MutableLiveData<List<r>>> entry : byUniqueName.entrySet()) {
            entry.getValue().postValue(uniqueInfos(entry.getKey()));
        }
        for (Map.Entry<String, MutableLiveData<List<r>>> entry : byTag.entrySet()) {
            entry.getValue().postValue(tagInfos(entry.getKey()));
        }
    }
}
