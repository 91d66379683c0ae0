/*
 * Holds the activity it serves in a protected field and offers empty lifecycle hooks for
 * subclasses to override; the host must call each hook.
 */
package com.ut.client.ui.activity.base;

/**
 * Receives the lifecycle of the activity it serves.
 */
public class BasePresenter<T> {

    protected T activity;

    public BasePresenter(T activity) {
        this.activity = activity;
    }

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
