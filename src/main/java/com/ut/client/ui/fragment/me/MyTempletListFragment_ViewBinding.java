/*
 * Connects MyTempletListFragment's bound fields to views found by id in source and sends taps on
 * leftIcon to the fragment's OnClick through a debouncing listener; unbind reverses this and may
 * run only once.
 */
package com.ut.client.ui.fragment.me;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ut.client.R;
import com.ut.client.ui.fragment.base.BaseListFragment_ViewBinding;

public class MyTempletListFragment_ViewBinding extends BaseListFragment_ViewBinding {
  private MyTempletListFragment target;

  private View leftIconView;

  @UiThread
  public MyTempletListFragment_ViewBinding(final MyTempletListFragment target, View source) {
    super(target, source);

    this.target = target;

    // The required lookups throw when an id is missing from the layout, so titleTv, leftIcon and
    // dev must all exist in the fragment's view.
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.titleTv, "field 'titleTv'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.leftIcon, "field 'leftIcon' and method 'OnClick'");
    target.leftIcon = Utils.castView(view, R.id.leftIcon, "field 'leftIcon'", TextView.class);
    // Kept so that unbind can detach the listener after target.leftIcon has been nulled.
    leftIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    target.dev = Utils.findRequiredView(source, R.id.dev, "field 'dev'");
  }

  @Override
  public void unbind() {
    MyTempletListFragment target = this.target;
    // target doubles as the bound flag: a second unbind finds it null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.leftIcon = null;
    target.dev = null;

    leftIconView.setOnClickListener(null);
    leftIconView = null;

    super.unbind();
  }
}
