/*
 * Binds the title-bar views of a BaseActivity. The constructor looks up seven views by id in a
 * source view and stores them in the activity's fields. unbind clears those fields and the
 * binder's own reference, and it may run only once.
 */
package com.ut.client.ui.activity.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ut.client.R;

public class BaseActivity_ViewBinding implements Unbinder {
    private BaseActivity target;

    @UiThread
    public BaseActivity_ViewBinding(BaseActivity target) {
        // The window's decor view is the default source, so the lookups search the whole window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BaseActivity_ViewBinding(BaseActivity target, View source) {
        this.target = target;

        // Each required lookup throws if the id is absent from the source, so a layout without
        // these title views fails here.
        target.leftIcon = Utils.findRequiredViewAsType(source, R.id.leftIcon, "field 'leftIcon'", TextView.class);
        target.leftTv = Utils.findRequiredViewAsType(source, R.id.leftTv, "field 'leftTv'", TextView.class);
        target.titleTv = Utils.findRequiredViewAsType(source, R.id.titleTv, "field 'titleTv'", TextView.class);
        target.rightTv = Utils.findRequiredViewAsType(source, R.id.rightTv, "field 'rightTv'", TextView.class);
        // titleDev is kept as a plain View, so no type check is made on it.
        target.titleDev = Utils.findRequiredView(source, R.id.titleDev, "field 'titleDev'");
        target.titleWrapperLin = Utils.findRequiredViewAsType(source, R.id.titleWrapperLin, "field 'titleWrapperLin'", LinearLayout.class);
        target.titleRe = Utils.findRequiredViewAsType(source, R.id.titleRe, "field 'titleRe'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BaseActivity target = this.target;
        // The target reference is cleared before the fields, so a second unbind throws instead of
        // nulling views again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.leftIcon = null;
        target.leftTv = null;
        target.titleTv = null;
        target.rightTv = null;
        target.titleDev = null;
        target.titleWrapperLin = null;
        target.titleRe = null;
    }
}
