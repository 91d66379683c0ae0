package com.ut.client.utils.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal bar of recorded clips. Each finished clip is one segment (a fraction of the whole
 * time, 0..1); the clip being recorded is drawn after them. May be called from any thread.
 */
public class ProgressView extends View {

    private static final float GAP_FRACTION = 0.004f;

    private final List<Float> segments = new ArrayList<>();
    private float loadingProgress;
    private Paint segmentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint loadingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        segmentPaint.setColor(Color.parseColor("#FFD21E"));
        loadingPaint.setColor(Color.parseColor("#FF4C4C"));
        backgroundPaint.setColor(Color.parseColor("#66000000"));
    }

    /**
     * Progress of the clip being recorded.
     */
    public void setLoadingProgress(float progress) {
        synchronized (segments) {
            loadingProgress = progress;
        }
        postInvalidate();
    }

    /**
     * Adds a finished clip and clears the recording part.
     */
    public void addProgress(float progress) {
        synchronized (segments) {
            segments.add(progress);
            loadingProgress = 0;
        }
        postInvalidate();
    }

    /**
     * Removes the last finished clip.
     */
    public void deleteProgress() {
        synchronized (segments) {
            if (!segments.isEmpty()) {
                segments.remove(segments.size() - 1);
            }
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, backgroundPaint);
        float left = 0;
        synchronized (segments) {
            for (Float segment : segments) {
                float right = left + segment * width;
                canvas.drawRect(left, 0, right - GAP_FRACTION * width, height, segmentPaint);
                left = right;
            }
            if (loadingProgress > 0) {
                canvas.drawRect(left, 0, left + loadingProgress * width, height, loadingPaint);
            }
        }
    }
}
