/*
 * Binds CategoryFragment's title text view and content layout from the inflated source view, and
 * nulls both again on unbind. Unbind may run only once: a second call finds target already null
 * and throws.
 */
package com.ut.client.ui.fragment.templet;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.ut.client.R;
import com.ut.client.ui.fragment.base.BaseFragment_ViewBinding;

public class CategoryFragment_ViewBinding extends BaseFragment_ViewBinding {
  private CategoryFragment target;

  @UiThread
  public CategoryFragment_ViewBinding(CategoryFragment target, View source) {
    super(target, source);
    this.target = target;

    target.titleTv = Utils.findRequiredViewAsType(source, R.id.titleTv, "field 'titleTv'", TextView.class);
    target.contentLin = Utils.findRequiredViewAsType(source, R.id.contentLin, "field 'contentLin'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    CategoryFragment target = this.target;
    // Stops a second unbind from running, which would otherwise null the fields of a fragment that
    // is no longer bound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.contentLin = null;

    super.unbind();
  }
}
