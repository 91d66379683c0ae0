/*
 * Binds LocalMusicListFragment's back and title text views after the parent binding has bound its
 * own views. Unbind nulls both before handing over to the parent unbind.
 */
package com.ut.client.ui.fragment.templet;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.ut.client.R;
import com.ut.client.ui.fragment.base.BaseListFragment_ViewBinding;

public class LocalMusicListFragment_ViewBinding extends BaseListFragment_ViewBinding {
  private LocalMusicListFragment target;

  @UiThread
  public LocalMusicListFragment_ViewBinding(LocalMusicListFragment target, View source) {
    super(target, source);
    this.target = target;

    target.leftTv = Utils.findRequiredViewAsType(source, R.id.leftTv, "field 'leftTv'", TextView.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.titleTv, "field 'titleTv'", TextView.class);
  }

  @Override
  public void unbind() {
    LocalMusicListFragment target = this.target;
    // A second unbind finds target already cleared and throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.leftTv = null;
    target.titleTv = null;

    super.unbind();
  }
}
