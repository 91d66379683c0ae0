/*
 * Shows templet items in a two-column staggered grid in one of four modes, chosen by the int
 * "type" argument. Modes 1 and 4 read lists saved on the device, and modes 2 and 3 page through
 * server results. initView sets the title bar, the adapter and click routing for the mode, then
 * calls onRefreshData. The loadData override branches on the same type to pick a loader. Network
 * loaders read the shared page and pageSize fields and set hasMore, and every loader hands its
 * items to the one adapter and reports through base-class hooks. A "REFRESH_MYTEMPLETS" string
 * event reloads the list.
 */
package com.ut.client.ui.fragment.me;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.mmkv.MMKV;
import com.ut.client.R;
import com.ut.client.model.AuthorData;
import com.ut.client.model.TempletItem;
import com.ut.client.model.response.TempletListResponse;
import com.ut.client.ui.activity.me.MyProductDetailActivity;
import com.ut.client.ui.activity.templet.TempletDetailActivity;
import com.ut.client.ui.adapter.TempletListAdapter;
import com.ut.client.ui.bitmap.FrescoImageLoader;
import com.ut.client.ui.bitmap.UserSession;
import com.ut.client.ui.fragment.base.BaseListFragment;
import com.ut.client.utils.ActivityLauncher;
import com.ut.client.utils.RuntimeTypeMarker;
import com.ut.client.utils.SpUtils;
import com.ut.client.utils.SugarTask;
import com.ut.client.utils.ScreenUtils;
import com.ut.client.utils.StringUtils;
import com.ut.client.utils.StorageFileUtils;
import com.ut.client.utils.http.ApiRequest;
import com.ut.client.utils.http.ApiRequests;
import com.ut.client.utils.http.JsonUtils;
import com.ut.client.utils.toast.ToastUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@RuntimeTypeMarker
public class MyTempletListFragment extends BaseListFragment {

    // 1 我的作品, 2 个人主页, 3 收藏夹, 4 已下载
    private int type;
    /**
     * Author whose templets are listed in mode 2. It is read from the "data" argument and used by
     * createHeaderView and loadAuthorTemplets, and it stays null in every other mode.
     */
    private AuthorData author;
    @BindView(R.id.titleTv)
    TextView titleTv;
    @BindView(R.id.leftIcon)
    TextView leftIcon;
    @BindView(R.id.dev)
    View dev;

    /**
     * Created in initView and shared by every loader, the empty-view updates and the item click
     * handler.
     */
    private TempletListAdapter adapter;
    private StaggeredGridLayoutManager gridLayoutManager;
    private int spacing;

    /**
     * Returns a fragment with no arguments; the mode comes from a Bundle the caller sets
     * afterwards. Without it, type stays 0, so no title, adapter option or loader is chosen.
     */
    public static MyTempletListFragment newInstance() {
        return new MyTempletListFragment();
    }

