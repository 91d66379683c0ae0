// Stand-in for PhotoMovie (com.hw.photomovie): a photo of a movie, loaded as a Bitmap when the movie is drawn.
package com.hw.photomovie.c;

import android.graphics.Bitmap;

public abstract class b_2 {
    /** The photo scaled down to about maxWidth x maxHeight, or null when it cannot be read. */
    public abstract Bitmap loadBitmap(int maxWidth, int maxHeight);
}
