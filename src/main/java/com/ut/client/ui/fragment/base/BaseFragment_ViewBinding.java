/*
 * Binding helper for BaseFragment that the bind call in onCreateView creates and whose unbind
 * onDestroyView calls. It sets mSwipeRefreshLayout, which stays null when the layout has no such
 * id, and clears it on unbind.
 */
package com.ut.client.ui.fragment.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.ut.client.R;

public class BaseFragment_ViewBinding implements Unbinder {
  private BaseFragment target;

  @UiThread
  public BaseFragment_ViewBinding(BaseFragment target, View source) {
    this.target = target;

    target.mSwipeRefreshLayout = Utils.findOptionalViewAsType(source, R.id.mSwipeRefreshLayout, "field 'mSwipeRefreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseFragment target = this.target;
    if (target == null) {
      // A second unbind on the same binding throws.
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mSwipeRefreshLayout = null;
  }
}
