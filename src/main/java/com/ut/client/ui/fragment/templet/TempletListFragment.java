/*
 * Shows one template category as a two-column staggered grid, fed through BaseListFragment's
 * refresh and load-more flow. The arguments give the tab index, category id and name. Id -1001
 * sends one unpaged recommended request, and any other id sends paged category requests. Tapping a
 * cell opens TempletDetailActivity with the tapped item. The adapter's autoplay follows whether
 * index equals AllTempletsFragment.selectedPosition: it is set once in initView, then switched by
 * string events on the EventBus.
 */
package com.ut.client.ui.fragment.templet;

import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ut.client.R;
import com.ut.client.model.response.TempletListResponse;
import com.ut.client.ui.activity.templet.TempletDetailActivity;
import com.ut.client.ui.adapter.TempletListAdapter;
import com.ut.client.ui.fragment.base.BaseListFragment;
import com.ut.client.utils.ActivityLauncher;
import com.ut.client.utils.RuntimeTypeMarker;
import com.ut.client.utils.ScreenUtils;
import com.ut.client.utils.StringUtils;
import com.ut.client.utils.http.ApiRequest;
import com.ut.client.utils.http.ApiRequests;
import com.ut.client.utils.toast.ToastUtils;

import java.io.Serializable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@RuntimeTypeMarker
public class TempletListFragment extends BaseListFragment {

    /**
     * Creates the fragment with no arguments, so initView leaves index, categoryId and
     * categoryName at 0, 0 and null unless arguments are set before the view is built.
     */
    public static TempletListFragment newInstance() {
        return new TempletListFragment();
    }

    private TempletListAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;

