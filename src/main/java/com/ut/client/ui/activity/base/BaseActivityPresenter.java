/*
 * A presenter base tied to a BaseActivity2, passing the activity straight to BasePresenter.
 */
package com.ut.client.ui.activity.base;

public class BaseActivityPresenter<T extends BaseActivity2> extends BasePresenter<T> {

    public BaseActivityPresenter(T activity) {
        super(activity);
    }
}
