package com.ut.client.utils.toast;

import android.content.Context;
import android.widget.Toast;

import com.ut.client.utils.StringUtils;

/**
 * Static helpers around the system Toast.
 */
public class ToastUtils {

    private static Toast systemToast;
    private static CustomToast floatingToast;
    private static CustomToast centerToast;

    /**
     * Show short toast, using string resource, with system toast style
     */
    public static void showShortResource(Context context, int stringId) {
        // Negative ids are ignored. Zero is still passed on to Toast.
        if (stringId < 0) {
            return;
        }
        Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
    }


    /**
     * Show short toast using string, with system toast style
     */
    public static void showShort(Context context, String text) {
        if (StringUtils.isEmpty(text)) {
            return;
        }
        if (context == null) {
            return;
        }

        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Show long toast using string, with system toast style
     */
    public static void showLong(Context context, String text) {
        if (StringUtils.isEmpty(text)) {
            return;
        }

        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

}
