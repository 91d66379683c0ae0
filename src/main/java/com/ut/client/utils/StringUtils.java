package com.ut.client.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.InputFilter;

import java.util.regex.Matcher;

/**
 * Text helpers.
 */
public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    /**
     * Text handed over from a web page: null or "undefined"/"null" become "", the rest is trimmed.
     */
    public static String normalize(String text) {
        if (text == null || "undefined".equals(text) || "null".equals(text)) {
            return "";
        }
        return text.trim();
    }

    /**
     * The install channel from the manifest meta-data UMENG_CHANNEL, or "".
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object channel = info.metaData.get("UMENG_CHANNEL");
                return channel == null ? "" : channel.toString();
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return "";
    }

    public static InputFilter getLengthFilter(int maxLength) {
        return new InputFilter.LengthFilter(maxLength);
    }

    /**
     * The leading "x.y.z" of a version text, e.g. "1.2.3-beta" gives "1.2.3"; "" if none.
     */
    public static String normalizeVersion(String version) {
        if (version == null) {
            return "";
        }
        Matcher matcher = Constants.VERSION_PATTERN.matcher(version.trim());
        return matcher.matches() ? matcher.group(1) : "";
    }

    /**
     * A version as a comparable number: each of up to three parts takes three digits, e.g.
     * "1.2.3" gives 1002003. Text that does not parse gives 0.
     */
    public static long parseVersionNumber(String version) {
        String[] parts = normalizeVersion(version).split("\\.");
        long number = 0;
        try {
            for (int i = 0; i < 3; i++) {
                number = number * 1000 + (i < parts.length && parts[i].length() > 0 ? Long.parseLong(parts[i]) % 1000 : 0);
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return number;
    }
}