    @Override
    public void initView() {

        // Ten items per request; the network loaders compare each page's size with this to decide
        // whether more pages exist.
        pageSize = 10;
        Bundle extras = getArguments();
        if (extras != null) {
            // getInt gives 0 when the key is absent, and 0 matches none of the branches below.
            type = extras.getInt("type");
            if (type == 1) {
                applyTitleBarPaddingDefault();
                titleTv.setText("我的作品");
                titleTv.setTextColor(getResources().getColor(R.color.txt_333333));
                showRightDrawable(leftIcon, R.mipmap.icon_back_gray);
            } else if (type == 2) {
                author = (AuthorData) extras.getSerializable("data");
                applyTitleBarPaddingDefault();
                titleTv.setText("个人主页");
                showRightDrawable(leftIcon, R.mipmap.icon_back_gray);
                // Only the author page hides the divider view and keeps the title's default
                // colour.
                dev.setVisibility(View.GONE);
            } else if (type == 3) {
                applyTitleBarPaddingDefault();
                titleTv.setText("收藏夹");
                titleTv.setTextColor(getResources().getColor(R.color.txt_333333));
                showRightDrawable(leftIcon, R.mipmap.icon_back_gray);
            } else if (type == 4) {
                applyTitleBarPaddingDefault();
                titleTv.setText("已下载");
                titleTv.setTextColor(getResources().getColor(R.color.txt_333333));
                showRightDrawable(leftIcon, R.mipmap.icon_back_gray);
            }
        }

        gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Column width in pixels is half the screen width after 15dp is taken off. For example, on
        // a 1080 px screen where dpToPx(15) gives 45, the width is (1080 - 45) / 2 = 517, and
        // integer division drops the half pixel.
        adapter = new TempletListAdapter((ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(15)) / 2);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle = new Bundle();
                // Uses the outer fragment's adapter field, because the parameter of the same name
                // shadows it; the tapped item is passed under "data".
                bundle.putSerializable("data", MyTempletListFragment.this.adapter.getItem(position));
                // Items in mode 1 open the product detail screen, modes 2 to 4 open the templet
                // detail screen, and any other type opens nothing.
                if (type == 1) {
                    ActivityLauncher.startActivityWithBundle(activity, MyProductDetailActivity.class, bundle);
                } else if (type == 2 || type == 3 || type == 4) {
                    ActivityLauncher.startActivityWithBundle(activity, TempletDetailActivity.class, bundle);
                }
            }
        });
        // Only types 2 and 3 register the load-more listener, since they are the only modes that
        // fetch pages. Type 2 alone gets the header, which is built from author, so author must
        // already be set here.
        if (type == 1) {
            adapter.setLocalVideo(true);
            adapter.setTitleHighlight(true);
        } else if (type == 2) {
            adapter.setHeaderAndEmpty(true);
            setLoadMoreListener(adapter);
            adapter.setHeaderView(createHeaderView());
            adapter.setTitleHighlight(true);
        } else if (type == 3) {
            adapter.setTitleHighlight(true);
            setLoadMoreListener(adapter);
        } else if (type == 4) {
            adapter.setTitleHighlight(true);
        }
        addHorizontalDivider(0.0F);
        recyclerView.setAdapter(adapter);
        adapter.setAutoPlay(true);
        // Shown until a load replaces it with an empty view.
        adapter.setEmptyView(createLoadingDialogView());

        // Starts the first load only after the adapter is attached to the recycler view.
        onRefreshData();
    }

    /**
     * Inflates the author header and fills in avatar, nickname, subject count, make count and
     * summary. Counts become text by appending an empty string, so 12 shows as "12". author must
     * be non-null.
     */
    protected View createHeaderView() {
        View headerView = LayoutInflater.from(activity).inflate(R.layout.layout_mytemplet_headerview, null);
        SimpleDraweeView headImg = headerView.findViewById(R.id.headImg);
        FrescoImageLoader.loadImage(author.getPortrait(), "", headImg);
        TextView nameTv = headerView.findViewById(R.id.nameTv);
        nameTv.setText(StringUtils.nullToEmpty(author.getNickname()));
        TextView subjectCountTv = headerView.findViewById(R.id.subjectCountTv);
        subjectCountTv.setText(author.getSubjectCount() + "");
        TextView makeCountTv = headerView.findViewById(R.id.makeCountTv);
        makeCountTv.setText(author.getMakeCount() + "");
        TextView summaryTv = headerView.findViewById(R.id.summaryTv);
        summaryTv.setText(StringUtils.nullToEmpty(author.getSummary()));
        return headerView;
    }

    /**
     * The back icon finishes the host activity.
     */
    @OnClick({R.id.leftIcon})
    void OnClick(View v) {
        switch (v.getId()) {
            case R.id.leftIcon:
                activity.finish();
                break;
        }
    }

    @Override
    protected void loadData(boolean refresh) {
        // Lets the base class run its steps before the mode-specific loader.
        super.loadData(refresh);
        if (type == 1) {
            prepareLoadData(adapter);
            // My works are read from MMKV under "MY_PRODUCTS" plus the user id, such as
            // "MY_PRODUCTS42" for user 42; no request is made in this mode.
            String json = MMKV.defaultMMKV().decodeString("MY_PRODUCTS" + UserSession.getUserId());
            // When nothing is stored, setNewData is skipped and the adapter keeps its current
            // data; the size check below then decides whether the empty view is shown.
            if (!StringUtils.isEmpty(json)) {
                ArrayList<TempletItem> list = JsonUtils.fromJsonList(json, TempletItem.class);
                adapter.setNewData(list);
            }
            onLoadSuccess(adapter);
            if (adapter.getData().size() == 0) {
                adapter.setEmptyView(createEmptyViewWithReset(false));
            }
        } else if (type == 2) {
            loadAuthorTemplets();
        } else if (type == 3) {
            loadCollectedTemplets();
        } else if (type == 4) {
            loadDownloadedTemplets();
        }
    }

    /**
     * Reads the downloaded list off the main thread from the file "download_<userId>.txt" in the
     * maker directory. It stores the list's size under "DOWNLOAD_NUM" plus the user id, and the
     * success callback hands the items to the adapter.
     */
    private void loadDownloadedTemplets() {
        prepareLoadData(adapter);
        // Filled inside the background supplier and read only in the success callback, which is
        // why the supplier returns null instead of the list.
        ArrayList<TempletItem> downloadedTemplets = new ArrayList<>();
        SugarTask.with(this)
                .withSupplier(new SugarTask.ResultSupplier() {
                    @Override
                    public Object call() {
                        ArrayList<TempletItem> list;
                        String path = StorageFileUtils.getMakerDir();
                        String userFile = "download_" + UserSession.getUserId() + ".txt";
                        String json = StorageFileUtils.readFileText(path + userFile);
                        if (!StringUtils.isEmpty(json)) {
                            list = JsonUtils.fromJsonList(json, TempletItem.class);
                        } else {
                            list = null;
                        }
                        // The count is written only for a non-empty list, so an empty or missing
                        // file leaves any earlier DOWNLOAD_NUM value in place.
                        if (list != null && list.size() > 0) {
                            SpUtils.put(activity, "DOWNLOAD_NUM" + UserSession.getUserId(), list.size());
                            downloadedTemplets.addAll(list);
                        }
                        return null;
                    }
                }).setErrorCallback(new SugarTask.ErrorCallback() {
            @Override
            public void onError(@NonNull Exception e) {
                // On a read or parse failure only the empty view is set; none of the base-class
                // load hooks are called.
                adapter.setEmptyView(createEmptyViewWithReset(false));
            }
        }).setSuccessCallback(new SugarTask.SuccessCallback() {
            @Override
            public void onSuccess(@Nullable Object o) {
                // Replaces the data instead of appending, since this mode has no paging.
                adapter.setNewData(downloadedTemplets);
                onLoadSuccess(adapter);
                if (adapter.getData().size() == 0) {
                    adapter.setEmptyView(createEmptyViewWithReset(false));
                }
            }
        }).execute();
    }

    private void loadCollectedTemplets() {
        // Mode 3 path: requests the page number held in page, with pageSize items, through
        // fetchUserTemplets.
        ApiRequests.fetchUserTemplets(activity, TempletListResponse.class, new ApiRequest.ResultCallback() {
            @Override
            public com.d.a.j.c_2 prepareRequest(com.d.a.j.c_2 request) {
                request.a("page", page);
                request.a("size", pageSize);
                return request;
            }

            @Override
            public void onSuccess(Object result) {
                // Unlike the local loaders, prepareLoadData runs only after a response arrives,
                // not before the request.
                prepareLoadData(adapter);
                TempletListResponse response = (TempletListResponse) result;
                if (response != null) {
                    if (response.getData() != null && response.getData().size() > 0) {
                        // A short page ends paging. With pageSize 10, a page of 7 sets hasMore to
                        // false and a page of 10 sets it to true, so a final full page is followed
                        // by one more request that comes back empty.
                        if (response.getData().size() < pageSize) {
                            hasMore = false;
                        } else {
                            hasMore = true;
                        }
                        // Each page is appended to what the adapter already holds.
                        adapter.addData(response.getData());
                    } else {
                        hasMore = false;
                    }
                    if (adapter.getData().size() == 0) {
                        adapter.setEmptyView(createDefaultEmptyView());
                    }
                }
                onDataLoaded(adapter, false);
                // Runs after onDataLoaded and replaces the default empty view set above. Only type
                // 3 reaches this loader, so createEmptyViewWithReset gets false.
                if (adapter.getData().size() == 0) {
                    adapter.setEmptyView(createEmptyViewWithReset(type == 2));
                }
            }

            @Override
            public void onError(int code, String msg, Object result) {
                // The message from the error callback is shown as a toast, and the adapter is told
                // the load failed.
                dismissLoading();
                ToastUtils.showShort(activity, msg);
                onLoadFailed(adapter);
            }
        });
    }

    private void loadAuthorTemplets() {
        // Mode 2 path: a null author sends id 0L instead of throwing. Paging and empty-view
        // handling match loadCollectedTemplets.
        ApiRequests.fetchAuthorTemplets(activity, (author != null ? author.getId() : 0L), TempletListResponse.class, new ApiRequest.ResultCallback() {
            @Override
            public com.d.a.j.c_2 prepareRequest(com.d.a.j.c_2 request) {
                request.a("page", page);
                request.a("size", pageSize);
                return request;
            }

            @Override
            public void onSuccess(Object result) {
                prepareLoadData(adapter);
                TempletListResponse response = (TempletListResponse) result;
                if (response != null) {
                    if (response.getData() != null && response.getData().size() > 0) {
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
                if (adapter.getData().size() == 0) {
                    // Only type 2 reaches this loader, so the empty view is built with true.
                    adapter.setEmptyView(createEmptyViewWithReset(type == 2));
                }
            }

            @Override
            public void onError(int code, String msg, Object result) {
                dismissLoading();
                ToastUtils.showShort(activity, msg);
                onLoadFailed(adapter);
            }
        });
    }

    /**
     * Reloads the list when a "REFRESH_MYTEMPLETS" string is delivered on the main thread. An
     * empty string is skipped before the comparison, and other strings are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        if (!StringUtils.isEmpty(event)) {
            if (event.equals("REFRESH_MYTEMPLETS")) {
                onRefreshData();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mytempletlist;
    }
}
