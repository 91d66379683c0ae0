// Stand-in for PhotoMovie (com.hw.photomovie): goes on with the current photo, covering the frame and blurring
// more and more towards the end of the segment.
package com.hw.photomovie.h;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

public class c_2 extends MovieSegment {
    private static final int MAX_RADIUS = 12;
    private Bitmap source;
    private com.hw.photomovie.j.a.c_2 blur;

    public c_2(int duration) {
        super(duration);
    }

    @Override
    public boolean takesNewPhoto() {
        return false;
    }

    @Override
    public void draw(Canvas canvas, float progress, Bitmap current, Bitmap next) {
        canvas.drawColor(Color.BLACK);
        if (current == null) {
            return;
        }
        if (source != current) {
            source = current;
            blur = new com.hw.photomovie.j.a.c_2(current, 0.25f);
        }
        int radius = Math.round(MAX_RADIUS * progress);
        drawPhoto(canvas, radius > 0 ? blur.a(radius) : current, false, 1f, 0f, 0f, 255);
    }
}
