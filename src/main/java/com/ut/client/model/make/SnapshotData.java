/*
 * Wraps one list of SnapshotItem entries, stored and returned as the same reference.
 */
package com.ut.client.model.make;

import java.util.ArrayList;

public class SnapshotData {

    private ArrayList<SnapshotItem> snapshot;

    public ArrayList<SnapshotItem> getSnapshot() {
        return snapshot;
    }

    public void setSnapshot(ArrayList<SnapshotItem> snapshot) {
        this.snapshot = snapshot;
    }
}
