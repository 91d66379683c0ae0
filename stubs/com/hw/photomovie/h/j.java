// Stand-in for PhotoMovie (com.hw.photomovie): the transition from the current photo to the next one, drawn as
// a cross-fade whatever the exit/enter types.
package com.hw.photomovie.h;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

public class j extends MovieSegment {
    private final int exitType;
    private final int enterType;

    public j(int exitType, int enterType, int duration) {
        super(duration);
        this.exitType = exitType;
        this.enterType = enterType;
    }

    @Override
    public boolean takesNewPhoto() {
        return false;
    }

    @Override
    public void draw(Canvas canvas, float progress, Bitmap current, Bitmap next) {
        canvas.drawColor(Color.BLACK);
        drawPhoto(canvas, current, false, 1f, 0f, 0f, 255);
        drawPhoto(canvas, next, false, 1f, 0f, 0f, Math.round(255 * progress));
    }
}
