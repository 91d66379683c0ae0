/*
 * Contract for a clip recorder configured by T, used in the order prepare, configure, start, stop,
 * then release; getType tags the ClipInfo it reports.
 */
package com.ut.client.utils.record;

import java.io.IOException;

public interface Recorder<T> {
    void setListener(ClipListener listener);

    void prepare(T config);

    void start();

    void stop();

    void configure() throws IOException;

    void release();


    int getType();

    boolean isRecording();
}
