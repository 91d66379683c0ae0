/*
 * Connects the fragment's annotated fields and click handler to the inflated layout. The
 * constructor looks up titleTv and leftIcon in source and throws, naming the field, if a view is
 * missing or has the wrong type. It also sends leftIcon clicks through a debouncing listener to
 * OnClick. unbind undoes all of this, and only one unbind call is allowed.
 */
package com.ut.client.ui.fragment.me;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ut.client.R;
import com.ut.client.ui.fragment.base.BaseFragment_ViewBinding;

public class Share2FrendFragment_ViewBinding extends BaseFragment_ViewBinding {
    private Share2FrendFragment target;

    /**
     * Kept so unbind can still detach the click listener after the target's leftIcon field has
     * been set to null.
     */
    private View leftIconView;

    @UiThread
    public Share2FrendFragment_ViewBinding(final Share2FrendFragment target, View source) {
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
    }

    @Override
    public void unbind() {
        Share2FrendFragment target = this.target;
        // The first unbind sets target to null, so a second call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleTv = null;
        target.leftIcon = null;

        // Removing the listener drops the anonymous class's reference to the fragment.
        leftIconView.setOnClickListener(null);
        leftIconView = null;

        super.unbind();
    }
}
