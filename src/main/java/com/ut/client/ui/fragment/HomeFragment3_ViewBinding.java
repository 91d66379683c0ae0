/*
 * Connects HomeFragment3's five view fields and its OnClick handler to the inflated layout, after
 * the base class binding has run, and unbind reverses this. Both search and head views pass their
 * clicks to OnClick through debounced listeners.
 */
package com.ut.client.ui.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ut.client.R;
import com.ut.client.ui.fragment.base.BaseListFragment_ViewBinding;

public class HomeFragment3_ViewBinding extends BaseListFragment_ViewBinding {
    private HomeFragment3 target;

    private View searchRightLinView;
    private View headReView;

    @UiThread
    public HomeFragment3_ViewBinding(HomeFragment3 target, View source) {
        // Base fields are bound first, then this fragment's own; each required lookup throws if
        // the id is missing from the layout or has the wrong type.
        super(target, source);

        this.target = target;

        View view = Utils.findRequiredView(source, R.id.searchRightLin, "field 'searchRightLin' and method 'OnClick'");
        target.searchRightLin = Utils.castView(view, R.id.searchRightLin, "field 'searchRightLin'", LinearLayout.class);
        searchRightLinView = view;
        // DebouncingOnClickListener drops clicks that come in quick succession, so a double tap
        // starts only one activity.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.OnClick(clicked);
            }
        });
        target.titleTv = Utils.findRequiredViewAsType(source, R.id.titleTv, "field 'titleTv'", TextView.class);
        target.homeSearchRe = Utils.findRequiredViewAsType(source, R.id.homeSearchRe, "field 'homeSearchRe'", RelativeLayout.class);
        target.headImg = Utils.findRequiredViewAsType(source, R.id.headImg, "field 'headImg'", SimpleDraweeView.class);
        View headReView = Utils.findRequiredView(source, R.id.headRe, "field 'headRe' and method 'OnClick'");
        target.headRe = Utils.castView(headReView, R.id.headRe, "field 'headRe'", RelativeLayout.class);
        this.headReView = headReView;
        headReView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.OnClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        final HomeFragment3 target = this.target;
        // A second unbind call finds target already null and throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        target.searchRightLin = null;
        target.titleTv = null;
        target.homeSearchRe = null;
        target.headImg = null;
        target.headRe = null;

        // Listeners are removed so the cleared views no longer call back into the fragment; the
        // base class is unbound last, after this class's own fields.
        searchRightLinView.setOnClickListener(null);
        searchRightLinView = null;

        headReView.setOnClickListener(null);
        headReView = null;

        super.unbind();
    }
}
