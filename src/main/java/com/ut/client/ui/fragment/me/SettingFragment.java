/*
 * Settings screen that shows the cache size, links to the user info, about, policy and help pages,
 * and offers logout and cache clearing. initView sets the title bar and the logout row's
 * visibility, then calls onRefreshData, which measures the cache in a SugarTask background step
 * and writes the result to cacheSizeTv. Cache clearing goes through a confirm dialog, deletes the
 * cache directories in the background and then shows a zero size. Logout posts a "LOGOUT_SUCCESS"
 * string event, and onMessageEvent finishes the activity when that event is delivered.
 */
package com.ut.client.ui.fragment.me;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ut.client.R;
import com.ut.client.ui.activity.WebviewActivity;
import com.ut.client.ui.activity.me.MeNormalActivity;
import com.ut.client.ui.bitmap.UserSession;
import com.ut.client.ui.fragment.base.BaseFragment;
import com.ut.client.utils.ActivityLauncher;
import com.ut.client.utils.ButtonClickListener;
import com.ut.client.utils.ClickUtils;
import com.ut.client.utils.DialogUtils;
import com.ut.client.utils.RuntimeTypeMarker;
import com.ut.client.utils.SpUtils;
import com.ut.client.utils.StorageFileUtils;
import com.ut.client.utils.StringUtils;
import com.ut.client.utils.SugarTask;
import com.ut.client.utils.toast.ToastUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@RuntimeTypeMarker
public class SettingFragment extends BaseFragment {

    @BindView(R.id.titleTv)
    TextView titleTv;
    @BindView(R.id.leftIcon)
    TextView leftIcon;
    @BindView(R.id.cacheSizeTv)
    TextView cacheSizeTv;
    @BindView(R.id.doLogout)
    TextView doLogout;
    @BindView(R.id.toUserInfo)
    RelativeLayout toUserInfo;
    @BindView(R.id.doClearCache)
    RelativeLayout doClearCache;
    @BindView(R.id.toAboutUs)
    RelativeLayout toAboutUs;
    @BindView(R.id.toDeal)
    RelativeLayout toDeal;
    @BindView(R.id.toHelp)
    RelativeLayout toHelp;

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    /**
     * getCacheSize returns the display string, which the success callback casts to String. The
     * error path always ends the refresh, while the success path updates cacheSizeTv and ends the
     * refresh only while viewDestroyed is false.
     */
    @Override
    protected void onRefreshData() {
        SugarTask.with(this)
                .withSupplier(new SugarTask.ResultSupplier() {
                    @Override
                    public Object call() {
                        // 执行任务
                        return StorageFileUtils.getCacheSize();
                    }
                }).setErrorCallback(new SugarTask.ErrorCallback() {
            @Override
            public void onError(@NonNull Exception e) {
                isDestroyedOrFinishRefresh();
            }
        }).setSuccessCallback(new SugarTask.SuccessCallback() {
            @Override
            public void onSuccess(@Nullable Object o) {
                if (!viewDestroyed) {
                    String totalSize = (String) o;
                    // 设置到UI
                    cacheSizeTv.setText(totalSize);
                    isDestroyedOrFinishRefresh();
                }
            }
        }).execute();
    }

    @Override
    public void initView() {
        applyTitleBarPaddingDefault();
        showRightDrawable(leftIcon, R.mipmap.icon_back_gray);
        titleTv.setText("设置");
        // Logout is offered only to a logged-in user, and this is checked once, when the view is
        // set up.
        if (UserSession.isLoggedIn()) {
            doLogout.setVisibility(View.VISIBLE);
        } else {
            doLogout.setVisibility(View.GONE);
        }
        onRefreshData();
    }

