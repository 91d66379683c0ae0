/*
 * Wraps one activity so it can switch its window between drawing content under a transparent
 * status bar and normal layout. It also reads the bar's height in pixels from the platform
 * dimension status_bar_height, so callers can pad their content once it draws underneath.
 */
package com.ut.client.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Lets the content draw under the status bar and reports the bar's height.
 */
public class StatusBarHelper {

    private final Activity activity;

    public StatusBarHelper(Activity activity) {
        this.activity = activity;
    }

    public void setTranslucent(boolean translucent) {
        // Below KitKat there is no translucent status bar, so the call does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        // From Lollipop the bar is made transparent by colour, and the two layout flags let
        // content extend under it. Clearing only those two flags leaves other system UI flags as
        // they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decor = activity.getWindow().getDecorView();
            int layoutFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (translucent) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() | layoutFlags);
            } else {
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~layoutFlags);
            }
        } else if (translucent) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public StatusBarInfo getStatusBarInfo() {
        int height = 0;
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // A resId of 0 means the platform dimension was not found, so the height stays 0.
        if (resId > 0) {
            height = activity.getResources().getDimensionPixelSize(resId);
        }
        return new StatusBarInfo(height);
    }

    public static class StatusBarInfo {
        private final int height;

        StatusBarInfo(int height) {
            this.height = height;
        }

        public int getHeight() {
            return height;
        }
    }
}
