// Stand-in for WorkManager's early API (androidx.work): what a worker is constructed with (id, input, tags).
package androidx.work;

import java.util.Set;
import java.util.UUID;

public final class WorkerParameters {
    final UUID id;
    final Data inputData;
    final Set<String> tags;

    WorkerParameters(UUID id, Data inputData, Set<String> tags) {
        this.id = id;
        this.inputData = inputData;
        this.tags = tags;
    }
}
