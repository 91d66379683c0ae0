/*
 * Sets up every screen from BaseActivity2's initView in a fixed order: the early hook, the content
 * view and view binding, the activity stack, optional EventBus registration, then the subclass's
 * initViews. onDestroy undoes those steps. The finishing flag and the lazily built loading dialog
 * keep the dialog from opening on a screen that is closing.
 */
package com.ut.client.ui.activity.base;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ut.client.utils.ActivityStack;
import com.ut.client.utils.ButtonClickListener;
import com.ut.client.utils.RuntimeTypeMarker;

import org.greenrobot.eventbus.EventBus;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the app's screens: content view, title bar binding, activity stack, EventBus for
 * classes marked with RuntimeTypeMarker, a loading dialog and a handler for delayed work.
 * The native library loading comes from BaseActivity2.
 */
public abstract class BaseActivity extends BaseActivity2 {

    /**
     * Refers to this screen, so inner classes such as handler callbacks can reach it.
     */
    protected BaseActivity activity;
    /**
     * Set by finish and onDestroy; once it is true, showLoadingRes shows nothing.
     */
    protected boolean finishing;
    protected boolean permissionRequested;
    /**
     * Its callback handles no message itself and returns false; onDestroy clears whatever is still
     * queued on it.
     */
    protected ButtonClickListener dialogHandler = new ButtonClickListener(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    protected TextView leftIcon;
    protected TextView leftTv;
    protected TextView titleTv;
    protected TextView rightTv;
    protected View titleDev;
    protected LinearLayout titleWrapperLin;
    protected RelativeLayout titleRe;

    private Unbinder unbinder;
    private ProgressDialog loadingDialog;
    private boolean resumed;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected void initBeforeView() {
    }

    protected int getFragmentContainerId() {
        return 0;
    }

    /**
     * Runs from BaseActivity2.onCreate, after super.onCreate.
     */
    @Override
    protected void initView() {
        activity = this;
        // Runs before the content view is set, so the views do not exist yet.
        initBeforeView();
        // A layout id of 0 skips both the content view and the binding, which leaves unbinder
        // null; onDestroy checks for that.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
            unbinder = ButterKnife.bind(this);
        }
        ActivityStack.getInstance().push(this);
        // Only classes carrying RuntimeTypeMarker register, and onDestroy uses the same test to
        // unregister.
        if (getClass().isAnnotationPresent(RuntimeTypeMarker.class)) {
            EventBus.getDefault().register(this);
        }
        // Called last, so the bound views and the stack entry already exist when subclasses set
        // up.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    public boolean isActivityResumed() {
        return resumed;
    }

    @Override
    public void finish() {
        finishing = true;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        finishing = true;
        // Dismisses a showing loading dialog so it does not outlive the window.
        hideLoading();
        dialogHandler.removeCallbacksAndMessages(null);
        if (getClass().isAnnotationPresent(RuntimeTypeMarker.class)) {
            EventBus.getDefault().unregister(this);
        }
        ActivityStack.getInstance().remove(this);
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }

    /**
     * White status bar with dark icons (API 23+).
     */
    protected void setDarkStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.WHITE);
            View decor = getWindow().getDecorView();
            // The light flag is ORed onto the existing flags so other system UI settings stay.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    protected void showLoadingRes(int stringRes) {
        if (finishing || isFinishing()) {
            return;
        }
        // The dialog is built once and reused; a second call only changes its message.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            // Not cancelable, so the user cannot dismiss it; hideLoading closes it.
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(getString(stringRes));
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    protected void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
