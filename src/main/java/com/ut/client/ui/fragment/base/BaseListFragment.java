/*
 * Paged RecyclerView fragment built on BaseFragment that keeps list state and drives a
 * BaseQuickAdapter. The page number starts at FIRST_PAGE: pull-to-refresh resets it and calls
 * loadData(true), and load-more increments it and calls loadData(false). Subclasses fetch data in
 * loadData, call prepareLoadData before adding results, then call onLoadSuccess or onDataLoaded,
 * or onLoadFailed on error. The hasMore field, which subclasses set, decides whether load-more
 * stays enabled. Helpers build empty, error and loading views sized to the screen height minus a
 * fixed reserve.
 */
package com.ut.client.ui.fragment.base;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ut.client.R;
import com.ut.client.utils.ScreenUtils;
import com.ut.client.widget.DividerItemDecoration;

public abstract class BaseListFragment extends BaseFragment{
    protected static final int FIRST_PAGE = 1;
    @BindView(R.id.recyclerView)
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected View bottomLineView;

    protected boolean loadingMore = false;
    //标记是否点击刷新按钮
    protected boolean refreshing = false;
    /**
     * Current page; a failed load-more rolls it back by one in onLoadFailed.
     */
    protected int page = FIRST_PAGE;
    protected int pageSize = 10;
    protected boolean loadMoreEnabled = true;
    private ImageView loadMoreImg;
    /**
     * 150 dp kept free when sizing the empty, error and loading views.
     */
    private int reservedHeight = ScreenUtils.dpToPx(150);
    protected boolean hasMore = true;

    @Override
    protected void onRefreshData() {
        // The refreshing flag makes the next prepareLoadData clear the adapter and notify
        // onDataCleared.
        refreshing = true;
        page = FIRST_PAGE;
        loadData(true);
    }

    protected void onDataCleared() {

    }

    protected void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * 取得当前滑动偏移量
     * @return
     */
    public int getScrollOffset() {
        // Assumes every item is as tall as the first visible one. For example, position 3, with
        // items 200 px tall and a top at -50 px, gives 3*200+50 = 650.
        int curFirstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        View view = layoutManager.findViewByPosition(curFirstVisibleItem);
        return curFirstVisibleItem * view.getHeight() - view.getTop();
    }

    protected void addHorizontalDividerColor(float sizeDp, int colorId) {
        recyclerView.addItemDecoration(new DividerItemDecoration(
                activity, LinearLayoutManager.HORIZONTAL,ScreenUtils.dpToPx(sizeDp),getResources().getColor(colorId)));
    }

    protected void addVerticalDividerDp(int sizeDp) {
        recyclerView.addItemDecoration(new DividerItemDecoration(
                activity, LinearLayoutManager.VERTICAL,ScreenUtils.dpToPx(sizeDp),getResources().getColor(R.color.bg_eeeeee)));
    }

    protected void addVerticalDivider(float sizeDp) {
        recyclerView.addItemDecoration(new DividerItemDecoration(
                activity, LinearLayoutManager.VERTICAL,ScreenUtils.dpToPx(sizeDp),getResources().getColor(R.color.bg_eeeeee)));
    }

    protected void addVerticalDividerColor(float sizeDp, int colorId) {
        recyclerView.addItemDecoration(new DividerItemDecoration(
                activity, LinearLayoutManager.VERTICAL,ScreenUtils.dpToPx(sizeDp),getResources().getColor(colorId)));
    }

    protected void addHorizontalDivider(float sizeDp){
        recyclerView.addItemDecoration(new DividerItemDecoration(
                activity, LinearLayoutManager.HORIZONTAL,ScreenUtils.dpToPx(sizeDp),getResources().getColor(R.color.bg_eeeeee)));
    }

