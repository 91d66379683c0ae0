/*
 * Puts static helpers in front of the platform SDK's device id provider and HTTP client. Both
 * request methods look up the device id on every call. They then pass it, with the action and URL,
 * to the client obtained from the given context.
 */
package com.ut.sdk;

import android.content.Context;

public class SdkFacade {

    public static String getDeviceId(Context context) {
        return com.platform.sdk.device.DeviceIdProvider.getDeviceId(context);
    }

    public static void sendRequestAsync(String action, String url, Context context, SdkCallback callback) {
        com.platform.sdk.http.ApiClient.getInstance(context).requestAsync(action, url, getDeviceId(context), callback);
    }

    public static String sendRequest(String action, String url, Context context) {
        return com.platform.sdk.http.ApiClient.getInstance(context).request(action, url, getDeviceId(context));
    }
}
