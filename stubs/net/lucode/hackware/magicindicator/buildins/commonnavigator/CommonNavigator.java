/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): a horizontally scrolling row of
 * the adapter's title views with the adapter's indicator drawn over it. Page events colour the
 * titles, move the indicator and keep the current title in view.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

public class CommonNavigator extends FrameLayout {

    private CommonNavigatorAdapter adapter;
    private HorizontalScrollView scrollView;
    private LinearLayout titleContainer;
    private IPagerIndicator indicator;
    private final List<Rect> titleBounds = new ArrayList<>();

    private int position;
    private float positionOffset;
    private int positionOffsetPixels;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            build();
        }
    };

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        if (this.adapter == adapter) {
            return;
        }
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        build();
    }

    private void build() {
        removeAllViews();
        titleBounds.clear();
        indicator = null;
        if (adapter == null) {
            return;
        }
        scrollView = new HorizontalScrollView(getContext());
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        FrameLayout content = new FrameLayout(getContext());
        titleContainer = new LinearLayout(getContext());
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = adapter.getTitleView(getContext(), i);
            if (title instanceof View) {
                titleContainer.addView((View) title, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        content.addView(titleContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicator = adapter.getIndicator(getContext());
        if (indicator instanceof View) {
            content.addView((View) indicator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        scrollView.addView(content, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (position >= count) {
            position = Math.max(0, count - 1);
            positionOffset = 0;
            positionOffsetPixels = 0;
        }
        applyTitles();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (titleContainer == null) {
            return;
        }
        titleBounds.clear();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View child = titleContainer.getChildAt(i);
            titleBounds.add(new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom()));
        }
        if (indicator != null) {
            indicator.onPositionDataProvide(titleBounds);
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        scrollToCurrent();
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.positionOffset = positionOffset;
        this.positionOffsetPixels = positionOffsetPixels;
        applyTitles();
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        scrollToCurrent();
    }

    public void onPageSelected(int position) {
        this.position = position;
        this.positionOffset = 0;
        this.positionOffsetPixels = 0;
        applyTitles();
        if (indicator != null) {
            indicator.onPageScrolled(position, 0, 0);
        }
        scrollToCurrent();
    }

    /**
     * This is empty in this stub. The library's CommonNavigator passes the scroll state on to its
     * helper and its indicator, and uses it to tell titles when they become selected or
     * deselected.
     */
    public void onPageScrollStateChanged(int state) {
    }

    /** The page going out fades from selected, the page coming in fades to selected, the rest are normal. */
    private void applyTitles() {
        // The library tells each title the scroll direction and also calls onSelected and
        // onDeselected. This stub only calls onEnter and onLeave, and it repeats the call for
        // every title on each event instead of skipping titles that have already fully left.
        if (titleContainer == null) {
            return;
        }
        int count = titleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = (IPagerTitleView) titleContainer.getChildAt(i);
            if (i == position) {
                title.onLeave(i, count, positionOffset);
            } else if (i == position + 1) {
                title.onEnter(i, count, positionOffset);
            } else {
                title.onLeave(i, count, 1f);
            }
        }
    }

    /** Scrolls the row so that the current title (between two pages: the blend of both) is centred. */
    private void scrollToCurrent() {
        // This stub always centres the title with an immediate scrollTo. The library's scroll
        // pivot and smooth-scroll settings are not here.
        if (scrollView == null || titleBounds.isEmpty()) {
            return;
        }
        Rect current = titleBounds.get(Math.min(position, titleBounds.size() - 1));
        Rect next = titleBounds.get(Math.min(position + 1, titleBounds.size() - 1));
        float centerX = current.centerX() + (next.centerX() - current.centerX()) * positionOffset;
        scrollView.scrollTo((int) (centerX - getWidth() / 2f), 0);
    }
}
