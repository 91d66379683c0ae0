/*
 * Shows the About screen with a title bar, the logo and the installed version, plus rows to rate
 * the app in a store and to check for updates. A check can start from the refresh path or from the
 * checkUpdate row. Either way it asks UpdateManager, and when an update exists it records whether
 * the update is forced and shows its dialog. Download progress then arrives as
 * DownloadProgressItem events on the main thread. updateProgress builds one MProgressBarDialog
 * lazily and feeds it percentages, reading the forceUpdate value left by the last check.
 */
package com.ut.client.ui.fragment.me;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.maning.mndialoglibrary.MProgressBarDialog;
import com.ut.client.R;
import com.ut.client.model.DownloadProgressItem;
import com.ut.client.model.response.VersionData;
import com.ut.client.ui.misc.update.UpdateCallback;
import com.ut.client.ui.misc.update.UpdateManager;
import com.ut.client.ui.fragment.base.BaseFragment;
import com.ut.client.utils.RuntimeTypeMarker;
import com.ut.client.utils.AppDeviceInfo;
import com.ut.client.utils.DialogUtils;
import com.ut.client.utils.Logger;
import com.ut.client.utils.ButtonClickListener;
import com.ut.client.utils.toast.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 关于我们
 */

@RuntimeTypeMarker
public class AboutUsFragment extends BaseFragment {
    @BindView(R.id.titleTv)
    TextView titleTv;
    @BindView(R.id.leftIcon)
    TextView leftIcon;
    @BindView(R.id.versionTv)
    TextView versionTv;
    @BindView(R.id.icon)
    SimpleDraweeView icon;
    @BindView(R.id.toJudge)
    RelativeLayout toJudge;
    @BindView(R.id.checkUpdate)
    RelativeLayout checkUpdate;

    /**
     * Null until the first in-progress event that arrives while the fragment is resumed; after
     * that, the same dialog is reused for every later event.
     */
    private MProgressBarDialog progressDialog;
    /**
     * Set by each check that finds an update and read when progress reaches 100 to decide whether
     * the dialog is left open.
     */
    private boolean forceUpdate;

    public static AboutUsFragment newInstance() {
        return new AboutUsFragment();
    }


    @Override
    protected void onRefreshData() {
        // The refresh path and the checkUpdate row both end here, so every refresh runs a version
        // check.
        checkVersion();
    }

    private void checkVersion() {
        UpdateManager.getInstance().checkUpdate(activity, new UpdateCallback() {
            @Override
            public void onResult(boolean hasUpdate, VersionData data) {
                // Both callbacks first end the loading and refresh state, so the spinner stops
                // whether or not an update exists.
                dismissLoading();
                isDestroyedOrFinishRefresh();
                // When data is null or hasUpdate is false, nothing is shown beyond ending the
                // loading state.
                if (data != null && hasUpdate) {
                    // An ignore flag of 0 marks the update as forced. For example, getIsIgnore()
                    // returning 1 gives forceUpdate false.
                    forceUpdate = data.getIsIgnore() == 0;
                    // 展示升级弹框
                    UpdateManager.getInstance().showUpdateDialog(activity, data);
                }
            }

            @Override
            public void onFailure(int errCode, String message, Object extraData) {
                dismissLoading();
                isDestroyedOrFinishRefresh();
                // On failure the server message is shown as a toast, and forceUpdate keeps its
                // previous value.
                ToastUtils.showShort(activity, message);
            }
        });
    }

    @Override
    public void initView() {
        applyTitleBarPaddingDefault();
        showRightDrawable(leftIcon, R.mipmap.icon_back_gray);
        titleTv.setText("关于我们");

        icon.setImageURI(Uri.parse("res:///" + R.mipmap.icon_about_logo));
        // A version name of "2.3.0", for example, is shown as "V2.3.0".
        versionTv.setText("V" + AppDeviceInfo.getVersionName(activity));
    }

    @OnClick({R.id.leftIcon,
            R.id.toJudge,
            R.id.checkUpdate})
    void OnClick(View v) {
        switch (v.getId()) {
            case R.id.checkUpdate:
                // The loading shown here is dismissed by either callback of the check.
                showDefaultLoading();
                onRefreshData();
                break;
            case R.id.toJudge:
                rateApp();
                break;
            case R.id.leftIcon:
                activity.finish();
                break;
        }
    }

    /**
     * 去评论
     */
    private void rateApp() {
        try {
            Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
            Intent myAppStoreIntent = new Intent(Intent.ACTION_VIEW, uri);
            myAppStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(myAppStoreIntent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShort(activity, "未安装电子市场应用");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 清除缓存
     */
    private void clearCache() {
        DialogUtils.showTwoButtonDialog(activity,
                new String[]{"取消", "确定"}, "确定要清除所有缓存数据吗？",
                new ButtonClickListener(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        return false;
                    }
                }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadProgressItem event) {
        if (event != null) {
            Logger.logError("progress step： " + event.getProgress());
            // A failed download ends handling of that event. If a dialog exists, it receives the
            // same call made at 100 percent, regardless of forceUpdate.
            if (event.isFailed()) {
                if (progressDialog != null) {
                    progressDialog.b();
                }
                return;
            }
            // Progress is cast to int before the check, so 100.7 becomes 100 and passes, while
            // anything at or above 101 is dropped.
            if ((int) event.getProgress() < 101) {
                updateProgress((int) event.getProgress());
            }
        }
    }

    private void updateProgress(int progress) {
        // Repeats the upper bound for any caller that skips the event handler's check.
        if (progress > 100) {
            return;
        }
        // At 100 the dialog is only closed, never created or updated. It is closed only when the
        // update is not forced.
        if (progress == 100) {
            if (progressDialog != null && !forceUpdate) {
                progressDialog.b();
            }
            return;
        }
        // Below 100, no dialog is created or updated while the inherited resumed flag is false.
        // Those events are lost, and the first event after resuming shows the current percentage.
        if (!resumed) {
            return;
        }
        // 下载进度弹框
        if (progressDialog == null) {
            progressDialog = new MProgressBarDialog.Builder(activity)
                    .h(1)
                    .a(activity.getResources().getColor(R.color.transparent))
                    .b(activity.getResources().getColor(R.color.bg_aa121722))
                    .d(activity.getResources().getColor(R.color.white))
                    .b(10.0F)
                    .e(activity.getResources().getColor(R.color.txt_aeaeae))
                    .f(activity.getResources().getColor(R.color.white))
                    .i(4)
                    .j(4)
                    .g(0)
                    .k(10)
                    .a();
        }
        // For example, progress 42 labels the bar "正在下载：42%".
        progressDialog.a(progress, "正在下载：" + progress + "%", true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_aboutus;
    }

}
