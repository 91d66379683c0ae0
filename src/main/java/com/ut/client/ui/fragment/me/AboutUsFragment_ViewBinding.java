/*
 * Connects AboutUsFragment to its layout. The constructor finds each required view by id and
 * assigns it to the fragment's package-private field, and unbind reverses that. leftIcon, toJudge
 * and checkUpdate also get click listeners that forward to the fragment's single OnClick, which
 * dispatches by view id. Those three views are kept in this object's own fields so unbind can
 * detach their listeners.
 */
package com.ut.client.ui.fragment.me;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ut.client.R;
import com.ut.client.ui.fragment.base.BaseFragment_ViewBinding;

public class AboutUsFragment_ViewBinding extends BaseFragment_ViewBinding {
  private AboutUsFragment target;

  private View leftIconView;

  private View toJudgeView;

  private View checkUpdateView;

  @UiThread
  public AboutUsFragment_ViewBinding(final AboutUsFragment target, View source) {
    // The base class binds its own views before this class fills the fragment's fields.
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type, so a layout
    // change fails at bind time instead of later with a null field.
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.titleTv, "field 'titleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.leftIcon, "field 'leftIcon' and method 'OnClick'");
    target.leftIcon = Utils.castView(view, R.id.leftIcon, "field 'leftIcon'", TextView.class);
    leftIconView = view;
    // The debouncing listener collapses rapid repeat taps into a single OnClick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    target.versionTv = Utils.findRequiredViewAsType(source, R.id.versionTv, "field 'versionTv'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", SimpleDraweeView.class);
    view = Utils.findRequiredView(source, R.id.toJudge, "field 'toJudge' and method 'OnClick'");
    target.toJudge = Utils.castView(view, R.id.toJudge, "field 'toJudge'", RelativeLayout.class);
    toJudgeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.checkUpdate, "field 'checkUpdate' and method 'OnClick'");
    target.checkUpdate = Utils.castView(view, R.id.checkUpdate, "field 'checkUpdate'", RelativeLayout.class);
    checkUpdateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    AboutUsFragment target = this.target;
    // unbind may run only once; a second call finds target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.leftIcon = null;
    target.versionTv = null;
    target.icon = null;
    target.toJudge = null;
    target.checkUpdate = null;

    // Detaching the listeners stops the views from keeping the fragment reachable after unbind.
    leftIconView.setOnClickListener(null);
    leftIconView = null;
    toJudgeView.setOnClickListener(null);
    toJudgeView = null;
    checkUpdateView.setOnClickListener(null);
    checkUpdateView = null;

    super.unbind();
  }
}
