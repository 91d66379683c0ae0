/*
 * Fills a path outside a rounded rectangle the size of the view, using the inverse-winding fill
 * type, so the cover colour paints only the corners. The radii and colour are read on every
 * onDraw, and each setter invalidates, so a change shows on the next frame.
 */
package com.ut.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * Paints the cover colour outside a rounded rectangle filling the view, so the view below seems
 * to have rounded corners. Radii are in px: left-top, right-top, left-bottom, right-bottom.
 */
public class CircularCoverView extends View {
    private int coverColor = 0xFFFFFFFF;
    private int leftTop;
    private int rightTop;
    private int leftBottom;
    private int rightBottom;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public CircularCoverView(Context context) {
        super(context);
    }

    public void setCoverColor(int coverColor) {
        this.coverColor = coverColor;
        invalidate();
    }

    public void setRadians(int leftTop, int rightTop, int leftBottom, int rightBottom) {
        this.leftTop = leftTop;
        this.rightTop = rightTop;
        this.leftBottom = leftBottom;
        this.rightBottom = rightBottom;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        rect.set(0, 0, getWidth(), getHeight());
        path.reset();
        // Path takes x and y radius pairs in the order top-left, top-right, bottom-right,
        // bottom-left, so the last two corners are swapped from setRadians' argument order.
        path.addRoundRect(rect, new float[]{leftTop, leftTop, rightTop, rightTop,
                rightBottom, rightBottom, leftBottom, leftBottom}, Path.Direction.CW);
        // Inverse winding fills what lies outside the rectangle; with every radius 0 that area is
        // off the view, so nothing shows.
        path.setFillType(Path.FillType.INVERSE_WINDING);
        paint.setColor(coverColor);
        canvas.drawPath(path, paint);
    }
}
