/*
 * Runs a tabbed template browser in which a MagicIndicator tab strip and a QMUIViewPager are both
 * driven by subItems. A sticky CategoryRecommendResponse fills subItems and addedIds. initView
 * builds the navigator, and 50 ms later it creates the pager adapter and selects the tab whose id
 * came in the arguments. A CategorySubItem event selects the matching tab, or inserts a new tab at
 * index 1 and selects it. Page changes resize titles through titleViews and selectedPosition, and
 * scroll-state changes post start or stop animation strings on EventBus.
 */
package com.ut.client.ui.fragment.templet;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.ut.client.R;
import com.ut.client.model.response.CategoryRecommendResponse;
import com.ut.client.model.response.CategorySubItem;
import com.ut.client.ui.adapter.CategoryTabAdapter;
import com.ut.client.ui.fragment.base.BaseFragment;
import com.ut.client.utils.Logger;
import com.ut.client.utils.RuntimeTypeMarker;
import com.ut.client.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@RuntimeTypeMarker
public class AllTempletsFragment extends BaseFragment {
    @BindView(R.id.titleTv)
    TextView titleTv;
    @BindView(R.id.rightTv)
    TextView rightTv;
    @BindView(R.id.leftIcon)
    TextView leftIcon;

    @BindView(R.id.searchRightLin)
    LinearLayout searchRightLin;

    @BindView(R.id.magicIndicator)
    MagicIndicator magicIndicator;
    @BindView(R.id.mViewPager)
    QMUIViewPager mViewPager;

    private CommonNavigator commonNavigator;
    private CommonNavigatorAdapter navigatorAdapter;
    private CategoryTabAdapter pagerAdapter;
    /**
     * Static, so every instance shares it. initView resets it to 0, onPageSelected updates it, and
     * getTitleView reads it to decide which title is 16sp.
     */
    public static int selectedPosition;

    private int currentIndex;
    private FragmentTransaction transaction;
    /**
     * Each key and its value are the same id as a decimal string, and only the presence of a key
     * is checked. For example id 42 is stored as "42" -> "42".
     */
    private HashMap<String, String> addedIds = new HashMap<>();
    private ArrayList<CategorySubItem> subItems = new ArrayList<>();
    /**
     * Holds title views in the order the navigator asked for them; onPageSelected reads them by
     * tab position. The list must be cleared before every rebuild, or positions stop matching
     * tabs.
     */
    private ArrayList<ColorTransitionPagerTitleView> titleViews = new ArrayList<>();

    public static AllTempletsFragment newInstance() {
        return new AllTempletsFragment();
    }

