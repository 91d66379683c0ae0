package com.ut.client.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Double-click guard and time formatting.
 */
public class ClickUtils {

    private static final long MIN_CLICK_INTERVAL = 800L;
    private static long lastClickTime;

    /**
     * True when called again within 800 ms of the last accepted click.
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static String formatTime(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }

    /**
     * A duration in ms as an ffmpeg time, e.g. 15500 gives "00:00:15.500".
     */
    public static String formatTime(long durationMillis) {
        long seconds = durationMillis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d.%03d",
                seconds / 3600, seconds / 60 % 60, seconds % 60, durationMillis % 1000);
    }

    /**
     * A duration in ms as minutes and seconds, e.g. 200000 gives "03:20".
     */
    public static String formatDuration(long durationMillis) {
        long seconds = durationMillis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * A time stamp held as text (seconds or milliseconds) in the given pattern; text that is
     * no number is returned as it is.
     */
    public static String formatDate(String time, String pattern) {
        try {
            long value = Long.parseLong(time.trim());
            if (value < 100000000000L) {
                value *= 1000;
            }
            return formatTime(value, pattern);
        } catch (NumberFormatException e) {
            return time;
        }
    }
}
