/*
 * Shows every template in a two-column staggered grid that pages through the server list, opens a
 * template's detail screen on tap and closes its activity from the back icon. initView builds the
 * list and starts a refresh. loadData, overridden from BaseListFragment, runs the fetch, and its
 * callback appends each page and sets hasMore from the page's size. The page, pageSize and hasMore
 * fields are inherited and shared with the base class. An event-bus string can trigger another
 * refresh.
 */
package com.ut.client.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@RuntimeTypeMarker
public class AllTempletListFragment extends BaseListFragment {

    public static AllTempletListFragment newInstance() {
        AllTempletListFragment fragment = new AllTempletListFragment();
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mytempletlist;
    }

    @BindView(R.id.titleTv)
    TextView titleTv;
    @BindView(R.id.leftIcon)
    TextView leftIcon;

    private TempletListAdapter adapter;
    private StaggeredGridLayoutManager gridLayoutManager;

    @Override
    public void initView() {
        // Ten rows per request; a reply with fewer than ten rows marks the last page.
        pageSize = 10;
        setupRecyclerView();
        titleTv.setText("全部作品");
        titleTv.setTextColor(getResources().getColor(R.color.txt_333333));
        // Each card gets half the screen width left after a 15dp gap: on a 1080px screen at
        // density 3 that is (1080 - 45) / 2 = 517 with integer division.
        gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new TempletListAdapter((ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(15)) / 2);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                Bundle bundle = new Bundle();
                // The clicked item is passed on as a Serializable under the key "data".
                bundle.putSerializable("data", adapter.getItem(position));
                ActivityLauncher.startActivityWithBundle(activity, TempletDetailActivity.class, bundle);
            }
        });
        setLoadMoreListener(adapter);
        addHorizontalDivider(0);
        recyclerView.setAdapter(adapter);
        adapter.setAutoPlay(true);
        // Until the first reply arrives the empty slot shows a loading view; onSuccess replaces it
        // when the list is still empty.
        adapter.setEmptyView(createLoadingDialogView());
        adapter.setTitleHighlight(true);
        // The first fetch starts only after the layout manager, adapter and listeners are all in
        // place.
        onRefreshData();
    }

    @OnClick({R.id.leftIcon})
    void OnClick(View view) {
        switch (view.getId()) {
            case R.id.leftIcon:
                activity.finish();
                break;
        }
    }


    @Override
    protected void loadData(boolean refresh) {
        // The base class's loadData runs before the request is sent, and the request then reads
        // page and pageSize as they stand.
        super.loadData(refresh);
        loadTemplets();
    }

    private void loadTemplets() {
        ApiRequests.fetchAllTemplets(activity, TempletListResponse.class, new ApiRequest.ResultCallback() {
            @Override
            public com.d.a.j.c_2 prepareRequest(com.d.a.j.c_2 postRequest) {
                postRequest.a("page", page);
                postRequest.a("size", pageSize);
                return postRequest;
            }

            @Override
            public void onSuccess(Object result) {
                // prepareLoadData gets the adapter before any new rows are added to it.
                prepareLoadData(adapter);
                TempletListResponse response = (TempletListResponse) result;
                if (response != null) {
                    if (response.getData() != null && response.getData().size() > 0) {
                        // With pageSize 10, a reply of 7 rows sets hasMore to false and a reply of
                        // exactly 10 leaves it true; if the next page then comes back empty, the
                        // else branch clears it.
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
                onDataLoaded(adapter, false);
                // This check runs after onDataLoaded, so an empty list ends on the reset empty
                // view. A null response skips the block above but still reaches this check.
                if (adapter.getData().size() == 0) {
                    adapter.setEmptyView(createEmptyViewWithReset(false));
                }
            }

            @Override
            public void onError(int errorCode, String msg, Object response) {
                // On failure the loading indicator closes, the server message is shown as a toast,
                // and the base class is told through onLoadFailed.
                dismissLoading();
                ToastUtils.showShort(activity, msg);
                onLoadFailed(adapter);
            }
        });
    }

    /**
     * Runs on the main thread because it touches the list. Only the exact string
     * REFRESH_MYTEMPLETS causes a refresh; other strings and empty strings are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String msg) {
        if (!StringUtils.isEmpty(msg)) {
            if (msg.equals("REFRESH_MYTEMPLETS")) {
                onRefreshData();
            }
        }
    }
}
