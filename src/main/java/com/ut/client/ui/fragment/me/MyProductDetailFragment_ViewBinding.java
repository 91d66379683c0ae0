/*
 * Binds the detail screen's title, text fields, video container, player and share button into the
 * fragment's fields after the base bindings. Taps on rightTv, leftTv and doShare go through
 * debouncing listeners to the fragment's OnClick, which dispatches by view id. Those three views
 * are also kept here, so unbind can clear the fragment's fields, detach the listeners and then let
 * the base binding unbind.
 */
package com.ut.client.ui.fragment.me;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ut.client.R;
import com.ut.client.ui.fragment.base.BaseFragment_ViewBinding;
import com.ut.client.widget.LoopVideoView;

public class MyProductDetailFragment_ViewBinding extends BaseFragment_ViewBinding {
  private MyProductDetailFragment target;

  private View rightTvView;

  private View leftTvView;

  private View doShareView;

  @UiThread
  public MyProductDetailFragment_ViewBinding(final MyProductDetailFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.titleTv, "field 'titleTv'", TextView.class);
    // findRequiredView and castView are split because one view serves both a field and the click
    // method. The description string names both, so a missing or mistyped view reports which
    // binding failed.
    view = Utils.findRequiredView(source, R.id.rightTv, "field 'rightTv' and method 'OnClick'");
    target.rightTv = Utils.castView(view, R.id.rightTv, "field 'rightTv'", TextView.class);
    rightTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.leftTv, "field 'leftTv' and method 'OnClick'");
    target.leftTv = Utils.castView(view, R.id.leftTv, "field 'leftTv'", TextView.class);
    leftTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.nameTv, "field 'nameTv'", TextView.class);
    target.timeTv = Utils.findRequiredViewAsType(source, R.id.timeTv, "field 'timeTv'", TextView.class);
    target.contentTv = Utils.findRequiredViewAsType(source, R.id.contentTv, "field 'contentTv'", TextView.class);
    target.videoRe = Utils.findRequiredViewAsType(source, R.id.videoRe, "field 'videoRe'", RelativeLayout.class);
    // The view under this id must be a LoopVideoView, or binding throws here.
    target.videoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'videoView'", LoopVideoView.class);
    view = Utils.findRequiredView(source, R.id.doShare, "field 'doShare' and method 'OnClick'");
    target.doShare = Utils.castView(view, R.id.doShare, "field 'doShare'", Button.class);
    doShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    MyProductDetailFragment target = this.target;
    // unbind may run only once; a second call finds target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.rightTv = null;
    target.leftTv = null;
    target.nameTv = null;
    target.timeTv = null;
    target.contentTv = null;
    target.videoRe = null;
    // Once videoView and videoRe are null, the fragment's removeVideoView returns early.
    target.videoView = null;
    target.doShare = null;

    // Detaching the listeners stops the views from keeping the fragment reachable after unbind.
    rightTvView.setOnClickListener(null);
    rightTvView = null;
    leftTvView.setOnClickListener(null);
    leftTvView = null;
    doShareView.setOnClickListener(null);
    doShareView = null;

    super.unbind();
  }
}
