/*
 * Stand-in for QMUI Android (com.qmuiteam.qmui), its drawable helper under the name the callers
 * use (com.qmuiteam.qmui.a.g): a(View) draws a laid-out view into a new bitmap of its size; a view
 * without size gives null.
 */
package com.qmuiteam.qmui.a;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class g {

    public static Bitmap a(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        return bitmap;
    }
}
