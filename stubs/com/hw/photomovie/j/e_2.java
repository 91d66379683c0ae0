// Stand-in for PhotoMovie (com.hw.photomovie): its log.
package com.hw.photomovie.j;

import android.util.Log;

public class e_2 {
    /** i(tag, msg) */
    public static void a(String tag, String msg) {
        Log.i(tag, msg);
    }
}
