/*
 * Starts a new HandlerThread with the given name and returns a Handler on its looper; the caller
 * must quit that looper.
 */
package com.ut.client.utils.record;

import android.os.Handler;
import android.os.HandlerThread;

public class BackgroundHandlers {

    public static Handler createHandler(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new Handler(thread.getLooper());
    }
}
