// Stand-in for PhotoMovie (com.hw.photomovie): the photo covering the frame, its scale going from startScale
// to endScale.
package com.hw.photomovie.h;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

public class d_2 extends MovieSegment {
    private final float startScale;
    private final float endScale;

    public d_2(int duration, float startScale, float endScale) {
        super(duration);
        this.startScale = startScale;
        this.endScale = endScale;
    }

    @Override
    public void draw(Canvas canvas, float progress, Bitmap current, Bitmap next) {
        canvas.drawColor(Color.BLACK);
        drawPhoto(canvas, current, false, startScale + (endScale - startScale) * progress, 0f, 0f, 255);
    }
}
