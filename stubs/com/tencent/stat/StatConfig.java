// Stand-in for Tencent MTA analytics (com.tencent.stat.StatConfig): debug switch and install
// channel.
package com.tencent.stat;

import android.content.Context;

public class StatConfig {
    static boolean debugEnable;
    static String installChannel;

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }

    public static void setInstallChannel(Context context, String channel) {
        installChannel = channel;
    }
}
