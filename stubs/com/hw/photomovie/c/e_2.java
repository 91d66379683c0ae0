// Stand-in for PhotoMovie (com.hw.photomovie): a photo read from a local file path (or file:// uri).
package com.hw.photomovie.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class e_2 extends b_2 {
    private final String uri;
    private final int state;

    /** state 2: the photo is local. */
    public e_2(Context context, String uri, int state) {
        this.uri = uri;
        this.state = state;
    }

    @Override
    public Bitmap loadBitmap(int maxWidth, int maxHeight) {
        String path = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= maxWidth
                && bounds.outHeight / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public String toString() {
        return "SimplePhotoData{" + uri + ", state=" + state + "}";
    }
}
