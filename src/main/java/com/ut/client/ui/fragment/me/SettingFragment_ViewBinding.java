/*
 * Binds SettingFragment's fields to views found by id and sends taps on its seven clickable views
 * to the fragment's single OnClick method, which tells them apart by view id. unbind clears the
 * fields, detaches the listeners and may run only once.
 */
package com.ut.client.ui.fragment.me;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ut.client.R;
import com.ut.client.ui.fragment.base.BaseFragment_ViewBinding;

public class SettingFragment_ViewBinding extends BaseFragment_ViewBinding {
  private SettingFragment target;

  /**
   * One saved view per clickable id, kept so that unbind can remove each listener after the
   * matching fragment field has been nulled.
   */
  private View leftIconView;

  private View doClearCacheView;

  private View toUserInfoView;

  private View doLogoutView;

  private View toAboutUsView;

  private View toDealView;

  private View toHelpView;

  @UiThread
  public SettingFragment_ViewBinding(final SettingFragment target, View source) {
    // The base binding runs first and handles the views the base fragment declares.
    super(target, source);

    this.target = target;

    // Each required lookup throws when its id is missing from the layout, and castView throws when
    // the view is not of the named class. The layout must therefore hold all nine ids, with these
    // types.
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.titleTv, "field 'titleTv'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.leftIcon, "field 'leftIcon' and method 'OnClick'");
    target.leftIcon = Utils.castView(view, R.id.leftIcon, "field 'leftIcon'", TextView.class);
    leftIconView = view;
    // DebouncingOnClickListener drops a click that follows another too closely. The logout row
    // also has the isFastClick check in OnClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Passes the clicked view on, and OnClick switches on its id.
        target.OnClick(v);
      }
    });
    target.cacheSizeTv = Utils.findRequiredViewAsType(source, R.id.cacheSizeTv, "field 'cacheSizeTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.doClearCache, "field 'doClearCache' and method 'OnClick'");
    target.doClearCache = Utils.castView(view, R.id.doClearCache, "field 'doClearCache'", RelativeLayout.class);
    doClearCacheView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.toUserInfo, "field 'toUserInfo' and method 'OnClick'");
    target.toUserInfo = Utils.castView(view, R.id.toUserInfo, "field 'toUserInfo'", RelativeLayout.class);
    toUserInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.doLogout, "field 'doLogout' and method 'OnClick'");
    target.doLogout = Utils.castView(view, R.id.doLogout, "field 'doLogout'", TextView.class);
    doLogoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.toAboutUs, "field 'toAboutUs' and method 'OnClick'");
    target.toAboutUs = Utils.castView(view, R.id.toAboutUs, "field 'toAboutUs'", RelativeLayout.class);
    toAboutUsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.toDeal, "field 'toDeal' and method 'OnClick'");
    target.toDeal = Utils.castView(view, R.id.toDeal, "field 'toDeal'", RelativeLayout.class);
    toDealView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.toHelp, "field 'toHelp' and method 'OnClick'");
    target.toHelp = Utils.castView(view, R.id.toHelp, "field 'toHelp'", RelativeLayout.class);
    toHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    SettingFragment target = this.target;
    // target doubles as the bound flag: a second unbind finds it null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's fields are nulled first, then each saved view loses its listener, and
    // super.unbind runs last so the base binding is released after this class's own views.
    target.titleTv = null;
    target.leftIcon = null;
    target.cacheSizeTv = null;
    target.doClearCache = null;
    target.toUserInfo = null;
    target.doLogout = null;
    target.toAboutUs = null;
    target.toDeal = null;
    target.toHelp = null;

    leftIconView.setOnClickListener(null);
    leftIconView = null;
    doClearCacheView.setOnClickListener(null);
    doClearCacheView = null;
    toUserInfoView.setOnClickListener(null);
    toUserInfoView = null;
    doLogoutView.setOnClickListener(null);
    doLogoutView = null;
    toAboutUsView.setOnClickListener(null);
    toAboutUsView = null;
    toDealView.setOnClickListener(null);
    toDealView = null;
    toHelpView.setOnClickListener(null);
    toHelpView = null;

    super.unbind();
  }
}
