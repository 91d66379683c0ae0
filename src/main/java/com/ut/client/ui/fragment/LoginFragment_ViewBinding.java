/*
 * Connects a LoginFragment to its inflated layout. The constructor looks up each bound view in
 * source, stores it in the fragment's package-visible fields, and gives the seven clickable views
 * a listener that forwards to the fragment's OnClick. The clickable views are also kept in this
 * object's own fields so that unbind can detach their listeners after clearing the fragment's
 * references. A binding is used once: the constructor runs first, and unbind may run once
 * afterwards.
 */
package com.ut.client.ui.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ut.client.R;
import com.ut.client.ui.fragment.base.BaseFragment_ViewBinding;

public class LoginFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Set by the constructor and cleared by unbind; a null here marks the binding as already
   * released.
   */
  private LoginFragment target;

  /**
   * These seven fields are kept only so unbind can remove the click listeners.
   */
  private View rightTvView;
  private View getCodeView;
  private View doLoginView;
  private View loginWxView;
  private View loginQqView;
  private View loginSinaView;
  private View dealTvView;

  @UiThread
  public LoginFragment_ViewBinding(final LoginFragment target, View source) {
    // The base binding runs first, so its views are bound before this class adds the login views.
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType throws an IllegalStateException naming the field when the id is
    // absent from the layout, so a layout missing any of these views fails at bind time.
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.titleTv, "field 'titleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rightTv, "field 'rightTv' and method 'OnClick'");
    target.rightTv = Utils.castView(view, R.id.rightTv, "field 'rightTv'", TextView.class);
    rightTvView = view;
    // DebouncingOnClickListener ignores further clicks until its re-enable post has run on the
    // main thread, so a fast double tap reaches OnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    target.phoneEdi = Utils.findRequiredViewAsType(source, R.id.phoneEdi, "field 'phoneEdi'", EditText.class);
    target.codeEdi = Utils.findRequiredViewAsType(source, R.id.codeEdi, "field 'codeEdi'", EditText.class);
    view = Utils.findRequiredView(source, R.id.getCode, "field 'getCode' and method 'OnClick'");
    target.getCode = Utils.castView(view, R.id.getCode, "field 'getCode'", TextView.class);
    getCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.doLogin, "field 'doLogin' and method 'OnClick'");
    target.doLogin = Utils.castView(view, R.id.doLogin, "field 'doLogin'", Button.class);
    doLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.loginByWx, "field 'loginByWx' and method 'OnClick'");
    target.loginByWx = Utils.castView(view, R.id.loginByWx, "field 'loginByWx'", LinearLayout.class);
    loginWxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.loginByQQ, "field 'loginByQQ' and method 'OnClick'");
    target.loginByQQ = Utils.castView(view, R.id.loginByQQ, "field 'loginByQQ'", LinearLayout.class);
    loginQqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.loginBySina, "field 'loginBySina' and method 'OnClick'");
    target.loginBySina = Utils.castView(view, R.id.loginBySina, "field 'loginBySina'", LinearLayout.class);
    loginSinaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.dealTv, "field 'dealTv' and method 'OnClick'");
    target.dealTv = Utils.castView(view, R.id.dealTv, "field 'dealTv'", TextView.class);
    dealTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    LoginFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the fragment's references to its views; titleTv has no listener, so it only needs this
    // step.
    target.titleTv = null;
    target.rightTv = null;
    target.phoneEdi = null;
    target.codeEdi = null;
    target.getCode = null;
    target.doLogin = null;
    target.loginByWx = null;
    target.loginByQQ = null;
    target.loginBySina = null;
    target.dealTv = null;

    // Each view loses its listener, so a late click can no longer call into the released fragment.
    rightTvView.setOnClickListener(null);
    rightTvView = null;
    getCodeView.setOnClickListener(null);
    getCodeView = null;
    doLoginView.setOnClickListener(null);
    doLoginView = null;
    loginWxView.setOnClickListener(null);
    loginWxView = null;
    loginQqView.setOnClickListener(null);
    loginQqView = null;
    loginSinaView.setOnClickListener(null);
    loginSinaView = null;
    dealTvView.setOnClickListener(null);
    dealTvView = null;

    // The base unbind runs last, after this class has released its own views.
    super.unbind();
  }
}
