/*
 * One Matrix holds the whole image transform, and the view draws through it via setImageMatrix.
 * fitImage resets it while the once flag is set, the pinch detector and the drag code in
 * onTouchEvent post onto it, and clip replays it onto a new bitmap. The listener hears about taps,
 * the start of a drag and the lift that ends one.
 */
package com.ut.client.widget.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An image that the user pans with one finger and zooms with two. On the first layout after an
 * image is set (or after setOnce(true)) the image is scaled to cover the view and its centre is
 * put at (centerX, centerY), fractions of the view size. clip() returns what the view shows.
 */
public class CropZoomImageView extends AppCompatImageView {

    public interface OnImgTouchListener {
        void onSingleClick();

        void onDrag();

        void onTouchUp();
    }

    /**
     * Scales and translations are posted onto it without limits.
     */
    private final Matrix matrix = new Matrix();
    private float centerX = 0.5f;
    private float centerY = 0.5f;
    /**
     * Stays true until fitImage has run with a drawable and a laid-out size; setOnce(true) sets it
     * again.
     */
    private boolean once = true;
    private float lastX, lastY;
    private boolean dragging;
    private OnImgTouchListener onImgTouchListener;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public CropZoomImageView(Context context) {
        this(context, null);
    }

    public CropZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type makes the view draw with the matrix given to setImageMatrix instead of
        // fitting the drawable itself.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is the change since the previous event, so posting it about the focus
                // point compounds into the total zoom and keeps the point between the fingers
                // still.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onImgTouchListener != null) {
                    onImgTouchListener.onSingleClick();
                }
                return true;
            }
        });
    }

    public void setOnImgTouchListener(OnImgTouchListener onImgTouchListener) {
        this.onImgTouchListener = onImgTouchListener;
    }

    /**
     * Read only in fitImage, so a new value takes effect on the next fit that runs while once is
     * true.
     */
    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    /**
     * The direct fitImage call covers a view that already has its size; requestLayout makes
     * onLayout try again otherwise.
     */
    public void setOnce(boolean once) {
        this.once = once;
        requestLayout();
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        fitImage();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fitImage();
    }

    /**
     * Scales the image to cover the view and centres it at the given fractions, once.
     */
    private void fitImage() {
        Drawable d = getDrawable();
        // Drawables without an intrinsic size (reported as 0 or less) are never fitted, and once
        // stays true until a fit succeeds.
        if (!once || d == null || getWidth() <= 0 || getHeight() <= 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        once = false;
        // The larger ratio makes the image cover both axes: a 500x500 image in a 1000x500 view has
        // ratios 2 and 1, so it becomes 1000x1000.
        float scale = Math.max((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        matrix.reset();
        matrix.postScale(scale, scale);
        // Puts the scaled image's centre at (width*centerX, height*centerY); continuing the
        // example with 0.5, ty = 250 - 500 = -250, cutting 250 px off the top and bottom.
        matrix.postTranslate(getWidth() * centerX - d.getIntrinsicWidth() * scale / 2,
                getHeight() * centerY - d.getIntrinsicHeight() * scale / 2);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event before the pan code, so taps and pinches are handled
        // alongside dragging.
        gestureDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = false;
                break;
            // Resetting to pointer 0 when a finger goes down or up keeps the next move from
            // jumping by the distance between fingers.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                lastX = event.getX(0);
                lastY = event.getY(0);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX(0) - lastX;
                float dy = event.getY(0) - lastY;
                // Until the 8 px slop is passed, lastX/lastY stay at the down point, so the first
                // translation covers the whole distance moved so far.
                if (!dragging && Math.hypot(dx, dy) > 8) {
                    dragging = true;
                    if (onImgTouchListener != null) {
                        onImgTouchListener.onDrag();
                    }
                }
                // During a pinch only the scale detector moves the image, but the last point still
                // updates, so panning resumes afterwards without a jump.
                if (dragging && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(dx, dy);
                    setImageMatrix(matrix);
                }
                if (dragging) {
                    lastX = event.getX(0);
                    lastY = event.getY(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // onTouchUp only follows a gesture that reported onDrag.
                if (dragging && onImgTouchListener != null) {
                    onImgTouchListener.onTouchUp();
                }
                dragging = false;
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * The visible area as a bitmap of the view's size, or null when there is no image. Only the
     * drawable and a copy of the matrix are read, so it may run off the main thread.
     */
    public Bitmap clip() {
        Drawable d = getDrawable();
        int width = getWidth();
        int height = getHeight();
        if (d == null || width <= 0 || height <= 0) {
            return null;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Drawing through the same transform as the screen reproduces the visible crop; parts
            // the image doesn't cover stay transparent.
            canvas.concat(new Matrix(matrix));
            d.draw(canvas);
            return bitmap;
        } catch (Throwable t) {
            return null;
        }
    }
}
