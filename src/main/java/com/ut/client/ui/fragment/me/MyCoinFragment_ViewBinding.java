/*
 * Binds MyCoinFragment's title and back views after the base list bindings and forwards taps on
 * leftIcon to the fragment's OnClick. unbind, which may run only once, clears both fields and the
 * listener.
 */
package com.ut.client.ui.fragment.me;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ut.client.R;
import com.ut.client.ui.fragment.base.BaseListFragment_ViewBinding;

public class MyCoinFragment_ViewBinding extends BaseListFragment_ViewBinding {
  private MyCoinFragment target;

  private View leftIconView;

  @UiThread
  public MyCoinFragment_ViewBinding(final MyCoinFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.titleTv, "field 'titleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.leftIcon, "field 'leftIcon' and method 'OnClick'");
    target.leftIcon = Utils.castView(view, R.id.leftIcon, "field 'leftIcon'", TextView.class);
    leftIconView = view;
    // The debouncing listener collapses rapid repeat taps into one call, which here finishes the
    // activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    MyCoinFragment target = this.target;
    // A second unbind finds target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.leftIcon = null;

    leftIconView.setOnClickListener(null);
    leftIconView = null;

    super.unbind();
  }
}
