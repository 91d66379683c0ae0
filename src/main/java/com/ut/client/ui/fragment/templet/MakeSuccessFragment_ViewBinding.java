/*
 * Binds MakeSuccessFragment's title, back, done and share views and sends clicks on rightTv,
 * doShare and leftIcon to the fragment's OnClick. leftIcon gets a listener but no field, so unbind
 * has no target field to clear for it. leftTv is bound as a field with no listener.
 */
package com.ut.client.ui.fragment.templet;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ut.client.R;
import com.ut.client.ui.fragment.base.BaseFragment_ViewBinding;

public class MakeSuccessFragment_ViewBinding extends BaseFragment_ViewBinding {
  private MakeSuccessFragment target;

  /**
   * Each clickable view is held here because the fragment keeps no field for leftIcon, and unbind
   * must still detach its listener.
   */
  private View rightTvClick;
  private View doShareClick;
  private View leftIconClick;

  @UiThread
  public MakeSuccessFragment_ViewBinding(final MakeSuccessFragment target, View source) {
    super(target, source);
    this.target = target;

    target.titleTv = Utils.findRequiredViewAsType(source, R.id.titleTv, "field 'titleTv'", TextView.class);
    target.leftTv = Utils.findRequiredViewAsType(source, R.id.leftTv, "field 'leftTv'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.rightTv, "field 'rightTv' and method 'OnClick'");
    target.rightTv = Utils.castView(view, R.id.rightTv, "field 'rightTv'", TextView.class);
    rightTvClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.doShare, "field 'doShare' and method 'OnClick'");
    target.doShare = Utils.castView(view, R.id.doShare, "field 'doShare'", Button.class);
    doShareClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    // This lookup still throws if leftIcon is missing from the layout, even though only the click
    // method needs it.
    view = Utils.findRequiredView(source, R.id.leftIcon, "method 'OnClick'");
    leftIconClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MakeSuccessFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.leftTv = null;
    target.rightTv = null;
    target.doShare = null;

    // Listeners are removed after the fragment's fields are nulled and before the parent unbind,
    // so no click reaches the fragment once its views are cleared.
    rightTvClick.setOnClickListener(null);
    rightTvClick = null;
    doShareClick.setOnClickListener(null);
    doShareClick = null;
    leftIconClick.setOnClickListener(null);
    leftIconClick = null;

    super.unbind();
  }
}
