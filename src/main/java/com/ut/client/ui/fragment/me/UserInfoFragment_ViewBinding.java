/*
 * Binds UserInfoFragment's title, back icon and right text to views in source, and throws, naming
 * the field, if a view is missing or has the wrong type. The back icon and the right text each get
 * a debouncing listener that calls the single OnClick handler, and OnClick tells them apart by
 * view id. unbind sets the fields to null, detaches both listeners and can run only once.
 */
package com.ut.client.ui.fragment.me;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ut.client.R;
import com.ut.client.ui.fragment.base.BaseFragment_ViewBinding;

public class UserInfoFragment_ViewBinding extends BaseFragment_ViewBinding {
    private UserInfoFragment target;

    /**
     * The two clickable views are kept here so their listeners can be removed in unbind after the
     * fragment's fields are set to null.
     */
    private View leftIconView;
    private View rightTvView;

    @UiThread
    public UserInfoFragment_ViewBinding(final UserInfoFragment target, View source) {
        super(target, source);

        this.target = target;

        target.titleTv = Utils.findRequiredViewAsType(source, R.id.titleTv, "field 'titleTv'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.leftIcon, "field 'leftIcon' and method 'OnClick'");
        target.leftIcon = Utils.castView(view, R.id.leftIcon, "field 'leftIcon'", TextView.class);
        leftIconView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rightTv, "field 'rightTv' and method 'OnClick'");
        target.rightTv = Utils.castView(view, R.id.rightTv, "field 'rightTv'", TextView.class);
        rightTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        UserInfoFragment target = this.target;
        // target is set to null after the first unbind, so calling it again throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleTv = null;
        target.leftIcon = null;
        target.rightTv = null;

        leftIconView.setOnClickListener(null);
        leftIconView = null;
        // Each detached listener was holding a reference to the fragment.
        rightTvView.setOnClickListener(null);
        rightTvView = null;

        super.unbind();
    }
}
