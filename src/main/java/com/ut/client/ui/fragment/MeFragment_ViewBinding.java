/*
 * Binds a MeFragment's layout by looking up each view by id, storing it in the fragment's field
 * and sending clicks on nine of them to the fragment's OnClick. The constructor runs the base
 * binding first, then its own lookups. unbind runs in reverse, clearing the fragment's fields and
 * detaching listeners before the base unbind. The private View fields exist only so unbind can
 * detach the listeners once the fragment's fields are null. A second unbind throws, because the
 * first clears the target reference.
 */
package com.ut.client.ui.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ut.client.R;
import com.ut.client.ui.fragment.base.BaseFragment_ViewBinding;

public class MeFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Non-null from construction until unbind; its null value is the guard against unbinding twice.
   */
  private MeFragment target;

  /**
   * One kept reference per id in MeFragment's OnClick list; unbind uses each one once and then
   * nulls it.
   */
  private View leftIconView;
  private View toMyCoinView;
  private View toMyTempletView;
  private View toShareView;
  private View toSettingView;
  private View toVipView;
  private View userReView;
  private View toDownloadedView;
  private View toCollectedView;

  @UiThread
  public MeFragment_ViewBinding(final MeFragment target, View source) {
    // The base binding runs first, and unbind calls it last, mirroring this order.
    super(target, source);

    this.target = target;

    View view;
    // titleTv has no click handler, so it is looked up and cast in one call. A missing id or a
    // view of another type throws IllegalStateException with the quoted field name.
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.titleTv, "field 'titleTv'", TextView.class);
    // leftIcon is both a field and a click target, so the looked-up view is held in a local to
    // cast it, store it and attach the listener.
    view = Utils.findRequiredView(source, R.id.leftIcon, "field 'leftIcon' and method 'OnClick'");
    target.leftIcon = Utils.castView(view, R.id.leftIcon, "field 'leftIcon'", TextView.class);
    leftIconView = view;
    // OnClick is package-private in MeFragment, and this class reaches it by being in the same
    // package. The debouncing listener drops a click that comes before the main thread resets its
    // shared flag.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.toMyCoin, "field 'toMyCoin' and method 'OnClick'");
    target.toMyCoin = Utils.castView(view, R.id.toMyCoin, "field 'toMyCoin'", RelativeLayout.class);
    toMyCoinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.toMyTemplet, "field 'toMyTemplet' and method 'OnClick'");
    target.toMyTemplet = Utils.castView(view, R.id.toMyTemplet, "field 'toMyTemplet'", RelativeLayout.class);
    toMyTempletView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.toShare, "field 'toShare' and method 'OnClick'");
    target.toShare = Utils.castView(view, R.id.toShare, "field 'toShare'", RelativeLayout.class);
    toShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.toSetting, "field 'toSetting' and method 'OnClick'");
    target.toSetting = Utils.castView(view, R.id.toSetting, "field 'toSetting'", RelativeLayout.class);
    toSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.toVip, "field 'toVip' and method 'OnClick'");
    target.toVip = Utils.castView(view, R.id.toVip, "field 'toVip'", RelativeLayout.class);
    toVipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.userRe, "field 'userRe' and method 'OnClick'");
    target.userRe = Utils.castView(view, R.id.userRe, "field 'userRe'", RelativeLayout.class);
    userReView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    // These eight views are display-only and get no listener. MeFragment.onResume writes to them,
    // so they must be bound before it runs.
    target.headImg = Utils.findRequiredViewAsType(source, R.id.headImg, "field 'headImg'", SimpleDraweeView.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.nameTv, "field 'nameTv'", TextView.class);
    target.loginedLin = Utils.findRequiredViewAsType(source, R.id.loginedLin, "field 'loginedLin'", LinearLayout.class);
    target.toLogin = Utils.findRequiredViewAsType(source, R.id.toLogin, "field 'toLogin'", TextView.class);
    target.idTv = Utils.findRequiredViewAsType(source, R.id.idTv, "field 'idTv'", TextView.class);
    target.doEdi = Utils.findRequiredViewAsType(source, R.id.doEdi, "field 'doEdi'", TextView.class);
    target.downloadNumTv = Utils.findRequiredViewAsType(source, R.id.downloadNumTv, "field 'downloadNumTv'", TextView.class);
    target.collectNumTv = Utils.findRequiredViewAsType(source, R.id.collectNumTv, "field 'collectNumTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.toDownloaded, "field 'toDownloaded' and method 'OnClick'");
    target.toDownloaded = Utils.castView(view, R.id.toDownloaded, "field 'toDownloaded'", LinearLayout.class);
    toDownloadedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.toCollected, "field 'toCollected' and method 'OnClick'");
    target.toCollected = Utils.castView(view, R.id.toCollected, "field 'toCollected'", LinearLayout.class);
    toCollectedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    // vipFlag is bound last and has no listener.
    target.vipFlag = Utils.findRequiredViewAsType(source, R.id.vipFlag, "field 'vipFlag'", ImageView.class);
  }

  @Override
  public void unbind() {
    MeFragment target = this.target;
    // A second call fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any later use of these fields, such as in a delivered event or a posted
    // runnable, sees null.
    target.titleTv = null;
    target.leftIcon = null;
    target.toMyCoin = null;
    target.toMyTemplet = null;
    target.toShare = null;
    target.toSetting = null;
    target.toVip = null;
    target.userRe = null;
    target.headImg = null;
    target.nameTv = null;
    target.loginedLin = null;
    target.toLogin = null;
    target.idTv = null;
    target.doEdi = null;
    target.downloadNumTv = null;
    target.collectNumTv = null;
    target.toDownloaded = null;
    target.toCollected = null;
    target.vipFlag = null;

    // The kept references are now the only way to reach these views, since the fragment's fields
    // were cleared above. Removing the listeners drops their hold on the fragment.
    leftIconView.setOnClickListener(null);
    leftIconView = null;
    toMyCoinView.setOnClickListener(null);
    toMyCoinView = null;
    toMyTempletView.setOnClickListener(null);
    toMyTempletView = null;
    toShareView.setOnClickListener(null);
    toShareView = null;
    toSettingView.setOnClickListener(null);
    toSettingView = null;
    toVipView.setOnClickListener(null);
    toVipView = null;
    userReView.setOnClickListener(null);
    userReView = null;
    toDownloadedView.setOnClickListener(null);
    toDownloadedView = null;
    toCollectedView.setOnClickListener(null);
    toCollectedView = null;

    // BaseFragment_ViewBinding releases what it bound only after this class's own fields are
    // clear.
    super.unbind();
  }
}