    /**
     * Tab position, compared with AllTempletsFragment.selectedPosition to decide whether this grid
     * autoplays.
     */
    private int index;
    /**
     * -1001 selects the recommended request in loadData, and any other value is sent as the
     * category to page through.
     */
    private long categoryId;
    private String categoryName;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_templetlist;
    }

    @Override
    public void initView() {

        applyTitleBarPaddingDefault();

        // Set before any load because the category branch compares each page's size with it to
        // decide hasMore.
        pageSize = 10;

        Bundle bundle = getArguments();

        if (bundle != null){
            index = bundle.getInt("index");
            categoryId = bundle.getLong("id");
            categoryName = bundle.getString("name");
        }

        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);

        // Each cell is sized to half the screen width to fill one of the two grid columns.
        adapter = new TempletListAdapter(ScreenUtils.getScreenWidth() / 2);

        adapter.setTitleHighlight(true);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                Bundle extras = new Bundle();
                // The outer adapter field is named explicitly because the listener's own adapter
                // parameter shadows it. The item must implement Serializable or this cast throws
                // ClassCastException.
                extras.putSerializable("data", (Serializable) TempletListFragment.this.adapter.getItem(position));
                ActivityLauncher.startActivityWithBundle(activity, TempletDetailActivity.class, extras);

            }
        });

        setLoadMoreListener(adapter);

        addHorizontalDivider(0);

        recyclerView.setAdapter(adapter);

        // Only the tab selected in AllTempletsFragment starts animating, and the other tabs wait
        // for a START_TEMPLETS_ANI event.
        if(index == AllTempletsFragment.selectedPosition){

            adapter.setAutoPlay(true);

        }else{

            adapter.setAutoPlay(false);

        }

    }

    @Override
    public void onLazyLoad() {

        // The loading view stays as the empty view until a response replaces it with the default
        // empty view or fills the list.
        adapter.setEmptyView(createLoadingDialogView());
        onRefreshData();

    }

    @Override
    protected void loadData(final boolean loadMore) {
        super.loadData(loadMore);

        // -1001 marks the recommended list, which is fetched without paging
        if(categoryId == -1001L){

            ApiRequests.fetchRecommendTemplets(activity, TempletListResponse.class, new ApiRequest.ResultCallback() {
                @Override
                public com.d.a.j.c_2 prepareRequest(com.d.a.j.c_2 params) {
                    return params;
                }

                @Override
                public void onSuccess(Object data) {

                    // Called before any data is added to the adapter, and dismissLoading follows
                    // at once on this branch.
                    prepareLoadData(adapter);
                    dismissLoading();

                    TempletListResponse response = (TempletListResponse) data;

                    if (response != null) {

                        if (response.getData() != null && response.getData().size() > 0) {

                            // The recommended list comes whole, not paged: there is never more to load.
                            hasMore = false;

                            adapter.addData(response.getData());

                        } else {

                            hasMore = false;

                        }

                        // Checks the adapter's accumulated data rather than this response, so the
                        // empty view appears only when nothing at all is shown.
                        if (adapter.getData().size() == 0) {

                            adapter.setEmptyView(createDefaultEmptyView());

                        }

                    }

                    // This branch reports success through onLoadSuccess, while the category branch
                    // uses onDataLoaded.
                    onLoadSuccess(adapter);

                }

                @Override
                public void onError(int code, String msg, Object data) {

                    dismissLoading();

                    ToastUtils.showShort(activity, msg);

                    onLoadFailed(adapter);

                }
            });

        }else{

            ApiRequests.fetchCategoryTemplets(activity, categoryId, TempletListResponse.class, new ApiRequest.ResultCallback() {
                @Override
                public com.d.a.j.c_2 prepareRequest(com.d.a.j.c_2 params) {

                    // Page and page size go with every category request, so each load-more call
                    // asks for the next slice of pageSize items.
                    params.a("page", page, new boolean[0]);
                    params.a("size", pageSize, new boolean[0]);

                    return params;
                }

                @Override
                public void onSuccess(Object data) {

                    prepareLoadData(adapter);

                    TempletListResponse response = (TempletListResponse) data;

                    if (response != null) {

                        if (response.getData() != null && response.getData().size() > 0) {

                            // A short page means the end was reached: with pageSize 10, 7 items
                            // set hasMore false and 10 items set it true.
                            if (response.getData().size() < pageSize) {

                                hasMore = false;

                            } else {

                                hasMore = true;

                            }

                            adapter.addData(response.getData());

                        } else {

                            hasMore = false;

                        }

                        if (adapter.getData().size() == 0) {

                            adapter.setEmptyView(createDefaultEmptyView());

                        }

                    }

                    // Reports the page to the base list handling, with false as the second
                    // argument.
                    onDataLoaded(adapter, false);

                    // Checked again after onDataLoaded so that an empty category shows the default
                    // empty view with its own name as the text.
                    if(adapter.getData().size() == 0){

                        adapter.setEmptyView(createDefaultEmptyView());
                        emptyInfoTv.setText(categoryName);

                    }

                }

                @Override
                public void onError(int code, String msg, Object data) {

                    dismissLoading();

                    ToastUtils.showShort(activity, msg);

                    onLoadFailed(adapter);

                }
            });
        }

    }

    /**
     * Delivered on the main thread because the handler changes adapter state that drives the
     * visible list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String action) {

        if (!StringUtils.isEmpty(action)) {

            // START only affects the tab whose index matches the selected position. The index is
            // read from the arguments here rather than from the field set in initView.
            if (action.equals("START_TEMPLETS_ANI")) {

                // The index argument, as CategoryTabAdapter keeps it when a tab is inserted before this one.
                if(getArguments().getInt("index") == AllTempletsFragment.selectedPosition){

                    if(!adapter.isAutoPlay()){

                        adapter.setAutoPlay(true);

                    }

                }

            } else if (action.equals("STOP_TEMPLETS_ANI")) {

                // STOP applies to every instance whatever its index, so any grid still animating
                // stops.
                if (adapter.isAutoPlay()) {

                    adapter.setAutoPlay(false);

                }

            }

        }

    }


}
