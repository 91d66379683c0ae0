// Stand-in for Umeng's common SDK set-up (UMConfigure, written com.umeng.a.b_2 by its callers):
// keeps the app key and channel and the log switch.
package com.umeng.a;

import android.content.Context;
import android.util.Log;

public class b_2 {
    private static String appKey;
    private static String channel;
    private static boolean logEnabled;

    /** init(context, appKey, channel, deviceType, pushSecret). */
    public static void a(Context context, String key, String channelName, int deviceType, String pushSecret) {
        appKey = key;
        channel = channelName;
        if (logEnabled) {
            Log.d("UMConfigure", "init appKey=" + key + " channel=" + channelName + " deviceType=" + deviceType);
        }
    }

    /** setLogEnabled(enabled). */
    public static void a(boolean enabled) {
        logEnabled = enabled;
    }
}
