// Stand-in for PhotoMovie (com.hw.photomovie): the app's Resources as the library reads them (screen density).
package com.hw.photomovie.j;

import android.content.res.Resources;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();
    private Resources resources;

    /** getInstance() */
    public static a_2 c() {
        return INSTANCE;
    }

    /** init(resources) */
    public void a(Resources resources) {
        this.resources = resources;
    }

    /** getAppDensity(): the display density of the resources given to init, else of the system. */
    public float b() {
        Resources res = resources != null ? resources : Resources.getSystem();
        return res.getDisplayMetrics().density;
    }
}
