// Stand-in for Umeng Share SDK (com.umeng.socialize.UMShareAPI): sign-in and share through the
// WeChat / QQ / Weibo apps. No platform SDK is bundled here, so every sign-in reports through the
// caller's listener that the platform app is not installed, or that the sign-in failed.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    /** Action codes handed to UMAuthListener. */
    static final int ACTION_DELETE = 1;
    static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;
    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UMShareConfig shareConfig = new UMShareConfig();

    private UMShareAPI(Context context) {
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context);
        }
        return instance;
    }

    /** True when the app that serves the platform is installed on the device. */
    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return isAppInstalled(activity != null ? activity : appContext, platform);
    }

    static boolean isAppInstalled(Context context, SHARE_MEDIA platform) {
        try {
            context.getPackageManager().getPackageInfo(platform.getAppPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    static Throwable failureOf(Context context, SHARE_MEDIA platform) {
        if (!isAppInstalled(context, platform)) {
            return new IllegalStateException(platform + " app is not installed (" + platform.getAppPackage() + ")");
        }
        return new UnsupportedOperationException(platform + " SDK is not available in this build");
    }

    public void setShareConfig(UMShareConfig config) {
        this.shareConfig = config;
    }

    public void deleteOauth(final Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        reportAuthFailure(activity, platform, ACTION_DELETE, listener);
    }

    public void getPlatformInfo(final Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        reportAuthFailure(activity, platform, ACTION_GET_PROFILE, listener);
    }

    private void reportAuthFailure(final Activity activity, final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        final Throwable failure = failureOf(activity != null ? activity : appContext, platform);
        // Delivered later on the main thread, as the platform app's answer would be.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onError(platform, action, failure);
            }
        });
    }

    /**
     * Routes a platform app's answer back to the pending request. This stand-in never starts a
     * platform app, so no request is waiting for one and the result is dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
