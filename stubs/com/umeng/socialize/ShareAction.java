// Stand-in for Umeng Share SDK (com.umeng.socialize.ShareAction): builds a share and sends it to
// the platform app. No platform SDK is bundled, so share() reports through the callback that the
// app is not installed or that the share failed.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.k;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private k media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction withMedia(k media) {
        this.media = media;
        return this;
    }

    public void share() {
        if (callback == null) {
            return;
        }
        final Throwable failure = platform == null
                ? new IllegalArgumentException("no platform set")
                : media == null ? new IllegalArgumentException("no media set")
                : UMShareAPI.failureOf(activity, platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(platform);
                callback.onError(platform, failure);
            }
        });
    }
}
