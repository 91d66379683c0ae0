// Stand-in for WorkManager's early API (androidx.work): the state of one work request.
package androidx.work;

public enum State {
    ENQUEUED, RUNNING, SUCCEEDED, FAILED, BLOCKED, CANCELLED;

    /** isFinished(): true for SUCCEEDED, FAILED and CANCELLED. */
    public boolean a() {
        return this == SUCCEEDED || this == FAILED || this == CANCELLED;
    }
}
