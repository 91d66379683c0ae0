/*
 * Reports page views and custom key-value events through StatService. Each event carries its page
 * and event numbers, the network status, the user id, optional extra pairs and a cached set of
 * device fields. By default an event is sent from a new background thread. reportExitEvent sends
 * on the calling thread instead.
 */
package com.ut.client.ui.bitmap;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.tencent.stat.StatService;
import com.ut.client.ui.activity.MainActivity;
import com.ut.client.ui.activity.base.BaseActivity;
import com.ut.client.utils.AppDeviceInfo;
import com.ut.client.utils.Constants;
import com.ut.client.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class StatHelper {

    /**
     * Device fields cache, filled lazily by trackEventSync under the class lock and shared by
     * every event thread.
     */
    static private HashMap<String, String> commonParams = new HashMap<String, String>();

    public static void trackPageBegin(BaseActivity baseActivity, String pageName) {
        StatService.trackBeginPage(baseActivity, pageName);
    }

    public static void trackPageEnd(BaseActivity baseActivity, String pageName) {
        StatService.trackEndPage(baseActivity, pageName);
    }

    public static void trackEvent(final Context context, final int pageNo, final int eventNo) {
        trackEventAsync(context, pageNo, eventNo, null);
    }


    /**
     * finish() runs first, then the process is killed; no code after killProcess runs.
     */
    public static void exitApp(MainActivity mainActivity) {
        mainActivity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void reportEvent(Context context, int pageNo, int eventNo) {
        trackEvent(context, pageNo, eventNo);
    }

    /**
     * Sent on the calling thread, so the event is out before the app exits.
     */
    public static void reportExitEvent(Context context, int pageNo, int eventNo) {
        trackEventSync(context, pageNo, eventNo, null);
    }

    public static void trackEventAsync(final Context context, final int pageNo, final int eventNo, final HashMap<String, String> map) {
        // Each event gets a new thread, and any exception from the report is swallowed, so
        // failures stay silent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    trackEventSync(context, pageNo, eventNo, map);
                } catch (Exception e) {

                }
            }
        }).start();
    }

    public static void trackEventSync(Context context, int pageNo, int eventNo, HashMap<String, String> map) {
        // The shared device fields are built once, on the first call that finds the cache empty,
        // and reused for every later event. Threads of concurrent events build them one at a time.
        synchronized (StatHelper.class) {
            if (commonParams == null || commonParams.size() < 1) {
                commonParams = new HashMap<>();
                commonParams.put("OS", "android");
                commonParams.put("appVersion", AppDeviceInfo.getVersionName(context));
                commonParams.put("brand", Build.BRAND);
                commonParams.put("model", Build.MODEL);
                commonParams.put("deviceToken", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            }
        }

        Properties prop = new Properties();
        prop.setProperty("pageNo", pageNo + "");
        prop.setProperty("eventNo", eventNo + "");
        prop.setProperty("networkStatus", getNetworkStatus());
        // A logged-out user is reported with user id "0".
        prop.setProperty("userid", UserSession.isLoggedIn() ? UserSession.getUserId() : "0");
        if (map != null && map.size() > 0) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String mapKey = entry.getKey();
                String mapValue = entry.getValue();
                // An entry is skipped when StringUtils.isEmpty is true for its key or its
                // value.
                if (StringUtils.isEmpty(mapKey) || StringUtils.isEmpty(mapValue)) {
                    continue;
                }
                prop.setProperty(mapKey, mapValue);
            }
        }
        // Common fields are added after the caller's map, so a caller key such as "brand" is
        // overwritten by the cached value.
        if (commonParams != null && commonParams.size() > 0) {
            for (Map.Entry<String, String> entry : commonParams.entrySet()) {
                String mapKey = entry.getKey();
                String mapValue = entry.getValue();
                if (StringUtils.isEmpty(mapKey) || StringUtils.isEmpty(mapValue)) {
                    continue;
                }
                prop.setProperty(mapKey, mapValue);
            }
        }
        // The event id is the event number as text; pageNo travels only as a property.
        StatService.trackCustomKVEvent(context, eventNo + "", prop);
    }

    private static String getNetworkStatus() {
        // Network types -1 and 0 report "mobile"; 1 and every other value report "wifi".
        if (Constants.NETWORK_TYPE == -1 || Constants.NETWORK_TYPE == 0) {
            return "mobile";
        } else if (Constants.NETWORK_TYPE == 1) {
            return "wifi";
        }
        return "wifi";
    }

}
