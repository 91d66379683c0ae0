/*
 * Callback for the end of one FFmpegRunner command; true when the result code was 0.
 */
package com.ut.client.utils.record;

public interface FinishListener {
    void onFinished(boolean success);
}
