// Stand-in for PhotoMovie (com.hw.photomovie): the photo shown still, covering the frame. The second argument
// is kept but not drawn by this plain stand-in.
package com.hw.photomovie.h;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

public class t extends MovieSegment {
    private final int mode;

    public t(int duration, int mode) {
        super(duration);
        this.mode = mode;
    }

    @Override
    public void draw(Canvas canvas, float progress, Bitmap current, Bitmap next) {
        canvas.drawColor(Color.BLACK);
        drawPhoto(canvas, current, false, 1f, 0f, 0f, 255);
    }
}
