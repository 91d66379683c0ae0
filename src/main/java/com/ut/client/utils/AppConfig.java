/*
 * Holds app-wide static settings. The non-final fields can be changed at run time, while the final
 * constants are compile-time values copied into the classes that read them.
 */
package com.ut.client.utils;

public class AppConfig {
    public static boolean loggingEnabled = false;
    /**
     * Has no initializer, so it is 0 until assigned.
     */
    public static int logLevel;
    public static boolean traceEnabled = false;
    public static boolean landscape = false;
    public static final boolean USE_MOCK_SERVER = false;
    public static boolean testMode = false;
    public static final String API_KEY = "YOUR_API_KEY";
    public static final boolean SHARE_ENABLED = true;

    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    public static final boolean WECHAT_LOGIN_ENABLED = true;

    public static final int NETWORK_ERROR_CODE = -1001;

}
