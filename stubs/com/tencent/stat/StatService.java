// Stand-in for Tencent MTA analytics (com.tencent.stat.StatService): no MTA server is reachable,
// so page visits and custom events are written to the log (tag "MTA") instead of being sent.
package com.tencent.stat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The appKey must be non-empty, and page begin times are kept by page name so that trackEndPage
 * can log the elapsed time. That time is 0 ms when no begin was recorded. The debug switch changes
 * the log level from info to debug.
 */
public class StatService {
    private static final String TAG = "MTA";
    private static String appKey;
    private static final Map<String, Long> pageStarts = new HashMap<>();

    public static void startStatService(Context context, String key, String sdkVersion) throws MtaSDkException {
        if (key == null || key.length() == 0) {
            throw new MtaSDkException("empty app key");
        }
        appKey = key;
        log("start appKey=" + key + " sdk=" + sdkVersion + " channel=" + StatConfig.installChannel);
    }

    public static void trackBeginPage(Context context, String page) {
        synchronized (pageStarts) {
            pageStarts.put(page, SystemClock.elapsedRealtime());
        }
        log("page begin: " + page);
    }

    public static void trackEndPage(Context context, String page) {
        Long start;
        synchronized (pageStarts) {
            start = pageStarts.remove(page);
        }
        long duration = start == null ? 0 : SystemClock.elapsedRealtime() - start;
        log("page end: " + page + " (" + duration + " ms)");
    }

    public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
        log("event " + eventId + ": " + properties);
    }

    /** Tracks every activity of the app as a page, from resume to pause. */
    public static void registerActivityLifecycleCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                trackBeginPage(activity, activity.getClass().getName());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                trackEndPage(activity, activity.getClass().getName());
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static void log(String message) {
        if (StatConfig.debugEnable) {
            Log.d(TAG, message);
        } else {
            Log.i(TAG, message);
        }
    }
}
