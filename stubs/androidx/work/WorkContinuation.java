// Stand-in for WorkManager's early API (androidx.work): a chain of steps under one unique name; each step's
// requests run in parallel once the whole previous step has succeeded.
package androidx.work;

import java.util.ArrayList;
import java.util.List;

public final class WorkContinuation {
    private final WorkManager manager;
    final String uniqueName;
    final ExistingWorkPolicy policy;
    final List<List<OneTimeWorkRequest>> steps;

    WorkContinuation(WorkManager manager, String uniqueName, ExistingWorkPolicy policy, List<List<OneTimeWorkRequest>> steps) {
        this.manager = manager;
        this.uniqueName = uniqueName;
        this.policy = policy;
        this.steps = steps;
    }

    public WorkContinuation then(List<OneTimeWorkRequest> work) {
        List<List<OneTimeWorkRequest>> next = new ArrayList<>(steps);
        next.add(new ArrayList<>(work));
        return new WorkContinuation(manager, uniqueName, policy, next);
    }

    /** enqueue() */
    public void c() {
        manager.enqueue(this);
    }
}
