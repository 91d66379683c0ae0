/*
 * Binds MakeSecondStepFragment's title bar, video area, tab indicator, view pager, list and play
 * button. Clicks on leftIcon, rightTv and doPlay all go to the fragment's OnClick, which tells
 * them apart by id. doSave is bound as a field here but gets no click listener, unlike in the
 * first-step binding.
 */
package com.ut.client.ui.fragment.templet;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.ut.client.R;
import com.ut.client.ui.fragment.base.BaseFragment_ViewBinding;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class MakeSecondStepFragment_ViewBinding extends BaseFragment_ViewBinding {
  private MakeSecondStepFragment target;

  /**
   * The three click views are held so unbind can detach exactly the listeners that the constructor
   * set.
   */
  private View leftIconClick;
  private View rightTvClick;
  private View doPlayClick;

  @UiThread
  public MakeSecondStepFragment_ViewBinding(final MakeSecondStepFragment target, View source) {
    super(target, source);
    this.target = target;

    target.titleTv = Utils.findRequiredViewAsType(source, R.id.titleTv, "field 'titleTv'", TextView.class);
    View view;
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
    // From here up to doPlay, views are bound by type only; a missing id, or a view of a different
    // class, makes the constructor throw.
    target.doSave = Utils.findRequiredViewAsType(source, R.id.doSave, "field 'doSave'", TextView.class);
    target.videoRe = Utils.findRequiredViewAsType(source, R.id.videoRe, "field 'videoRe'", RelativeLayout.class);
    target.magicIndicator = Utils.findRequiredViewAsType(source, R.id.magicIndicator, "field 'magicIndicator'", MagicIndicator.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.mViewPager, "field 'mViewPager'", QMUIViewPager.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.doPlay, "field 'doPlay' and method 'OnClick'");
    target.doPlay = Utils.castView(view, R.id.doPlay, "field 'doPlay'", ImageView.class);
    doPlayClick = view;
    // The anonymous listener captures the final target parameter, not the field, so it keeps
    // calling this fragment until unbind removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Target is copied to a local before the field is cleared, so the rest of unbind can still use
    // it while any repeat call sees null and throws.
    MakeSecondStepFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.leftIcon = null;
    target.rightTv = null;
    target.doSave = null;
    target.videoRe = null;
    target.magicIndicator = null;
    target.mViewPager = null;
    target.recyclerView = null;
    target.doPlay = null;

    // Only the three views that were given listeners are detached; no other bound view had a
    // listener set here.
    leftIconClick.setOnClickListener(null);
    leftIconClick = null;
    rightTvClick.setOnClickListener(null);
    rightTvClick = null;
    doPlayClick.setOnClickListener(null);
    doPlayClick = null;

    super.unbind();
  }
}
