/*
 * Binds AllTempletsFragment's title bar, tab strip and pager to views in source, and throws,
 * naming the field, if one is missing or has the wrong type. leftIcon and searchRightLin each get
 * a debouncing listener that calls OnClick. rightTv, magicIndicator and mViewPager are bound as
 * fields only. unbind sets the six fields to null, detaches both listeners and can run once.
 */
package com.ut.client.ui.fragment.templet;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.ut.client.R;
import com.ut.client.ui.fragment.base.BaseFragment_ViewBinding;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class AllTempletsFragment_ViewBinding extends BaseFragment_ViewBinding {
    private AllTempletsFragment target;

    /**
     * These hold the views whose click listeners unbind must remove after the fragment's fields
     * are set to null.
     */
    private View leftIconView;
    private View searchRightLinView;

    @UiThread
    public AllTempletsFragment_ViewBinding(final AllTempletsFragment target, View source) {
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
        // rightTv is looked up as a field only and gets no click listener.
        target.rightTv = Utils.findRequiredViewAsType(source, R.id.rightTv, "field 'rightTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.searchRightLin, "field 'searchRightLin' and method 'OnClick'");
        target.searchRightLin = Utils.castView(view, R.id.searchRightLin, "field 'searchRightLin'", LinearLayout.class);
        searchRightLinView = view;
        // Clicks on searchRightLin reach OnClick's default branch.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnClick(v);
            }
        });
        // Both of these must exist in the layout with these types, or the constructor throws
        // before the fragment can use them.
        target.magicIndicator = Utils.findRequiredViewAsType(source, R.id.magicIndicator, "field 'magicIndicator'", MagicIndicator.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.mViewPager, "field 'mViewPager'", QMUIViewPager.class);
    }

    @Override
    public void unbind() {
        AllTempletsFragment target = this.target;
        // The first call sets target to null, so any later call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleTv = null;
        target.leftIcon = null;
        target.rightTv = null;
        target.searchRightLin = null;
        target.magicIndicator = null;
        target.mViewPager = null;

        // Detaching the listeners drops their references to the fragment.
        leftIconView.setOnClickListener(null);
        leftIconView = null;
        searchRightLinView.setOnClickListener(null);
        searchRightLinView = null;

        super.unbind();
    }
}
