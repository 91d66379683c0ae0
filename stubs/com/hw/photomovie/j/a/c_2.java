// Stand-in for PhotoMovie's stack blur (com.hw.photomovie): blurs a bitmap (scaled down by preScale first) with
// three box-blur passes, which come close to a Gaussian blur; the result has the bitmap's size.
package com.hw.photomovie.j.a;

import android.graphics.Bitmap;

public class c_2 {
    private final Bitmap image;
    private final int width;
    private final int height;
    private final int[] pixels;

    public c_2(Bitmap image, float preScale) {
        this.image = image;
        Bitmap small = preScale == 1f ? image : Bitmap.createScaledBitmap(image,
                Math.max(1, Math.round(image.getWidth() * preScale)), Math.max(1, Math.round(image.getHeight() * preScale)), true);
        width = small.getWidth();
        height = small.getHeight();
        pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
    }

    /** process(radius): a new blurred bitmap of the original size. */
    public Bitmap a(int radius) {
        int[] out = pixels.clone();
        if (radius > 0) {
            int[] tmp = new int[out.length];
            // The library's stack blur makes one pass per axis with triangle-shaped weights, so
            // the pixels here come out close to its result but not equal to it.
            for (int pass = 0; pass < 3; pass++) {
                boxBlur(out, tmp, width, height, radius, true);
                boxBlur(tmp, out, width, height, radius, false);
            }
        }
        Bitmap blurred = Bitmap.createBitmap(out, width, height, Bitmap.Config.ARGB_8888);
        if (width == image.getWidth() && height == image.getHeight()) {
            return blurred;
        }
        return Bitmap.createScaledBitmap(blurred, image.getWidth(), image.getHeight(), true);
    }

    /** One running-sum box blur along rows (horizontal) or columns, edges clamped. */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, red = 0, g = 0, b = 0;
            for (int k = -r; k <= r; k++) {
                int c = src[index(line, clamp(k, len), w, horizontal)];
                a += c >>> 24; red += (c >> 16) & 0xFF; g += (c >> 8) & 0xFF; b += c & 0xFF;
            }
            for (int p = 0; p < len; p++) {
                dst[index(line, p, w, horizontal)] = ((a / window) << 24) | ((red / window) << 16) | ((g / window) << 8) | (b / window);
                int cOut = src[index(line, clamp(p - r, len), w, horizontal)];
                int cIn = src[index(line, clamp(p + r + 1, len), w, horizontal)];
                a += (cIn >>> 24) - (cOut >>> 24);
                red += ((cIn >> 16) & 0xFF) - ((cOut >> 16) & 0xFF);
                g += ((cIn >> 8) & 0xFF) - ((cOut >> 8) & 0xFF);
                b += (cIn & 0xFF) - (cOut & 0xFF);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }

    private static int index(int line, int p, int w, boolean horizontal) {
        return horizontal ? line * w + p : p * w + line;
    }
}
