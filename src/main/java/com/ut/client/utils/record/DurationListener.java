/*
 * Gets microseconds; RecordSession hands it to VideoRecorder as the progress listener.
 */
package com.ut.client.utils.record;

public interface DurationListener {

    void onDurationChanged(long microSeconds);
}
