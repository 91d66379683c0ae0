/*
 * Stand-in for MNProgressHUD (com.maning.mndialoglibrary): a progress dialog with a ring (style 1)
 * or a bar (style 0) and a message under it, on a rounded panel. a(progress, message, animate)
 * shows it (if not shown) and updates it; b() dismisses it. Built with
 * MProgressBarDialog.Builder, whose setters keep the names the callers use:
 * h(style), a(window colour), b(panel colour), b(panel corner radius dp), d(text colour),
 * e(progress background colour), f(progress colour), i(ring width dp), j(ring background width dp),
 * g(panel border width dp), k(bar corner radius dp), a() builds.
 */
package com.maning.mndialoglibrary;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ut.client.R;

public class MProgressBarDialog {

    private final Builder builder;
    private final Dialog dialog;
    private final ProgressView progressView;
    private final TextView messageView;
    private ValueAnimator animator;

    private MProgressBarDialog(Builder builder) {
        this.builder = builder;
        Context context = builder.context;
        float density = context.getResources().getDisplayMetrics().density;

        dialog = new Dialog(context, R.style.stub_TipDialog);
        dialog.setCanceledOnTouchOutside(false);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        int padding = (int) (16 * density);
        panel.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(builder.panelColor);
        background.setCornerRadius(builder.cornerRadius * density);
        if (builder.strokeWidth > 0) {
            background.setStroke((int) (builder.strokeWidth * density), builder.textColor);
        }
        panel.setBackground(background);

        progressView = new ProgressView(context, density);
        int width = builder.style == STYLE_CIRCLE ? (int) (60 * density) : (int) (200 * density);
        int height = builder.style == STYLE_CIRCLE ? (int) (60 * density) : (int) (8 * density);
        panel.addView(progressView, new LinearLayout.LayoutParams(width, height));

        messageView = new TextView(context);
        messageView.setTextColor(builder.textColor);
        messageView.setTextSize(14);
        messageView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = (int) (10 * density);
        panel.addView(messageView, textParams);

        dialog.setContentView(panel);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(builder.windowColor));
        }
    }

    /** Shows the dialog if needed, with the progress (0..100) and the message. */
    public void a(int progress, String message, boolean animate) {
        Context context = builder.context;
        if (!dialog.isShowing() && !(context instanceof Activity && ((Activity) context).isFinishing())) {
            dialog.show();
        }
        messageView.setText(message);
        int target = Math.max(0, Math.min(100, progress));
        if (animator != null) {
            animator.cancel();
        }
        if (animate) {
            animator = ValueAnimator.ofFloat(progressView.progress, target);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progressView.setProgress((Float) animation.getAnimatedValue());
                }
            });
            animator.start();
        } else {
            progressView.setProgress(target);
        }
    }

    /** Dismisses the dialog. */
    public void b() {
        if (animator != null) {
            animator.cancel();
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    static final int STYLE_HORIZONTAL = 0;
    static final int STYLE_CIRCLE = 1;

    private class ProgressView extends View {
        private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();
        private final float density;
        float progress;

        ProgressView(Context context, float density) {
            super(context);
            this.density = density;
            backgroundPaint.setColor(builder.progressBackgroundColor);
            progressPaint.setColor(builder.progressColor);
            if (builder.style == STYLE_CIRCLE) {
                backgroundPaint.setStyle(Paint.Style.STROKE);
                backgroundPaint.setStrokeWidth(builder.circleBackgroundWidth * density);
                progressPaint.setStyle(Paint.Style.STROKE);
                progressPaint.setStrokeWidth(builder.circleWidth * density);
                progressPaint.setStrokeCap(Paint.Cap.ROUND);
            }
        }

        void setProgress(float progress) {
            this.progress = progress;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (builder.style == STYLE_CIRCLE) {
                float inset = Math.max(builder.circleWidth, builder.circleBackgroundWidth) * density / 2;
                rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
                canvas.drawOval(rect, backgroundPaint);
                canvas.drawArc(rect, -90, 360f * progress / 100f, false, progressPaint);
            } else {
                float radius = builder.barCornerRadius * density;
                rect.set(0, 0, getWidth(), getHeight());
                canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
                rect.right = getWidth() * progress / 100f;
                canvas.drawRoundRect(rect, radius, radius, progressPaint);
            }
        }
    }

    public static class Builder {
        private final Context context;
        private int style = STYLE_HORIZONTAL;
        private int windowColor = 0x00000000;
        private int panelColor = 0xb0000000;
        private float cornerRadius = 6;
        private int textColor = 0xffffffff;
        private int progressBackgroundColor = 0xff666666;
        private int progressColor = 0xffffffff;
        private int circleWidth = 3;
        private int circleBackgroundWidth = 3;
        private int strokeWidth;
        private int barCornerRadius;

        public Builder(Context context) {
            this.context = context;
        }

        /** Style: 0 bar, 1 ring. */
        public Builder h(int style) {
            this.style = style;
            return this;
        }

        /** Colour of the window around the panel. */
        public Builder a(int windowColor) {
            this.windowColor = windowColor;
            return this;
        }

        /** Colour of the panel. */
        public Builder b(int panelColor) {
            this.panelColor = panelColor;
            return this;
        }

        /** Corner radius of the panel, dp. */
        public Builder b(float cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        /** Colour of the message (and of the panel border). */
        public Builder d(int textColor) {
            this.textColor = textColor;
            return this;
        }

        /** Colour of the part of the ring or bar not yet done. */
        public Builder e(int progressBackgroundColor) {
            this.progressBackgroundColor = progressBackgroundColor;
            return this;
        }

        /** Colour of the done part. */
        public Builder f(int progressColor) {
            this.progressColor = progressColor;
            return this;
        }

        /** Width of the ring's done part, dp. */
        public Builder i(int circleWidth) {
            this.circleWidth = circleWidth;
            return this;
        }

        /** Width of the ring's background, dp. */
        public Builder j(int circleBackgroundWidth) {
            this.circleBackgroundWidth = circleBackgroundWidth;
            return this;
        }

        /** Width of the panel border, dp (0: none). */
        public Builder g(int strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        /** Corner radius of the bar, dp. */
        public Builder k(int barCornerRadius) {
            this.barCornerRadius = barCornerRadius;
            return this;
        }

        public MProgressBarDialog a() {
            return new MProgressBarDialog(this);
        }
    }
}
