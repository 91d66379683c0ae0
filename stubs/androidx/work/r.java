// Stand-in for WorkManager's early API (androidx.work): WorkInfo/WorkStatus, a snapshot of one request (written `r` by its callers).
package androidx.work;

import java.util.Set;
import java.util.UUID;

public final class r {
    private final UUID id;
    private final State state;
    private final Data outputData;
    private final Set<String> tags;

    r(UUID id, State state, Data outputData, Set<String> tags) {
        this.id = id;
        this.state = state;
        this.outputData = outputData;
        this.tags = tags;
    }

    /** getState() */
    public State b() {
        return state;
    }

    @Override
    public String toString() {
        return "WorkInfo{" + id + ", " + state + ", tags=" + tags + ", output=" + outputData.getKeyValueMap() + "}";
    }
}
