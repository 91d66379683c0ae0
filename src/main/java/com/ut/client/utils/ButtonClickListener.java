package com.ut.client.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A main-thread Handler whose messages go to the given callback.
 */
public class ButtonClickListener extends Handler {

    public ButtonClickListener(Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
    }
}
