/*
 * A custom-drawn view that acts as its own click listener. Each tap flips the recording flag,
 * redraws, then reports start or stop to the listener. onDraw reads that flag to choose between a
 * round and a square centre.
 */
package com.ut.client.utils.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round record button: a tap starts recording, the next tap stops it. While recording the centre
 * becomes a small square.
 */
public class RecordButton extends View implements View.OnClickListener {

    private OnRecordListener onRecordListener;
    private boolean recording;
    private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint centrePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        centrePaint.setColor(Color.parseColor("#FF4C4C"));
        setOnClickListener(this);
    }

    public void setOnRecordListener(OnRecordListener listener) {
        this.onRecordListener = listener;
    }

    /**
     * Shows the stopped state without telling the listener, e.g. when the recording ended by
     * itself.
     */
    public void setRecording(boolean recording) {
        this.recording = recording;
        invalidate();
    }

    @Override
    public void onClick(View v) {
        // The flag flips before the listener runs, so the listener already sees the new state
        // through the view.
        recording = !recording;
        invalidate();
        // With no listener, a tap still toggles the drawing.
        if (onRecordListener == null) {
            return;
        }
        if (recording) {
            onRecordListener.onRecordStart();
        } else {
            onRecordListener.onRecordStop();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is the smaller half-size, so the circle fits. For a 200x160 view: cx 100, cy
        // 80, radius 80, stroke 9.6.
        float radius = Math.min(cx, cy);
        float stroke = radius * 0.12f;
        ringPaint.setStrokeWidth(stroke);
        // The ring is inset by half the stroke, so the stroke's outer edge lands on the radius: 80
        // - 4.8 = 75.2.
        canvas.drawCircle(cx, cy, radius - stroke / 2, ringPaint);
        if (recording) {
            // The square's half-side is 35% of the radius, so 28 px for radius 80, a 56 px square.
            float half = radius * 0.35f;
            canvas.drawRect(cx - half, cy - half, cx + half, cy + half, centrePaint);
        } else {
            canvas.drawCircle(cx, cy, radius * 0.75f, centrePaint);
        }
    }

    public interface OnRecordListener {
        void onRecordStart();

        void onRecordStop();
    }
}
