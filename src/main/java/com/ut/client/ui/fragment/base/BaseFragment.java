/*
 * Base class for the app's fragments that handles view inflation and binding, a shared loading
 * dialog, optional pull-to-refresh and optional EventBus registration. Lifecycle callbacks set
 * things up in order: onAttach keeps the host activity, onCreateView inflates the subclass layout
 * and binds views, and onViewCreated builds the dialog, wires refresh, then calls initView. The
 * show and dismiss methods never touch the dialog directly; they send MSG_SHOW_DIALOG or
 * MSG_DISMISS_DIALOG through handler, and its callback checks whether the activity and view are
 * still alive before acting. The viewDestroyed flag is shared state that this callback and
 * subclasses check to drop late work.
 */
package com.ut.client.ui.fragment.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.qmuiteam.qmui.widget.dialog.f_2;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.ut.client.R;
import com.ut.client.ui.activity.base.BaseActivity;
import com.ut.client.ui.bitmap.StatHelper;
import com.ut.client.utils.ButtonClickListener;
import com.ut.client.utils.Logger;
import com.ut.client.utils.RuntimeTypeMarker;
import com.ut.client.utils.ScreenUtils;
import com.ut.client.utils.StatusBarHelper;
import com.ut.client.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * 仅供继承的基类
 */
