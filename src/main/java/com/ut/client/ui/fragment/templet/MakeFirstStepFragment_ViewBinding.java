/*
 * Binds MakeFirstStepFragment's views and sends clicks on leftIcon, rightTv, doSave and inputLin
 * to the fragment's single OnClick method, which tells them apart by view id. Each clickable view
 * is kept in its own field so unbind can detach its listener. Unbind nulls the fragment's view
 * fields first, then removes the listeners, then calls the parent unbind.
 */
package com.ut.client.ui.fragment.templet;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ut.client.R;
import com.ut.client.ui.fragment.base.BaseFragment_ViewBinding;

public class MakeFirstStepFragment_ViewBinding extends BaseFragment_ViewBinding {
  private MakeFirstStepFragment target;

  /**
   * These fields hold the same views that are stored on the target, kept here only so unbind can
   * remove their listeners.
   */
  private View leftIconClick;
  private View rightTvClick;
  private View doSaveClick;
  private View inputLinClick;

  @UiThread
  public MakeFirstStepFragment_ViewBinding(final MakeFirstStepFragment target, View source) {
    super(target, source);
    this.target = target;

    target.titleTv = Utils.findRequiredViewAsType(source, R.id.titleTv, "field 'titleTv'", TextView.class);
    View view;
    // findRequiredView throws if the id is missing from the layout, and this description string
    // names the field and the method in that error.
    view = Utils.findRequiredView(source, R.id.leftIcon, "field 'leftIcon' and method 'OnClick'");
    target.leftIcon = Utils.castView(view, R.id.leftIcon, "field 'leftIcon'", TextView.class);
    leftIconClick = view;
    // The debouncing listener drops a repeat click that arrives before it re-arms on the next
    // main-thread pass, so one quick double tap cannot run OnClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rightTv, "field 'rightTv' and method 'OnClick'");
    target.rightTv = Utils.castView(view, R.id.rightTv, "field 'rightTv'", TextView.class);
    rightTvClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.doSave, "field 'doSave' and method 'OnClick'");
    target.doSave = Utils.castView(view, R.id.doSave, "field 'doSave'", TextView.class);
    doSaveClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target.imgRe = Utils.findRequiredViewAsType(source, R.id.imgRe, "field 'imgRe'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.inputLin, "field 'inputLin' and method 'OnClick'");
    target.inputLin = Utils.castView(view, R.id.inputLin, "field 'inputLin'", LinearLayout.class);
    inputLinClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    // recyclerView and inputTv have no click handler and are bound by type only.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.inputTv = Utils.findRequiredViewAsType(source, R.id.inputTv, "field 'inputTv'", TextView.class);
  }

  @Override
  public void unbind() {
    MakeFirstStepFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.leftIcon = null;
    target.rightTv = null;
    target.doSave = null;
    target.imgRe = null;
    target.inputLin = null;
    target.recyclerView = null;
    target.inputTv = null;

    // Listeners are removed after the target's fields are nulled, which still works because the
    // stored click views keep their own references until this point.
    leftIconClick.setOnClickListener(null);
    leftIconClick = null;
    rightTvClick.setOnClickListener(null);
    rightTvClick = null;
    doSaveClick.setOnClickListener(null);
    doSaveClick = null;
    inputLinClick.setOnClickListener(null);
    inputLinClick = null;

    super.unbind();
  }
}
