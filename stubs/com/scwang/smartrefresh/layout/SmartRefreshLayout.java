/*
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout): a pull-to-refresh container.
 * When its content cannot scroll further up, a downward drag pulls the content down under a text
 * header; released past the header height it stays open and reports onRefresh until
 * finishRefresh() closes it. setEnableOverScrollDrag lets the content be dragged (and spring back)
 * while refreshing is off; setEnableOverScrollBounce lets a fling that hits the top bounce.
 */
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.ut.client.R;

/**
 * A drag is taken over only when no visible content under the finger can scroll up. It moves the
 * content by half the finger distance, and on release it either starts a refresh held open at the
 * header height or springs back. Unlike the library, the stub has no footer or load-more and no
 * automatic refresh.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final float DRAG_RATE = 0.5f;

    private final TextView header;
    private final int headerHeight;
    private final int touchSlop;

    private boolean enableRefresh = true;
    private boolean enableOverScrollDrag = true;
    private boolean enableOverScrollBounce = true;
    private OnRefreshListener refreshListener;

    private boolean refreshing;
    private boolean dragging;
    private float downX;
    private float downY;
    private float spinner;
    private ValueAnimator animator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        headerHeight = (int) (60 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The header here is a fixed TextView, whereas the library takes a pluggable header view
        // through setRefreshHeader.
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setTextSize(14);
        header.setTextColor(0xff999999);
        header.setText(R.string.stub_refresh_pull);
        header.setVisibility(INVISIBLE);
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
        applySpinner();
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        this.enableRefresh = enabled;
        return this;
    }

    public RefreshLayout setEnableOverScrollDrag(boolean enabled) {
        this.enableOverScrollDrag = enabled;
        return this;
    }

    public RefreshLayout setEnableOverScrollBounce(boolean enabled) {
        this.enableOverScrollBounce = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (refreshing) {
            refreshing = false;
            header.setText(R.string.stub_refresh_pull);
            animateSpinner(0);
        }
        return this;
    }

    private boolean canPull() {
        return isEnabled() && !refreshing && (enableRefresh || enableOverScrollDrag);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (canPull() && dy > touchSlop && dy > Math.abs(ev.getX() - downX)
                        && !contentCanScrollUp(ev.getX(), ev.getY())) {
                    dragging = true;
                    downY = ev.getY();
                    if (animator != null) {
                        animator.cancel();
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return false;
                }
                spinner = Math.max(0, (ev.getY() - downY) * DRAG_RATE);
                if (enableRefresh) {
                    header.setText(spinner >= headerHeight ? R.string.stub_refresh_release : R.string.stub_refresh_pull);
                }
                applySpinner();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                if (enableRefresh && spinner >= headerHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    startRefresh();
                } else {
                    animateSpinner(0);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startRefresh() {
        refreshing = true;
        header.setText(R.string.stub_refresh_refreshing);
        animateSpinner(headerHeight);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return enableOverScrollBounce && (nestedScrollAxes & SCROLL_AXIS_VERTICAL) != 0;
    }

    /** A scroll of the content that runs past its top bounces the content a little when allowed. */
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        if (enableOverScrollBounce && !refreshing && !dragging && dyUnconsumed < 0 && spinner == 0) {
            spinner = Math.min(headerHeight / 3f, -dyUnconsumed * DRAG_RATE);
            applySpinner();
            animateSpinner(0);
        }
    }

    private void animateSpinner(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(spinner, target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                spinner = (Float) animation.getAnimatedValue();
                applySpinner();
            }
        });
        animator.start();
    }

    /** Moves the content down by the pulled distance and shows the header in the gap. */
    private void applySpinner() {
        header.setVisibility(spinner > 0 && enableRefresh ? VISIBLE : INVISIBLE);
        header.setTranslationY(spinner - headerHeight);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header) {
                child.setTranslationY(spinner);
            }
        }
    }

    private boolean contentCanScrollUp(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != header && child.getVisibility() == VISIBLE && canScrollUpAt(child, x, y)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the view, or a descendant under the point (in the view's parent coordinates), can scroll up. */
    private static boolean canScrollUpAt(View view, float x, float y) {
        if (x < view.getLeft() || x >= view.getRight() || y < view.getTop() || y >= view.getBottom()) {
            return false;
        }
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            float localX = x - view.getLeft() + view.getScrollX();
            float localY = y - view.getTop() + view.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && canScrollUpAt(child, localX, localY)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child != header && header != null) {
            child.setTranslationY(spinner);
            // the header stays drawn above the content
            header.bringToFront();
        }
    }
}
