/*
 * Holds the activity, handler and result listener shared by bridge subclasses. It gives them
 * notifyListener, which passes a result string on only when a listener is set.
 */
package com.ut.client.jsbridge;

import android.app.Activity;
import android.os.Handler;

public class JsBridgeBase {

    protected Activity activity;
    protected Handler handler;
    ResultListener listener;

    public JsBridgeBase(Activity activity, ResultListener listener, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        this.listener = listener;
    }

    protected void notifyListener(String result) {
        // With no listener, the result is dropped.
        if (listener != null) {
            listener.onResult(result);
        }
    }

    public interface ResultListener {
        public void onResult(String result);
    }
}
