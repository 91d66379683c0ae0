/*
 * Static helpers that read the app's version name, whether a network is connected, and an id
 * derived from device properties.
 */
package com.ut.client.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * App version, network state and device id.
 */
public class AppDeviceInfo {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives an empty string rather than an exception.
            return "";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null and so false, as does a network that is present but not
        // connected.
        return info != null && info.isConnected();
    }

    /**
     * A stable id made from the android id and the hardware description; it needs no permission.
     */
    public static String getDeviceId2(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null android id is joined as the text null, so the id still forms from the hardware
        // fields.
        String source = androidId + Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        // nameUUIDFromBytes hashes with MD5, so the same text always yields the same id; getBytes
        // uses the default charset.
        return UUID.nameUUIDFromBytes(source.getBytes()).toString();
    }
}