    @OnClick({R.id.leftIcon, R.id.toUserInfo, R.id.doLogout, R.id.toAboutUs, R.id.toDeal, R.id.doClearCache, R.id.toHelp})
    void OnClick(View v) {
        switch (v.getId()) {
            case R.id.leftIcon:
                activity.finish();
                break;
            case R.id.toUserInfo:
                Bundle bundle = new Bundle();
                // The "index" extra selects what MeNormalActivity shows: 5 here, and 6 for the
                // about entry.
                bundle.putInt("index", 5);
                ActivityLauncher.startActivityWithBundle(activity, MeNormalActivity.class, bundle);
                break;
            case R.id.doLogout:
                // A tap for which isFastClick returns true opens no dialog.
                if (ClickUtils.isFastClick()) return;
                DialogUtils.showTwoButtonDialog(activity, new String[]{"取消", "确认退出"}, "是否确定退出登录", new ButtonClickListener(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if (msg.what == DialogUtils.MSG_CONFIRM) {
                            // The event is posted before the login data is cleared; onMessageEvent
                            // below finishes the activity when it receives the event.
                            EventBus.getDefault().post("LOGOUT_SUCCESS");
                            UserSession.clearLoginData();
                        }
                        return false;
                    }
                }));
                break;
            case R.id.doClearCache:
                showClearCacheDialog();
                break;
            case R.id.toAboutUs:
                Bundle bundle2 = new Bundle();
                bundle2.putInt("index", 6);
                ActivityLauncher.startActivityWithBundle(activity, MeNormalActivity.class, bundle2);
                break;
            case R.id.toDeal:
                Bundle bundle3 = new Bundle();
                // The policy and help rows both open WebviewActivity with a "url" and a "title"
                // extra.
                bundle3.putString("url", "https://www.app.example/user.html");
                bundle3.putString("title", "用户政策");
                ActivityLauncher.startActivityWithBundle(activity, WebviewActivity.class, bundle3);
                break;
            case R.id.toHelp:
                Bundle bundle4 = new Bundle();
                bundle4.putString("url", "https://www.app.example/help.html");
                bundle4.putString("title", "帮助中心");
                ActivityLauncher.startActivityWithBundle(activity, WebviewActivity.class, bundle4);
                break;
        }
    }

    private void showClearCacheDialog() {
        // The cache is cleared only when the dialog reports MSG_CONFIRM; the cancel button leaves
        // everything as it is.
        DialogUtils.showTwoButtonDialog(activity, new String[]{"取消", "确定"}, "确定要清除所有缓存数据吗？", new ButtonClickListener(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == DialogUtils.MSG_CONFIRM) {
                    clearCache();
                }
                return false;
            }
        }));
    }

    private void clearCache() {
        // The loading text stays up until one of the task callbacks calls dismissLoading.
        showLoadingText("正在清理缓存···");
        if (UserSession.isLoggedIn()) {
        // The stored download count is zeroed first, because the download list file is removed
        // below. This step is skipped when no user is logged in.
        SpUtils.put(activity, "DOWNLOAD_NUM"+ UserSession.getUserId(), 0);
        }
        SugarTask.with(this)
                .withSupplier(new SugarTask.ResultSupplier() {
                    @Override
                    public Object call() {
                        // Clears Fresco's memory and disk image caches, then deletes the maker,
                        // pics, music and caches directories together with their contents.
                        Fresco.getImagePipeline().clearCaches();
                        StorageFileUtils.deleteRecursively(new File(StorageFileUtils.getMakerDir()));
                        StorageFileUtils.deleteRecursively(new File(StorageFileUtils.getPicsDir()));
                        StorageFileUtils.deleteRecursively(new File(StorageFileUtils.getMusicDir()));
                        StorageFileUtils.deleteRecursively(new File(StorageFileUtils.getCachesDir()));

                        // The zips and temp directories are created again if missing; mkdir
                        // creates only the last path segment.
                        File file = new File(StorageFileUtils.getZipsDir());
                        if (!file.exists()) {
                            file.mkdir();
                        }
                        File file2 = new File(StorageFileUtils.getTempDir());
                        if (!file2.exists()) {
                            file2.mkdir();
                        }

                        // Also removes the user's download list file from the maker directory if
                        // it still exists.
                        String path = StorageFileUtils.getMakerDir();
                        String userFile = "download_" + UserSession.getUserId() + ".txt";
                        File file3 = new File(path, userFile);
                        if (file3.exists()) {
                            file3.delete();
                        }
                        return null;
                    }
                }).setErrorCallback(new SugarTask.ErrorCallback() {
            @Override
            public void onError(@NonNull Exception e) {
                dismissLoading();
            }
        }).setSuccessCallback(new SugarTask.SuccessCallback() {
            @Override
            public void onSuccess(@Nullable Object o) {
                if (!viewDestroyed) {
                    ToastUtils.showShort(activity, "清除成功");
                    // Sets a zero size directly instead of measuring the cache again.
                    cacheSizeTv.setText("0.0Byte");
                    dismissLoading();
                }
            }
        }).execute();
    }


    /**
     * Finishes the activity when a "LOGOUT_SUCCESS" string arrives on the main thread; the logout
     * dialog posts that string.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        if (!StringUtils.isEmpty(event)) {
            if (event.equals("LOGOUT_SUCCESS")) {
                activity.finish();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_setting;
    }
}
