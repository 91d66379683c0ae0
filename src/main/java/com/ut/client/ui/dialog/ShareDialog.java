package com.ut.client.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.h;
import com.umeng.socialize.media.k;
import com.ut.client.R;
import com.ut.client.model.ShareBean;
import com.ut.client.ui.activity.base.BaseActivity;
import com.ut.client.utils.toast.ToastUtils;

public class ShareDialog extends Dialog {
    /**
     * Static, so every constructor call overwrites these values.
     */
    private static int screenWidth; // 屏幕宽
    private static int screenHeight; // 屏幕高

    /**
     * The visible window is this inner AlertDialog, not the ShareDialog itself; closeDialog
     * dismisses it.
     */
    private AlertDialog dialog;
    private BaseActivity activity;
    private ShareBean shareBean;

    public ShareDialog(@NonNull BaseActivity activity, ShareBean shareBean) {
        super(activity);
        this.activity = activity;
        this.shareBean = shareBean;
        dialog = new AlertDialog.Builder(activity)
                .create();
        dialog.setView(LayoutInflater.from(activity).inflate(R.layout.layout_dialog_share, null));
        dialog.show();
        // 注意：要在dialog.show()的后面
        dialog.getWindow().setContentView(R.layout.layout_dialog_share);
        dialog.getWindow().setWindowAnimations(R.style.popuStyle);
        WindowManager m = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE));

        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
        screenWidth = d.getWidth(); // 获取屏幕宽
        screenHeight = d.getHeight(); // 获取屏幕高
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent); // 背景透明
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        // A 40% dim behind a full-width window, together with bottom gravity, gives the sheet its
        // look.
        p.dimAmount = 0.4f;
        p.width = ShareDialog.screenWidth; // 宽度设置为屏幕宽度
        dialog.getWindow().setAttributes(p); // 设置生效
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setGravity(Gravity.BOTTOM);// 底部

        dialog.setCanceledOnTouchOutside(true);// 外部点击取消
        dialog.setCancelable(true);

        // Five buttons share one listener, which dispatches on the view id.
        dialog.findViewById(R.id.doCancel).setOnClickListener(clickListener);
        dialog.findViewById(R.id.shareToWx).setOnClickListener(clickListener);
        dialog.findViewById(R.id.shareToPyq).setOnClickListener(clickListener);
        dialog.findViewById(R.id.shareToQQ).setOnClickListener(clickListener);
        dialog.findViewById(R.id.shareToSina).setOnClickListener(clickListener);

        // shareTo's type-2 branch has no case for WEIXIN_CIRCLE, so this button would send nothing
        // after the install check.
        if (shareBean.getType() == 2) {
            dialog.findViewById(R.id.shareToPyq).setVisibility(View.GONE);
        }
    }

    /**
     * Field initializers run after super(activity) but before the constructor body, so this
     * listener already exists when the constructor attaches it.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.doCancel:
                    closeDialog();
                    break;
                case R.id.shareToWx:
                    // Each target shares first and then closes the sheet, whatever the share
                    // outcome.
                    shareTo(activity, SHARE_MEDIA.WEIXIN, shareBean);
                    closeDialog();
                    break;
                case R.id.shareToPyq:
                    shareTo(activity, SHARE_MEDIA.WEIXIN_CIRCLE, shareBean);
                    closeDialog();
                    break;
                case R.id.shareToQQ:
                    shareTo(activity, SHARE_MEDIA.QQ, shareBean);
                    closeDialog();
                    break;
                case R.id.shareToSina:
                    shareTo(activity, SHARE_MEDIA.SINA, shareBean);
                    closeDialog();
                    break;
            }
        }
    };

    /**
     * Static, so it can be called without a dialog; it needs only the activity, the target and the
     * bean.
     */
    public static void shareTo(BaseActivity activity, SHARE_MEDIA shareType, ShareBean shareBean) {
        // QZONE gets the same toast as QQ, and other uninstalled targets return without any
        // message.
        if (!UMShareAPI.get(activity).isInstall(activity, shareType)) {
            if (shareType == SHARE_MEDIA.WEIXIN || shareType == SHARE_MEDIA.WEIXIN_CIRCLE) {
                ToastUtils.showShortResource(activity, R.string.cantfind_weixin);
            } else if (shareType == SHARE_MEDIA.QQ || shareType == SHARE_MEDIA.QZONE) {
                ToastUtils.showShortResource(activity, R.string.cantfind_qq);
            } else if (shareType == SHARE_MEDIA.SINA) {
                ToastUtils.showShortResource(activity, R.string.cantfind_sina);
            }

            return;
        }

        // Each intent is explicit to the target package and carries getImgUrl as a file URI, so
        // for type 2 that value must be a local file path, not a web address; WEIXIN and QQ also
        // name a specific component, while SINA fixes only the package.
        if (shareBean.getType() == 2) {
            if (shareType == SHARE_MEDIA.WEIXIN) {
                Intent shareTimelineIntent = new Intent(Intent.ACTION_SEND);
                shareTimelineIntent.setPackage("com.tencent.mm");
                ComponentName component = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                shareTimelineIntent.setComponent(component);
                shareTimelineIntent.setType("video/*");
                Uri uri = Uri.parse("file://" + shareBean.getImgUrl());
                shareTimelineIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareTimelineIntent.putExtra(Intent.EXTRA_TEXT, "示例");
                shareTimelineIntent.putExtra(Intent.EXTRA_TITLE, "示例");
                shareTimelineIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(shareTimelineIntent);
            } else if (shareType == SHARE_MEDIA.QQ) {
                Intent shareTimelineIntent = new Intent(Intent.ACTION_SEND);
                shareTimelineIntent.setPackage("com.tencent.mobileqq");
                ComponentName component = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                shareTimelineIntent.setComponent(component);
                shareTimelineIntent.setType("video/*");
                Uri uri = Uri.parse("file://" + shareBean.getImgUrl());
                shareTimelineIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareTimelineIntent.putExtra(Intent.EXTRA_TEXT, "示例");
                shareTimelineIntent.putExtra(Intent.EXTRA_TITLE, "示例");
                shareTimelineIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(shareTimelineIntent);
            } else if (shareType == SHARE_MEDIA.SINA) {
                Intent shareTimelineIntent = new Intent(Intent.ACTION_SEND);
                shareTimelineIntent.setPackage("com.sina.weibo");
                shareTimelineIntent.setType("video/*");
                Uri uri = Uri.parse("file://" + shareBean.getImgUrl());
                shareTimelineIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareTimelineIntent.putExtra(Intent.EXTRA_TEXT, "示例");
                shareTimelineIntent.putExtra(Intent.EXTRA_TITLE, "示例");
                shareTimelineIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(shareTimelineIntent);
            }
        } else {
            // Every callback is empty, so success, failure and cancel are not reported to the
            // user.
            UMShareListener shareCallback = new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {

                }

                @Override
                public void onResult(SHARE_MEDIA platform) {

                }

                @Override
                public void onError(SHARE_MEDIA platform, Throwable t) {

                }

                @Override
                public void onCancel(SHARE_MEDIA platform) {

                }
            };
            // The media object is built from the bean's share URL, with its title, image and text
            // attached, before being passed to ShareAction for the chosen platform.
            h thumb = new h(activity, shareBean.getImgUrl());
            k web = new k(shareBean.getShareUrl());
            web.b(shareBean.getTitle());
            web.a(thumb);
            web.a(shareBean.getText());

            new ShareAction(activity).setPlatform(shareType)
                    .setCallback(shareCallback)
                    .withMedia(web)
                    .share();
        }
    }

    public void closeDialog() {
        // Guards against a dialog that was never created.
        if (dialog != null) {
            dialog.dismiss();
        }
    }


}
