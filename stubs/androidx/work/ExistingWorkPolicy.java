// Stand-in for WorkManager's early API (androidx.work): what beginUniqueWork does with unfinished work of the same name.
package androidx.work;

public enum ExistingWorkPolicy {
    /** Cancels and drops the unfinished work of that unique name, then runs the new chain. */
    REPLACE
}
