/*
 * Stand-in for RangeSeekBar (com.jaygoo.widget): a horizontal bar over 0..100 with two thumbs
 * that the user drags to pick a range; the part between them is highlighted and each thumb can
 * show a text above it. The listener (b_2) hears range changes and thumb take/let-go.
 */
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {

    /**
     * The range is fixed at 0..100 here; the library takes its minimum and maximum from XML
     * attributes or setRange, and can also snap to steps, which this stub never does.
     */
    private static final float MIN = 0;
    private static final float MAX = 100;

    private final SeekBar leftSeekBar = new SeekBar(this, MIN);
    private final SeekBar rightSeekBar = new SeekBar(this, MAX);
    private b_2 listener;
    private SeekBar touching;

    private final float density;
    private final float thumbRadius;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    /**
     * attrs only reaches the View superclass: every colour, size and text setting below is fixed,
     * whereas the library reads them from its own styled XML attributes.
     */
    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        trackPaint.setColor(0xffdddddd);
        trackPaint.setStrokeWidth(2 * density);
        rangePaint.setColor(0xffffde44);
        rangePaint.setStrokeWidth(2 * density);
        thumbPaint.setColor(0xffffffff);
        thumbStrokePaint.setColor(0xffcccccc);
        thumbStrokePaint.setStyle(Paint.Style.STROKE);
        thumbStrokePaint.setStrokeWidth(density);
        textPaint.setColor(0xff999999);
        textPaint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnRangeChangedListener(b_2 listener) {
        this.listener = listener;
    }

    public SeekBar getLeftSeekBar() {
        return leftSeekBar;
    }

    public SeekBar getRightSeekBar() {
        return rightSeekBar;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) (2 * thumbRadius + textPaint.getTextSize() + 8 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float xOf(float value) {
        return trackLeft() + (trackRight() - trackLeft()) * (value - MIN) / (MAX - MIN);
    }

    private float valueOf(float x) {
        float span = trackRight() - trackLeft();
        if (span <= 0) {
            return MIN;
        }
        float value = MIN + (x - trackLeft()) / span * (MAX - MIN);
        return Math.max(MIN, Math.min(MAX, value));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() - getPaddingBottom() - thumbRadius - density;
        float leftX = xOf(leftSeekBar.value);
        float rightX = xOf(rightSeekBar.value);
        canvas.drawLine(trackLeft(), cy, trackRight(), cy, trackPaint);
        canvas.drawLine(leftX, cy, rightX, cy, rangePaint);
        for (SeekBar bar : new SeekBar[]{leftSeekBar, rightSeekBar}) {
            float x = xOf(bar.value);
            canvas.drawCircle(x, cy, thumbRadius, thumbPaint);
            canvas.drawCircle(x, cy, thumbRadius, thumbStrokePaint);
            if (!bar.indicatorText.isEmpty()) {
                canvas.drawText(bar.indicatorText, x, cy - thumbRadius - 4 * density, textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float leftX = xOf(leftSeekBar.value);
                float rightX = xOf(rightSeekBar.value);
                if (leftSeekBar.value == rightSeekBar.value) {
                    // both thumbs on one spot: the one that can move towards the touch is taken
                    touching = x < leftX ? leftSeekBar : rightSeekBar;
                } else {
                    touching = Math.abs(x - leftX) <= Math.abs(x - rightX) ? leftSeekBar : rightSeekBar;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.a(this, touching == leftSeekBar);
                }
                moveTouching(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touching != null) {
                    moveTouching(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touching != null) {
                    moveTouching(x);
                    boolean isLeft = touching == leftSeekBar;
                    touching = null;
                    if (listener != null) {
                        listener.b(this, isLeft);
                    }
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveTouching(float x) {
        float value = valueOf(x);
        if (touching == leftSeekBar) {
            value = Math.min(value, rightSeekBar.value);
        } else {
            value = Math.max(value, leftSeekBar.value);
        }
        if (value != touching.value) {
            touching.value = value;
            if (listener != null) {
                listener.a(this, leftSeekBar.value, rightSeekBar.value, true);
            }
            invalidate();
        }
    }
}
