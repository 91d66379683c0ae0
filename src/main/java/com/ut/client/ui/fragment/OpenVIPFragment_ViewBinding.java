/*
 * Connects OpenVIPFragment's annotated fields to views found by id in the inflated layout, and
 * routes clicks on leftTv, userRe and doPurchase to the fragment's OnClick. The constructor runs
 * on the UI thread after the base binding. unbind reverses it: it nulls every field and removes
 * the three listeners, and it may be called only once.
 */
package com.ut.client.ui.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ut.client.R;
import com.ut.client.ui.fragment.base.BaseFragment_ViewBinding;
import com.ut.client.widget.HeightExpandableGridView;

public class OpenVIPFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Kept so unbind can reach the fragment; it becomes null after unbind, which marks the binding
   * as cleared.
   */
  private OpenVIPFragment target;

  /**
   * Views that carry click listeners, stored so unbind can detach the listeners after the target's
   * fields have been nulled.
   */
  private View leftTvView;
  private View userReView;
  private View doPurchaseView;

  @UiThread
  public OpenVIPFragment_ViewBinding(final OpenVIPFragment target, View source) {
    super(target, source);

    this.target = target;

    // Required lookup: a missing id or a view of another type throws, and the quoted field name
    // appears in the message.
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.titleTv, "field 'titleTv'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.leftTv, "field 'leftTv' and method 'OnClick'");
    target.leftTv = Utils.castView(view, R.id.leftTv, "field 'leftTv'", TextView.class);
    leftTvView = view;
    // Debouncing drops a click that arrives before the previous click's re-enable post has run on
    // the main thread, so a quick double tap calls OnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", HeightExpandableGridView.class);
    target.loginedLin = Utils.findRequiredViewAsType(source, R.id.loginedLin, "field 'loginedLin'", LinearLayout.class);
    target.toLogin = Utils.findRequiredViewAsType(source, R.id.toLogin, "field 'toLogin'", TextView.class);
    target.idTv = Utils.findRequiredViewAsType(source, R.id.idTv, "field 'idTv'", TextView.class);
    target.doEdi = Utils.findRequiredViewAsType(source, R.id.doEdi, "field 'doEdi'", TextView.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.nameTv, "field 'nameTv'", TextView.class);
    target.headImg = Utils.findRequiredViewAsType(source, R.id.headImg, "field 'headImg'", SimpleDraweeView.class);
    view = Utils.findRequiredView(source, R.id.userRe, "field 'userRe' and method 'OnClick'");
    target.userRe = Utils.castView(view, R.id.userRe, "field 'userRe'", RelativeLayout.class);
    userReView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.doPurchase, "field 'doPurchase' and method 'OnClick'");
    target.doPurchase = Utils.castView(view, R.id.doPurchase, "field 'doPurchase'", Button.class);
    doPurchaseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    target.tipTv = Utils.findRequiredViewAsType(source, R.id.tipTv, "field 'tipTv'", TextView.class);
    target.vipFlag = Utils.findRequiredViewAsType(source, R.id.vipFlag, "field 'vipFlag'", ImageView.class);
  }

  @Override
  public void unbind() {
    OpenVIPFragment target = this.target;
    // A second unbind throws instead of silently clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.leftTv = null;
    target.listView = null;
    target.loginedLin = null;
    target.toLogin = null;
    target.idTv = null;
    target.doEdi = null;
    target.nameTv = null;
    target.headImg = null;
    target.userRe = null;
    target.doPurchase = null;
    target.tipTv = null;
    target.vipFlag = null;

    // Removing the listeners cuts the link from the views back to the fragment once the binding is
    // gone.
    leftTvView.setOnClickListener(null);
    leftTvView = null;
    userReView.setOnClickListener(null);
    userReView = null;
    doPurchaseView.setOnClickListener(null);
    doPurchaseView = null;

    // Base bindings are cleared last, after this class's own fields.
    super.unbind();
  }
}