public abstract class BaseFragment extends BasePageFragment{
    /**
     * Message codes that the show and dismiss methods send through handler and that its callback
     * switches on.
     */
    public static final int MSG_SHOW_DIALOG = 0;
    public static final int MSG_DISMISS_DIALOG = 1;
    /**
     * Created in onViewCreated, so calling any show or dismiss method before then dereferences
     * null.
     */
    private f_2 loadingDialog;
    protected BaseActivity activity;
    protected View rootView;
    protected int screenWidth;
    protected int screenHeight;
    protected TextView titleView;
    protected ImageView iconView;
    @Nullable
    @BindView(R.id.mSwipeRefreshLayout)
    protected SmartRefreshLayout mSwipeRefreshLayout;
    private TextView loadingInfoView;
    private Unbinder unbinder;
    private String defaultLoadingText = "加载中...";
    /**
     * Set to false when the view is inflated and to true at the start of onDestroyView, so delayed
     * callbacks can tell the view is gone.
     */
    protected boolean viewDestroyed = false;
    protected boolean loaded = false;
    private boolean dialogCancelable = false;
    protected boolean resumed = false;
    /**
     * Filled in by applyTitleBar; it stays 0 when that method is not called or the device is below
     * KitKat.
     */
    public int statusBarHeight = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity, otherwise this cast throws ClassCastException.
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only subclasses annotated with RuntimeTypeMarker are registered; onDestroy checks the
        // same annotation, so registering and unregistering stay paired.
        if(getClass().isAnnotationPresent(RuntimeTypeMarker.class)){
            EventBus.getDefault().register(this);
            Logger.logError("BindEventBus is binded");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScreenUtils.setFullScreen(getActivity(), getActivity().getWindowManager(), false);
        screenWidth = ScreenUtils.getScreenWidth();
        screenHeight = ScreenUtils.getScreenHeight();
        // With a null parent, layout_ attributes on the root of the layout are not applied against
        // a container.
        rootView = inflater.inflate(getLayoutId(), null);
        viewDestroyed = false;
        // The returned Unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    protected void disableRefresh() {
        mSwipeRefreshLayout.setEnableRefresh(false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The dialog and refresh listener are set up before initView, so subclass init code may
        // already call showLoading or disableRefresh.
        initLoadingDialog();
        setupRefresh();
        initView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void setupRefresh() {
        if (mSwipeRefreshLayout != null) {
            //不使用过度拉动弹回
            mSwipeRefreshLayout.setEnableOverScrollBounce(false);
            mSwipeRefreshLayout.setEnableOverScrollDrag(false);
            mSwipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshLayout) {
                    // onRefreshData runs 1000 ms after the pull gesture, posted through handler
                    // rather than called at once.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onRefreshData();
                        }
                    }, 1000L);
                }
            });
        }
    }

    protected abstract void onRefreshData();

    /**
     * Returns true without touching anything once the view is destroyed; otherwise it stops the
     * refresh animation and returns false, so callers can use it as an early-exit guard before
     * updating views.
     */
    protected boolean isDestroyedOrFinishRefresh() {
        if (viewDestroyed) {
            return true;
        } else {
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.finishRefresh();
            }
            return false;
        }
    }

    protected void applyTitleBarPaddingDefault() {
        applyTitleBar(-1);
    }

    /**
     * Needs a layout that contains titleWrapperLin. The current padding is read back each time, so
     * each call adds the status bar height on top of whatever top padding the view has at that
     * moment.
     */
    protected void applyTitleBar(int titleBarBackgroundResId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout wrapperLin = (LinearLayout) rootView.findViewById(R.id.titleWrapperLin);
            StatusBarHelper statusBarHelper = new StatusBarHelper(activity);
            statusBarHelper.setTranslucent(true);
            int left = wrapperLin.getPaddingLeft();
            int top = wrapperLin.getPaddingTop();
            int right = wrapperLin.getPaddingRight();
            int bottom = wrapperLin.getPaddingBottom();
            statusBarHeight = statusBarHelper.getStatusBarInfo().getHeight();
            // For example, a top padding of 10 px and a status bar height of 63 px give a final
            // top padding of 73 px.
            int finalPaddingTop = top + statusBarHeight;
            wrapperLin.setPadding(left, finalPaddingTop, right, bottom);
            // applyTitleBarPaddingDefault passes -1, so it only adjusts padding and leaves the
            // background unchanged.
            if (titleBarBackgroundResId > 0) {
                wrapperLin.setBackgroundResource(titleBarBackgroundResId);
            }
        }
    }

    private void initLoadingDialog() {
        f_2.b_2 builder =
                new f_2.b_2(activity);
        builder.a(R.layout.layout_app_loading_dialog);
        loadingDialog = builder.a();
        loadingInfoView = (TextView) loadingDialog.findViewById(R.id.infoTv);
        loadingDialog.setOwnerActivity(activity);
        // Canceling the dialog, which is only possible after the cancelable show methods, calls
        // the onLoadingCancelled hook that subclasses may override.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onLoadingCancelled();
            }
        });
    }

    public void onLoadingCancelled() {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // After detaching, reflection sets the support Fragment's private
            // mChildFragmentManager field to null. If the field is missing or cannot be accessed,
            // the failure is rethrown as a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The dialog counts as usable only while the activity it was given as owner in
     * initLoadingDialog exists and is not finishing.
     */
    private boolean isDialogActivityAlive() {
        Activity dialogOwnerActivity = loadingDialog.getOwnerActivity();
        return dialogOwnerActivity != null && !dialogOwnerActivity.isFinishing();
    }

    /**
     * Shows the dialog as not cancelable and with its current text. The text and cancel variants
     * below make it cancelable instead.
     */
    public void showLoading() {
        loadingDialog.setCancelable(false);
        handler.sendEmptyMessage(MSG_SHOW_DIALOG);
    }

    public void showDefaultLoading() {
        showLoadingResId(R.string.loading);
    }

    /**
     * A null or empty text leaves the label unchanged, so the dialog shows whatever text it had
     * last.
     */
    public void showLoadingText(String loadingText) {
        loadingDialog.setCancelable(true);
        if (!StringUtils.isEmpty(loadingText) && loadingInfoView != null) {
            loadingInfoView.setText(loadingText);
        }
        handler.sendEmptyMessage(MSG_SHOW_DIALOG);
    }

    public void showLoadingResId(int resId) {
        loadingDialog.setCancelable(true);
        if (loadingInfoView != null) {
            loadingInfoView.setText(getResources().getString(resId));
        }
        handler.sendEmptyMessage(MSG_SHOW_DIALOG);
    }


    public void dismissLoading() {
        handler.sendEmptyMessage(MSG_DISMISS_DIALOG);
    }

    /**
     * Callback for the messages sent by the show and dismiss methods. It always returns true,
     * including when it skips an action.
     */
    public ButtonClickListener handler = new ButtonClickListener(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_DIALOG:
                    // Showing requires a dialog that is not already visible, a host activity that
                    // is not finishing, a live owner activity and a view that is not destroyed.
                    // Any exception from show() is swallowed.
                    if (loadingDialog != null && !loadingDialog.isShowing() && !activity.isFinishing()) {
                        if (!isDialogActivityAlive()) {
                            return true;
                        }
                        if (!loadingDialog.isShowing() && !viewDestroyed) {
                            try {
                                loadingDialog.show();
                            } catch (Exception e) {
                                return true;
                            }
                        }
                    }
                    break;
                case MSG_DISMISS_DIALOG:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        if (!isDialogActivityAlive()) {
                            return true;
                        }
                        loadingDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    public void setRightDrawable(TextView tv, int iconResId) {
        // setCompoundDrawables uses the drawable's bounds as given, so the bounds are first set to
        // its minimum size.
        Drawable icon = getResources().getDrawable(iconResId);
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        tv.setCompoundDrawables(null, null, icon, null);
    }

    public void showRightDrawable(TextView tv, int iconResId) {
        tv.setVisibility(View.VISIBLE);
        Drawable icon = getResources().getDrawable(iconResId);
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        tv.setCompoundDrawables(null, null, icon, null);
    }

    @Override
    public void onDestroyView() {
        // The flag is raised before super and unbind, so a handler message or delayed refresh that
        // arrives later sees the view as gone.
        viewDestroyed = true;
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        if(getClass().isAnnotationPresent(RuntimeTypeMarker.class)){
            EventBus.getDefault().unregister(this);
            Logger.logError("BindEventBus is unbind");
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Page tracking is keyed by the concrete class name; onPause ends the same key.
        StatHelper.trackPageBegin(activity, getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        StatHelper.trackPageEnd(activity, getClass().getName());
    }

    protected GestureDetector gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }
    });

    public abstract int getLayoutId();

    public abstract void initView();

}
