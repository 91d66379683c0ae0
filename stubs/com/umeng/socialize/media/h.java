// Stand-in for Umeng Share SDK's image media (com.umeng.socialize.media.UMImage, written `h` by
// its callers): an image given by URL.
package com.umeng.socialize.media;

import android.content.Context;

public class h {
    private final Context context;
    private final String imageUrl;

    public h(Context context, String imageUrl) {
        this.context = context;
        this.imageUrl = imageUrl;
    }
}
