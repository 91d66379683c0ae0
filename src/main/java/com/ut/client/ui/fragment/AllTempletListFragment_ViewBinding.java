/*
 * Finds the fragment's title and back-icon views in the inflated layout, routes back-icon clicks
 * to the fragment's OnClick through a listener that drops rapid repeat taps, and undoes all of it
 * in unbind.
 */
package com.ut.client.ui.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ut.client.R;
import com.ut.client.ui.fragment.base.BaseListFragment_ViewBinding;

public class AllTempletListFragment_ViewBinding extends BaseListFragment_ViewBinding {
  private AllTempletListFragment target;

  private View viewLeftIcon;

  @UiThread
  public AllTempletListFragment_ViewBinding(final AllTempletListFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The lookup throws if the layout lacks titleTv or leftIcon, so both ids must exist in the
    // fragment's layout.
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.titleTv, "field 'titleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.leftIcon, "field 'leftIcon' and method 'OnClick'");
    target.leftIcon = Utils.castView(view, R.id.leftIcon, "field 'leftIcon'", TextView.class);
    // The view is kept so unbind can remove its click listener.
    viewLeftIcon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    AllTempletListFragment target = this.target;
    // Clearing target marks the bindings as released, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.leftIcon = null;

    viewLeftIcon.setOnClickListener(null);
    viewLeftIcon = null;

    // The base class's bindings are cleared last, after this class's own.
    super.unbind();
  }
}
