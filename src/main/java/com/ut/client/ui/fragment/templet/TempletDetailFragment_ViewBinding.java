/*
 * Binds TempletDetailFragment's title bar, video area, maker entry, make button, text fields,
 * avatar image, collect icon and VIP row. Five views (leftIcon, rightTv, toMaker, doMake and
 * doCollect) forward clicks to the fragment's shared OnClick, and every other view is bound by
 * type only. Unbind clears all thirteen fields, then detaches the five listeners, then hands over
 * to the parent binding.
 */
package com.ut.client.ui.fragment.templet;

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

public class TempletDetailFragment_ViewBinding extends BaseFragment_ViewBinding {
  private TempletDetailFragment target;

  /**
   * One field per clickable view, so unbind can remove each listener that the constructor set.
   */
  private View leftIconClick;
  private View rightTvClick;
  private View toMakerClick;
  private View doMakeClick;
  private View doCollectClick;

  @UiThread
  public TempletDetailFragment_ViewBinding(final TempletDetailFragment target, View source) {
    super(target, source);
    this.target = target;

    target.titleTv = Utils.findRequiredViewAsType(source, R.id.titleTv, "field 'titleTv'", TextView.class);
    View view;
    // For click views, the plain lookup is followed by castView, which checks the type on its own.
    // A view of the wrong class fails naming the field, while a missing id fails naming both the
    // field and the method.
    view = Utils.findRequiredView(source, R.id.leftIcon, "field 'leftIcon' and method 'OnClick'");
    target.leftIcon = Utils.castView(view, R.id.leftIcon, "field 'leftIcon'", TextView.class);
    leftIconClick = view;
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
    target.videoRe = Utils.findRequiredViewAsType(source, R.id.videoRe, "field 'videoRe'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.toMaker, "field 'toMaker' and method 'OnClick'");
    // toMaker is a RelativeLayout, so the whole container is the tap target.
    target.toMaker = Utils.castView(view, R.id.toMaker, "field 'toMaker'", RelativeLayout.class);
    toMakerClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.doMake, "field 'doMake' and method 'OnClick'");
    target.doMake = Utils.castView(view, R.id.doMake, "field 'doMake'", Button.class);
    doMakeClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.nameTv, "field 'nameTv'", TextView.class);
    target.timeTv = Utils.findRequiredViewAsType(source, R.id.timeTv, "field 'timeTv'", TextView.class);
    target.summaryTv = Utils.findRequiredViewAsType(source, R.id.summaryTv, "field 'summaryTv'", TextView.class);
    // headImg must be a Fresco SimpleDraweeView in the layout; a plain ImageView under this id
    // makes the cast fail.
    target.headImg = Utils.findRequiredViewAsType(source, R.id.headImg, "field 'headImg'", SimpleDraweeView.class);
    target.userNameTv = Utils.findRequiredViewAsType(source, R.id.userNameTv, "field 'userNameTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.doCollect, "field 'doCollect' and method 'OnClick'");
    target.doCollect = Utils.castView(view, R.id.doCollect, "field 'doCollect'", ImageView.class);
    doCollectClick = view;
    // A second tap on the collect icon that lands before the debouncing listener re-arms is
    // dropped, so OnClick sees only the first.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target.vipLin = Utils.findRequiredViewAsType(source, R.id.vipLin, "field 'vipLin'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    TempletDetailFragment target = this.target;
    // Calling unbind twice throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.leftIcon = null;
    target.rightTv = null;
    target.videoRe = null;
    target.toMaker = null;
    target.doMake = null;
    target.nameTv = null;
    target.timeTv = null;
    target.summaryTv = null;
    target.headImg = null;
    target.userNameTv = null;
    target.doCollect = null;
    target.vipLin = null;

    // Each stored view drops its listener, and the reference is then nulled so the binding no
    // longer holds the view.
    leftIconClick.setOnClickListener(null);
    leftIconClick = null;
    rightTvClick.setOnClickListener(null);
    rightTvClick = null;
    toMakerClick.setOnClickListener(null);
    toMakerClick = null;
    doMakeClick.setOnClickListener(null);
    doMakeClick = null;
    doCollectClick.setOnClickListener(null);
    doCollectClick = null;

    super.unbind();
  }
}
