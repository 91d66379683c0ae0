/*
 * Looks up the views of a MainFragment layout by id, stores them in the fragment's fields and
 * sends clicks on nine of them to the fragment's single OnClick method. The constructor does all
 * binding at once on the UI thread, after the base binding has run, and keeps a private reference
 * to each clickable view. unbind reverses this: it clears the fragment's fields, detaches each
 * listener through those kept references, and then calls the base unbind. It must therefore be
 * called once, after the constructor.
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

import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.ut.client.R;
import com.ut.client.ui.fragment.base.BaseFragment_ViewBinding;

public class MainFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Bound fragment; unbind sets it to null, and that null is how a second unbind call is detected.
   */
  private MainFragment target;

  /**
   * These references exist only so unbind can remove the click listeners, because the fragment's
   * own fields are already null by then.
   */
  private View bo1View;
  private View bo2View;
  private View bo3View;
  private View videoCoverView;
  private View menuLinView;
  private View closeMenuView;
  private View doRecordView;
  private View doCutView;
  private View doSelectView;

  @UiThread
  public MainFragment_ViewBinding(final MainFragment target, View source) {
    // BaseFragment_ViewBinding binds first, and unbind mirrors this by calling the base unbind
    // last.
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException with the quoted field name when the id
    // is missing from source or the view has another type, so a bad layout fails here instead of
    // leaving mViewPager null.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mViewPager'", QMUIViewPager.class);
    // The view is looked up once as a plain View so the same instance can be cast into the field
    // and also given the click listener.
    view = Utils.findRequiredView(source, R.id.bo1, "field 'bo1' and method 'OnClick'");
    target.bo1 = Utils.castView(view, R.id.bo1, "field 'bo1'", LinearLayout.class);
    bo1View = view;
    // DebouncingOnClickListener drops a click that arrives before the main thread resets its
    // shared flag, so a double tap reaches OnClick once. The clicked view is passed on so OnClick
    // can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bo2, "field 'bo2' and method 'OnClick'");
    target.bo2 = Utils.castView(view, R.id.bo2, "field 'bo2'", RelativeLayout.class);
    bo2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bo3, "field 'bo3' and method 'OnClick'");
    target.bo3 = Utils.castView(view, R.id.bo3, "field 'bo3'", RelativeLayout.class);
    bo3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target.boImg1 = Utils.findRequiredViewAsType(source, R.id.boImg1, "field 'boImg1'", ImageView.class);
    target.boImg2 = Utils.findRequiredViewAsType(source, R.id.boImg2, "field 'boImg2'", ImageView.class);
    target.boImg3 = Utils.findRequiredViewAsType(source, R.id.boImg3, "field 'boImg3'", ImageView.class);
    target.boTv1 = Utils.findRequiredViewAsType(source, R.id.boTv1, "field 'boTv1'", TextView.class);
    target.boTv2 = Utils.findRequiredViewAsType(source, R.id.boTv2, "field 'boTv2'", TextView.class);
    target.boTv3 = Utils.findRequiredViewAsType(source, R.id.boTv3, "field 'boTv3'", TextView.class);
    target.newFlag = Utils.findRequiredViewAsType(source, R.id.newFlag, "field 'newFlag'", ImageView.class);
    // videoCover, menuLin and closeMenu follow the same steps: one lookup, a cast, a kept
    // reference, and a listener that calls OnClick.
    view = Utils.findRequiredView(source, R.id.videoCover, "field 'videoCover' and method 'OnClick'");
    target.videoCover = Utils.castView(view, R.id.videoCover, "field 'videoCover'", RelativeLayout.class);
    videoCoverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.menuLin, "field 'menuLin' and method 'OnClick'");
    target.menuLin = Utils.castView(view, R.id.menuLin, "field 'menuLin'", LinearLayout.class);
    menuLinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.closeMenu, "field 'closeMenu' and method 'OnClick'");
    target.closeMenu = Utils.castView(view, R.id.closeMenu, "field 'closeMenu'", ImageView.class);
    closeMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    // middleDev is stored as a plain View with no cast, so any view type under that id is
    // accepted.
    target.middleDev = Utils.findRequiredView(source, R.id.middleDev, "field 'middleDev'");
    // doRecord, doCut and doSelect are the last three of the nine views wired to OnClick.
    view = Utils.findRequiredView(source, R.id.doRecord, "field 'doRecord' and method 'OnClick'");
    target.doRecord = Utils.castView(view, R.id.doRecord, "field 'doRecord'", LinearLayout.class);
    doRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.doCut, "field 'doCut' and method 'OnClick'");
    target.doCut = Utils.castView(view, R.id.doCut, "field 'doCut'", LinearLayout.class);
    doCutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.doSelect, "field 'doSelect' and method 'OnClick'");
    target.doSelect = Utils.castView(view, R.id.doSelect, "field 'doSelect'", LinearLayout.class);
    doSelectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MainFragment target = this.target;
    // A null target marks an instance that is already unbound, and a second call fails here before
    // any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields means the fragment no longer holds views from this layout after
    // unbind.
    target.mViewPager = null;
    target.bo1 = null;
    target.bo2 = null;
    target.bo3 = null;
    target.boImg1 = null;
    target.boImg2 = null;
    target.boImg3 = null;
    target.boTv1 = null;
    target.boTv2 = null;
    target.boTv3 = null;
    target.newFlag = null;
    target.videoCover = null;
    target.menuLin = null;
    target.closeMenu = null;
    target.middleDev = null;
    target.doRecord = null;
    target.doCut = null;
    target.doSelect = null;

    // Listeners are removed through the kept references because each anonymous listener holds the
    // fragment, which would otherwise stay reachable from the views.
    bo1View.setOnClickListener(null);
    bo1View = null;
    bo2View.setOnClickListener(null);
    bo2View = null;
    bo3View.setOnClickListener(null);
    bo3View = null;
    videoCoverView.setOnClickListener(null);
    videoCoverView = null;
    menuLinView.setOnClickListener(null);
    menuLinView = null;
    closeMenuView.setOnClickListener(null);
    closeMenuView = null;
    doRecordView.setOnClickListener(null);
    doRecordView = null;
    doCutView.setOnClickListener(null);
    doCutView = null;
    doSelectView.setOnClickListener(null);
    doSelectView = null;

    // Base bindings are released last, the reverse of the constructor's order.
    super.unbind();
  }
}
