/*
 * Stand-in for QMUI Android (com.qmuiteam.qmui), its tip dialog under the name the callers use
 * (f_2): a small dialog without title that shows a given layout on a dark rounded panel in the
 * middle of the screen. Built with f_2.b_2 (the custom-content builder): a(layoutRes) then a().
 */
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ut.client.R;

public class f_2 extends Dialog {

    public f_2(Context context) {
        super(context, R.style.stub_TipDialog);
    }

    public static class b_2 {
        private final Context context;
        private int contentLayoutId;

        public b_2(Context context) {
            this.context = context;
        }

        /** The layout shown in the dialog. */
        public b_2 a(int layoutResId) {
            this.contentLayoutId = layoutResId;
            return this;
        }

        /** Builds the dialog. */
        public f_2 a() {
            f_2 dialog = new f_2(context);
            float density = context.getResources().getDisplayMetrics().density;
            FrameLayout panel = new FrameLayout(context);
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xc0000000);
            background.setCornerRadius(12 * density);
            panel.setBackground(background);
            int padding = (int) (16 * density);
            panel.setPadding(padding, padding, padding, padding);
            if (contentLayoutId != 0) {
                View content = LayoutInflater.from(context).inflate(contentLayoutId, panel, false);
                panel.addView(content);
            }
            dialog.setContentView(panel);
            return dialog;
        }
    }
}