    @Override
    protected void onRefreshData() {
        // No data is reloaded. The only work is a call to isDestroyedOrFinishRefresh one second
        // later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isDestroyedOrFinishRefresh();
            }
        }, 1000);
    }

    @Override
    public void initView() {
        applyTitleBarPaddingDefault();
        showRightDrawable(leftIcon, R.mipmap.icon_back_gray);
        titleTv.setText("全部模板");
        selectedPosition = 0;
        titleViews.clear();
        searchRightLin.setVisibility(View.GONE);
        commonNavigator = new CommonNavigator(activity);
        initNavigator();
        mViewPager.setSwipeable(true);
        // The limit is the tab count at this moment, and tabs inserted later do not raise it. If
        // no categories have arrived yet the count is 0, and ViewPager raises that to its minimum
        // of 1.
        mViewPager.setOffscreenPageLimit(subItems.size());
        commonNavigator.setAdapter(navigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);

        // Forwards the pager's scroll and selection to the indicator, so the tab highlight follows
        // swipes.
        ViewPagerHelper.bind(magicIndicator, mViewPager);

        // Creating the adapter and selecting a tab are delayed 50 ms. selectRequestedTab must run
        // after initViewPager because it calls setCurrentItem, which needs an adapter.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initViewPager();

                selectRequestedTab();
            }
        }, 50);
    }

    /**
     * Reads the id argument, which getLong returns as 0 when absent. If addedIds holds that id,
     * the method finds its position in subItems and selects that page; otherwise the current tab
     * stays selected. For example id 42 at position 3 leads to setCurrentItem(3).
     */
    private void selectRequestedTab() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            long id = bundle.getLong("id");
            String existed = addedIds.get(id + "");
            if (existed != null) {
                int i = 0;
                for (CategorySubItem item : subItems) {
                    if (item.getId() - id == 0) {
                        mViewPager.setCurrentItem(i);
                        return;
                    }
                    i++;
                }
            }
        }
    }

    private void initViewPager() {
        // The adapter is built from subItems as they are now. Later inserts reach it only through
        // insertItem in onMessageEvent.
        pagerAdapter = new CategoryTabAdapter(activity.getSupportFragmentManager(), subItems);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The old title shrinks to 14sp before selectedPosition moves, and then the new
                // one grows to 16sp. This needs one title view per tab in titleViews, stored in
                // position order.
                titleViews.get(selectedPosition).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                selectedPosition = position;
                titleViews.get(selectedPosition).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Logger.logError("");
                // Animations restart only when scrolling has stopped. Dragging and settling both
                // post the stop string.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    EventBus.getDefault().post("START_TEMPLETS_ANI");
                } else {
                    EventBus.getDefault().post("STOP_TEMPLETS_ANI");
                }
            }
        });
    }

    /**
     * Sticky, so a response posted before this fragment registered is still delivered. It only
     * changes subItems and addedIds and does not rebuild the navigator or the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(CategoryRecommendResponse event) {
        Logger.logError("onMessageEvent CategoryRecommendResponse");
        subItems.clear();
        subItems.addAll(event.getData());

        for (CategorySubItem item : subItems) {
            // addedIds is not cleared first, so ids from earlier responses or from inserted tabs
            // stay marked as present.
            addedIds.put(item.getId() + "", item.getId() + "");
        }
    }

    /**
     * Handles a category picked on another screen. An id already in addedIds selects the existing
     * tab; any other id gets a new tab that is then selected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CategorySubItem item) {
        if (item == null) return;

        if (addedIds.get(item.getId() + "") != null) {
            int i = 0;
            for (CategorySubItem sub : subItems) {
                if (sub.getId() - item.getId() == 0) {
                    mViewPager.setCurrentItem(i);
                    return;
                }
                i++;
            }
            // If an id is in addedIds but not in subItems, no page is selected.
            return;
        }

        addedIds.put(item.getId() + "", item.getId() + "");

        // The new tab goes at index 1, or at 0 while no category list has arrived (or it was
        // empty), where add(1, …) would throw IndexOutOfBoundsException.
        int at = Math.min(1, subItems.size());
        BaseFragment fragment = TempletListFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putLong("id", item.getId());
        bundle.putInt("index", at);
        bundle.putString("name", item.getName());
        fragment.setArguments(bundle);
        // subItems, the navigator and the pager adapter are all changed at that index so they
        // stay in step.
        subItems.add(at, item);

        // Called only after subItems already contains the new item. The rebuild makes new title views.
        titleViews.clear();
        navigatorAdapter.b();
        pagerAdapter.insertItem(at, item);
        mViewPager.setCurrentItem(at);
    }

    @OnClick({R.id.leftIcon, R.id.searchRightLin})
    void OnClick(View view) {
        switch (view.getId()) {
            case R.id.leftIcon:
                activity.finish();
                break;
            default:
                break;
        }
    }

    /**
     * getCount and getTitleView read subItems when they are called, so rebuilding the navigator
     * after subItems changes shows the new tabs.
     */
    private void initNavigator() {
        navigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return subItems == null ? 0 : subItems.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.txt_999999));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.txt_ffde44));
                // Guards against a position past the end of the list; such a title is left without
                // text.
                if (index < subItems.size()) {
                    simplePagerTitleView.setText(StringUtils.nullToEmpty(subItems.get(index).getName()));
                }

                // The selected tab's title is the larger one from the start (no page change enlarges tab 0).
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, index == selectedPosition ? 16 : 14);

                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // index is fixed when the view is created, so this page jump stays correct
                        // only until the tabs are rebuilt.
                        mViewPager.setCurrentItem(index);
                    }
                });

                // Views are appended as they are created, so titleViews follows the order in which
                // the navigator asks for titles.
                titleViews.add(simplePagerTitleView);

                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the width set below, 20dp, instead of the title's
                // width. The line is 2dp high with 1dp rounded corners.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 2));
                indicator.setLineWidth(UIUtil.dip2px(context, 20));
                indicator.setRoundRadius(UIUtil.dip2px(context, 1));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(getResources().getColor(R.color.txt_ffde44));
                return indicator;
            }
        };
    }

    @Override
    public void onDestroyView() {
        // The pager's child views are removed before the base class tears down the view.
        mViewPager.removeAllViews();
        super.onDestroyView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_alltemplets;
    }
}