    protected void setLoadMoreListener(BaseQuickAdapter adapter) {
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before loading; onLoadFailed undoes this when the request
                // fails.
                page++;
                loadData(false);
            }
        }, recyclerView);
    }

    protected void updateLoadingState(boolean listNotShow, BaseQuickAdapter adapter) {
        // When true, load-more is disabled. Otherwise the refresh layout is disabled, and
        // onDataLoaded enables it again.
        if (listNotShow) {
            adapter.setEnableLoadMore(false);
        } else {
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    protected void prepareLoadData(BaseQuickAdapter adapter) {
        // Does nothing once the view is destroyed; otherwise it also stops the refresh animation.
        if (isDestroyedOrFinishRefresh()) return;
        if (loadMoreImg != null) loadMoreImg.setVisibility(View.GONE);
        if (refreshing) {
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
            onDataCleared();
            refreshing = false;
        }
        // Loading the first page always starts from an empty list, even without a refresh. Unlike
        // the branch above, this one does not notify the adapter.
        if (page == FIRST_PAGE) {
            adapter.getData().clear();
        }
    }

    protected void onLoadSuccess(BaseQuickAdapter adapter) {
        onDataLoaded(adapter, false);
    }

    /**
     * showBottomLine decides whether the bottom line footer appears once hasMore is false;
     * onLoadSuccess passes false.
     */
    protected void onDataLoaded(BaseQuickAdapter adapter, boolean showBottomLine) {
        // Results that arrive after the view is destroyed are dropped, and the loading dialog
        // stays as it was.
        if (viewDestroyed) return;
        dismissLoading();

        if (hasMore) {
            adapter.loadMoreComplete();
            adapter.setEnableLoadMore(true);
        } else {
            adapter.loadMoreEnd();
            adapter.setEnableLoadMore(false);
            // The previous bottom line is removed first, so repeated end-of-list loads do not add
            // it twice.
            if (bottomLineView != null) {
                adapter.removeFooterView(bottomLineView);
            }
            if (showBottomLine) {
                adapter.setFooterView(createBottomLine());
            }
        }
        mSwipeRefreshLayout.setEnabled(true);
    }

    protected View createBottomLine() {
        bottomLineView = LayoutInflater.from(activity).inflate(R.
                layout.layout_rv_bottomline, null);
        return bottomLineView;
    }

    protected void onLoadFailed(BaseQuickAdapter adapter) {
        isDestroyedOrFinishRefresh();
        // A failure on the first page replaces the list with the network error view. On a later
        // page the adapter shows its load-more failure and the page goes back one.
        if (page == FIRST_PAGE) {
            adapter.setEmptyView(createNetErrorView());
        } else {
            adapter.loadMoreFail();
            --page;
        }
    }

    protected View createDefaultEmptyView() {
        return createEmptyViewWithOffset(0);
    }

    protected View createEmptyViewWithOffset(int paddingTopDpAfterInit) {
        return createNoContentView(paddingTopDpAfterInit,false,false);
    }

    protected View createEmptyViewWithReset(boolean dark) {
        return createNoContentView(0,false,dark);
    }

    protected ImageView emptyInfoImg;
    protected TextView emptyInfoTv;

    protected View createNoContentView(int paddingTopDpAfterInit, boolean showReset, boolean dark) {
        View root = LayoutInflater.from(activity).inflate(R.
                layout.layout_app_nocontent, null);
        emptyInfoTv = (TextView) root.findViewById(R.id.emptyLinInfoTv);
        emptyInfoImg = (ImageView) root.findViewById(R.id.infoImg);
        if(dark){
            emptyInfoTv.setTextColor(getResources().getColor(R.color.white));
        }
        // Height is screen height minus 150 dp minus the extra offset. For example, an offset of
        // 50 dp takes 200 dp in total from the screen height.
        ViewGroup.LayoutParams params = new ViewGroup.
                LayoutParams(ScreenUtils.
                getScreenWidth(), ScreenUtils.getScreenHeight() - reservedHeight - ScreenUtils.dpToPx(paddingTopDpAfterInit));
        root.setLayoutParams(params);
        ImageView doReset = (ImageView) root.findViewById(R.id.doReset);
        doReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResetClicked();
            }
        });
        // The reset button is wired in every case but is only made visible here;
        // createDefaultEmptyView and the other helpers pass false.
        if (showReset) {
            doReset.setVisibility(View.VISIBLE);
        }
        return root;
    }

    protected void onResetClicked() {
    }

    protected View createNetErrorView() {
        View view = LayoutInflater.from(activity).inflate(R.
                layout.layout_app_neterror, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight() - reservedHeight);
        view.setLayoutParams(params);
        ((ImageView) view.findViewById(R.id.doRefresh)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry button runs the same path as pull-to-refresh, but without the 1000 ms
                // delay.
                onRefreshData();
            }
        });
        return view;
    }

    protected View createLoadingView() {
        View view = LayoutInflater.from(activity).inflate(R.
                layout.layout_app_loading, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight() - reservedHeight);
        view.setLayoutParams(params);
        return view;
    }

    protected View createLoadingDialogView() {
        View view = LayoutInflater.from(activity).inflate(R.
                layout.layout_app_loading_dialog, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight() - reservedHeight);
        view.setLayoutParams(params);
        return view;
    }

    protected void loadData(boolean initOrRefresh) {
    }


    public void resetPage() {
        page = FIRST_PAGE;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    @Override
    public int getLayoutId() {
        // The default layout must contain recyclerView, because that binding is required and fails
        // when the id is missing.
        return R.layout.fragment_home;
    }

    @Override
    public void initView() {

    }

    protected int calcPageCount(int total) {
        // Ceiling division by a fixed 10 rather than by pageSize: 25 gives 3, 20 gives 2 and 0
        // gives 0.
        return total % 10 == 0 ? total / 10 : total / 10 + 1;
    }

    protected boolean isScrolledToBottom() {
        if (recyclerView == null) return false;
        // Bottom is reached when the visible extent plus the scroll offset covers the whole scroll
        // range; a list shorter than the screen counts as scrolled to the bottom.
        if (recyclerView.computeVerticalScrollExtent() +
                recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange()) {
            //已经滑动到底部了
            return true;
        }
        return false;
    }

    protected void onEmptyAction() {

    }
}
