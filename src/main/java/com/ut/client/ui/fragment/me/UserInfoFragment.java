/*
 * Shows a personal-centre screen with a back icon and a right-hand text coloured bg_ffde44, and
 * holds a cache-clearing flow. showClearCacheDialog asks for confirmation, and only the confirm
 * message leads to clearCache. clearCache shows loading and runs a supplier that clears Fresco's
 * in-memory and disk caches, deletes the maker, pics and music directories, and creates the zips
 * and temp directories if they are missing. Loading is dismissed in the error callback or in the
 * success callback.
 */
package com.ut.client.ui.fragment.me;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ut.client.R;
import com.ut.client.ui.fragment.base.BaseFragment;
import com.ut.client.utils.ButtonClickListener;
import com.ut.client.utils.DialogUtils;
import com.ut.client.utils.SugarTask;
import com.ut.client.utils.StorageFileUtils;
import com.ut.client.utils.toast.ToastUtils;

import java.io.File;

public class UserInfoFragment extends BaseFragment {
    @BindView(R.id.titleTv)
    TextView titleTv;
    @BindView(R.id.leftIcon)
    TextView leftIcon;
    @BindView(R.id.rightTv)
    TextView rightTv;

    public static UserInfoFragment newInstance() {
        return new UserInfoFragment();
    }

    @Override
    protected void onRefreshData() {

    }

    @Override
    public void initView() {
        applyTitleBarPaddingDefault();
        showRightDrawable(leftIcon, R.mipmap.icon_back_gray);
        titleTv.setText("个人中心");
        rightTv.setTextColor(getResources().getColor(R.color.bg_ffde44));
        // onRefreshData has an empty body, so this call changes nothing as written.
        onRefreshData();
    }

    @OnClick({R.id.leftIcon, R.id.rightTv})
    void OnClick(View view) {
        switch (view.getId()) {
            case R.id.leftIcon:
                activity.finish();
                break;
            // Taps on rightTv also arrive here and reach this branch, which does nothing.
            default:
                break;
        }
    }

    private void showClearCacheDialog() {
        // The two labels read cancel and confirm. The handler below reacts only to
        // DialogUtils.MSG_CONFIRM and ignores any other message.
        DialogUtils.showTwoButtonDialog(activity, new String[]{"取消", "确定"}, "确定要清除所有缓存数据吗？", new ButtonClickListener(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {

                if (message.what == DialogUtils.MSG_CONFIRM) {
                    clearCache();
                }

                return false;
            }
        }));
    }

    private void clearCache() {
        showLoading();

        // Nothing runs until execute(). The supplier's null result is never used; the outcome is
        // reported only through the chained callbacks.
        SugarTask.with(this).withSupplier(new SugarTask.ResultSupplier() {
            @Override
            public Object call() {
                //Fresco图片缓存
                Fresco.getImagePipeline().clearCaches();

                // These three directories are removed together with their contents and are not
                // recreated here.
                StorageFileUtils.deleteRecursively(new File(StorageFileUtils.getMakerDir()));
                StorageFileUtils.deleteRecursively(new File(StorageFileUtils.getPicsDir()));
                StorageFileUtils.deleteRecursively(new File(StorageFileUtils.getMusicDir()));

                // This code never deletes zips or temp. It only creates each one when it is
                // missing, and mkdir makes a single level, so it fails if the parent is absent.
                File zipsDir = new File(StorageFileUtils.getZipsDir());
                if (!zipsDir.exists()) {
                    zipsDir.mkdir();
                }

                File tempDir = new File(StorageFileUtils.getTempDir());
                if (!tempDir.exists()) {
                    tempDir.mkdir();
                }

                return null;
            }
        }).setErrorCallback(new SugarTask.ErrorCallback() {
            @Override
            public void onError(@NonNull Exception result) {
                // The error path dismisses loading without a toast and without checking
                // viewDestroyed.
                dismissLoading();
            }
        }).setSuccessCallback(new SugarTask.SuccessCallback() {
            @Override
            public void onSuccess(@Nullable Object result) {
                // Once the view is destroyed, the success path skips both the toast and
                // dismissLoading.
                if (!viewDestroyed) {
                    ToastUtils.showShort(activity, "清除成功");
                    dismissLoading();
                }
            }
        }).execute();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_userinfo;
    }
}
