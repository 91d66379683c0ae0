/*
 * Receives FrameData; RecordSession passes each frame on to VideoRecorder.encodeFrame.
 */
package com.ut.client.utils.record;

public interface FrameListener {

    void onFrame(FrameData frameData);
}
