// Stand-in for PhotoMovie (com.hw.photomovie): base of the timed segments of a movie; each draws one frame of
// itself on a Canvas at a progress of 0..1.
package com.hw.photomovie.h;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public abstract class MovieSegment {
    protected final int duration;

    protected MovieSegment(int duration) {
        this.duration = Math.max(0, duration);
    }

    /** Length in ms. */
    public int getDuration() {
        return duration;
    }

    /** True when the segment shows the next photo of the source; false when it goes on with the current one. */
    public boolean takesNewPhoto() {
        return true;
    }

    /** current: the photo of this segment (for a transition, the one it leaves); next: the following photo. */
    public abstract void draw(Canvas canvas, float progress, Bitmap current, Bitmap next);

    /** Draws photo scaled by scale around the frame centre, covering the frame (fit=false) or inside it (fit=true). */
    protected static void drawPhoto(Canvas canvas, Bitmap photo, boolean fit, float scale, float dx, float dy, int alpha) {
        if (photo == null) {
            return;
        }
        float sx = canvas.getWidth() / (float) photo.getWidth();
        float sy = canvas.getHeight() / (float) photo.getHeight();
        float base = fit ? Math.min(sx, sy) : Math.max(sx, sy);
        Matrix matrix = new Matrix();
        matrix.postTranslate(-photo.getWidth() / 2f, -photo.getHeight() / 2f);
        matrix.postScale(base * scale, base * scale);
        matrix.postTranslate(canvas.getWidth() / 2f + dx * canvas.getWidth(), canvas.getHeight() / 2f + dy * canvas.getHeight());
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(alpha);
        canvas.drawBitmap(photo, matrix, paint);
    }
}
