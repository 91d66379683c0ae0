/*
 * Shows a two-column staggered grid of templet items loaded page by page, with a horizontal strip
 * of recommended categories in a header that stays hidden until that data arrives. initView builds
 * both adapters and starts the first refresh, then runs a version check half a second later. A
 * successful version check sets forceUpdate, which later decides how a 100 percent download
 * progress event from the event bus is handled. loadRecommend republishes the category response as
 * a sticky event, and onDestroy clears it. scrollToPosition and ScrollListener share scrollPending
 * and scrollTarget so that a scroll to a target below the visible range can finish once scrolling
 * stops.
 */
package com.ut.client.ui.fragment;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.frank.ffmpeg.FFmpegCmd;
import com.maning.mndialoglibrary.MProgressBarDialog;
import com.ut.client.R;
import com.ut.client.model.DownloadProgressItem;
import com.ut.client.model.response.CategoryRecommendResponse;
import com.ut.client.model.response.CategorySubItem;
import com.ut.client.model.response.TempletListResponse;
import com.ut.client.model.response.VersionData;
import com.ut.client.ui.activity.me.MeNormalActivity;
import com.ut.client.ui.activity.templet.AllTempletsActivity;
import com.ut.client.ui.activity.templet.CategoryActivity;
import com.ut.client.ui.activity.templet.TempletDetailActivity;
import com.ut.client.ui.adapter.HomeAlbumListAdapter;
import com.ut.client.ui.adapter.TempletListAdapter;
import com.ut.client.ui.bitmap.FrescoImageLoader;
import com.ut.client.ui.bitmap.StatHelper;
import com.ut.client.ui.bitmap.UserSession;
import com.ut.client.ui.misc.update.UpdateCallback;
import com.ut.client.ui.misc.update.UpdateManager;
import com.ut.client.ui.fragment.base.BaseListFragment;
import com.ut.client.ui.fragment.viewmodel.HomeViewModel;
import com.ut.client.utils.ActivityLauncher;
import com.ut.client.utils.Logger;
import com.ut.client.utils.RuntimeTypeMarker;
import com.ut.client.utils.ScreenUtils;
import com.ut.client.utils.StorageFileUtils;
import com.ut.client.utils.StringUtils;
import com.ut.client.utils.http.ApiRequest;
import com.ut.client.utils.http.ApiRequests;
import com.ut.client.utils.media.FfmpegCommands;
import com.ut.client.utils.toast.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@RuntimeTypeMarker
public class HomeFragment3 extends BaseListFragment {

    private HomeViewModel viewModel;
    /**
     * Two-column vertical staggered layout; span 0 of its first and last visible positions is what
     * scrollToPosition and ScrollListener measure against.
     */
    private StaggeredGridLayoutManager gridLayoutManager;
    private TempletListAdapter templetAdapter;

    @BindView(R.id.searchRightLin)
    LinearLayout searchRightLin;
    @BindView(R.id.titleTv)
    TextView titleTv;
    @BindView(R.id.homeSearchRe)
    RelativeLayout homeSearchRe;
    @BindView(R.id.headImg)
    SimpleDraweeView headImg;
    @BindView(R.id.headRe)
    RelativeLayout headRe;

    /**
     * Set only by scrollToPosition when the target lies past the last visible item; ScrollListener
     * clears it on the next idle state and then lines scrollTarget up with the top.
     */
    private boolean scrollPending = false;
    private int scrollTarget = 0;
    private HomeAlbumListAdapter albumAdapter;
    /**
     * Assigned inside createHeaderView, which must run before initView hides this view and before
     * loadRecommend shows it.
     */
    private View headerView;
    private RecyclerView headerRecycler;
    /**
     * Built lazily on the first progress step shown while resumed, then reused for every later
     * step.
     */
    private MProgressBarDialog downloadDialog;
    /**
     * Defaults to false, so until a version result arrives, a step of 100 takes the early
     * downloadDialog.b() path in showDownloadProgress.
     */
    private boolean forceUpdate;

    public static HomeFragment3 newInstance() {
        HomeFragment3 fragment = new HomeFragment3();
        return fragment;
    }

    @Override
    public void initView() {
        applyTitleBarPaddingDefault();
        // Must be set before setCount and before the first load, because loadTemplets both sends
        // this size and compares each response's size against it.
        pageSize = 10;

        homeSearchRe.setVisibility(View.GONE);
        searchRightLin.setVisibility(View.GONE);
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText("样例应用");
        viewModel = ViewModelProviders.of(this).get(HomeViewModel.class);
        viewModel.setCount(pageSize);
        gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Half of the screen width left after a 15dp margin; for example a 1080px screen where
        // dpToPx(15) gives 45 yields (1080 - 45) / 2 = 517px per column.
        int columnWidth = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(15)) / 2;
        templetAdapter = new TempletListAdapter(columnWidth);
        templetAdapter.setTitleHighlight(true);
        templetAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle = new Bundle();
                // The tapped templet travels to the detail screen as a Serializable under the key
                // "data".
                bundle.putSerializable("data", templetAdapter.getItem(position));
                ActivityLauncher.startActivityWithBundle(activity, TempletDetailActivity.class, bundle);
            }
        });

        setLoadMoreListener(templetAdapter);

        // createHeaderView assigns headerView as a side effect, so it has to run before the next
        // statement dereferences headerView.
        templetAdapter.setHeaderView(createHeaderView());

        // The header stays hidden until recommended categories arrive
        headerView.setVisibility(View.GONE);
        // Keeps the header shown together with the empty view that loadTemplets installs when no
        // items arrive.
        templetAdapter.setHeaderAndEmpty(true);

        addHorizontalDivider(0);

        recyclerView.setAdapter(templetAdapter);
        recyclerView.addOnScrollListener(new ScrollListener());

        loadingMore = true;
        showLoading();
        onRefreshData();

        // Deferred by 500ms on the handler so the version check starts after the first refresh;
        // both of its callbacks also call dismissLoading.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkVersion();
            }
        }, 500L);
    }


    /**
     * Inflates the header with no parent and sets up a horizontal category strip. Tapping an item
     * opens the full templet list for that category id and logs a stat event. It also fills
     * albumAdapter and headerView, which loadRecommend relies on.
     */
    protected View createHeaderView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_home_headerview, null);
        headerRecycler = (RecyclerView) view.findViewById(R.id.headerRecyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        headerRecycler.setLayoutManager(linearLayoutManager);

        albumAdapter = new HomeAlbumListAdapter();
        albumAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle = new Bundle();
                bundle.putLong("id", albumAdapter.getItem(position).getId());
                ActivityLauncher.startActivityWithBundle(activity, AllTempletsActivity.class, bundle);

                HashMap<String, String> params = new HashMap<>();
                // The long id becomes a string by concatenation, for example 42 becomes "42".
                params.put("categoryId", albumAdapter.getItem(position).getId() + "");
                StatHelper.trackEventAsync(activity, 1, 2, params);

            }
        });
        headerRecycler.setAdapter(albumAdapter);
        headerView = view;
        return view;
    }

    /**
     * Every load, including load-more, fetches one templet page, but recommended categories are
     * fetched only on the first load, so paging never reloads the header.
     */
    @Override
    protected void loadData(boolean isFirst) {
        super.loadData(isFirst);
        updateLoadingState(isFirst, templetAdapter);

        loadTemplets();

        if (isFirst) {
            loadRecommend();
        }
    }

    /**
     * Errors are ignored, so on failure the header simply stays hidden.
     */
    private void loadRecommend() {
        ApiRequests.fetchRecommendCategories(
                activity,
                CategoryRecommendResponse.class,
                new ApiRequest.ResultCallback() {
                    @Override
                    public void onError(int errorCode, String msg, Object result) {

                    }

                    @Override
                    public void onSuccess(Object result) {
                        CategoryRecommendResponse response = (CategoryRecommendResponse) result;
                        // A null response, null data or an empty list all leave the header hidden
                        // and the sticky event untouched.
                        if (response != null && response.getData() != null) {
                            if (response.getData().size() > 0) {
                                headerView.setVisibility(View.VISIBLE);

                                albumAdapter.setNewData(response.getData());
                                // Returns the grid to position 0 so the header that was just shown
                                // is brought into view.
                                scrollToPosition(0);

                                // Any earlier sticky CategoryRecommendResponse is removed before
                                // posting, so later subscribers receive only this newest response.
                                CategoryRecommendResponse oldResp = EventBus.getDefault().getStickyEvent(
                                        CategoryRecommendResponse.class
                                );
                                if (oldResp != null) {
                                    EventBus.getDefault().removeStickyEvent(oldResp);
                                }
                                EventBus.getDefault().postSticky(response);
                            }
                        }
                    }

                    @Override
                    public com.d.a.j.c_2 prepareRequest(com.d.a.j.c_2 req) {
                        return req;
                    }
                }
        );
    }

    private void loadTemplets() {
        ApiRequests.fetchRecommendTemplets(activity, TempletListResponse.class, new ApiRequest.ResultCallback() {
            @Override
            public com.d.a.j.c_2 prepareRequest(com.d.a.j.c_2 request) {
                // page and pageSize go into the request here, so both must already hold the values
                // for the page being loaded.
                request.a("page", page);
                request.a("size", pageSize);
                return request;
            }

            @Override
            public void onSuccess(Object result) {
                prepareLoadData(templetAdapter);
                dismissLoading();

                TempletListResponse response = (TempletListResponse) result;
                // A null response leaves hasMore as it was, but onLoadSuccess still runs below.
                if (response != null) {
                    if (response.getData() != null && response.getData().size() > 0) {
                        // A full page means more may follow; with pageSize 10, 10 items set
                        // hasMore true, 7 set it false, and null or empty data also set it false.
                        if (response.getData().size() < pageSize) {
                            hasMore = false;
                        } else {
                            hasMore = true;
                        }
                        templetAdapter.addData(response.getData());
                    } else {
                        hasMore = false;
                    }
                }

                onLoadSuccess(templetAdapter);
                // The empty view is installed only when the adapter holds no items at all, which
                // in practice means the first page came back empty; later empty pages keep the
                // items already shown.
                if (templetAdapter.getData().size() == 0) {
                    templetAdapter.setEmptyView(createDefaultEmptyView());
                }
            }

            @Override
            public void onError(int errorCode, String msg, Object result) {
                dismissLoading();
                ToastUtils.showShort(activity, msg);

                // The server message is shown as a toast, and then the base class is told the load
                // failed.
                onLoadFailed(templetAdapter);
            }
        });
    }

    /**
     * Turns autoplay of the adapter's animated item views on when scrolling goes idle and off
     * while dragging or settling, and completes any scroll that scrollToPosition left pending.
     */
    class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            super.onScrollStateChanged(view, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Once the view is destroyed, both the autoplay toggle and the pending-scroll step
                // are skipped.
                if (viewDestroyed) {
                    return;
                }
                //Start autoPlay
                if (templetAdapter.getAnimatedViews() != null &&
                        templetAdapter.getAnimatedViews().size() > 0) {
                    templetAdapter.setAutoPlay(true);
                }
            } else {
                if (templetAdapter.getAnimatedViews() != null &&
                        templetAdapter.getAnimatedViews().size() > 0) {
                    templetAdapter.setAutoPlay(false);
                }
            }

            // smoothScrollToPosition only brings the target into view, often at the bottom; once
            // idle, the target's offset from the first visible item picks its child view, and
            // scrolling by that child's top moves it to the top. For example, with target 12 and
            // first visible 8, child 4 is used, and nothing happens if that index is not an
            // attached child.
            if (scrollPending && newState == RecyclerView.SCROLL_STATE_IDLE) {
                scrollPending = false;
                int n = scrollTarget - gridLayoutManager.findFirstVisibleItemPositions(null)[0];
                if (n >= 0 && n < view.getChildCount()) {
                    int movedPx = view.getChildAt(n).getTop();
                    view.smoothScrollBy(0, movedPx);
                }
            }
        }
    }

    /**
     * Both views are bound in the ViewBinding classes with debounced clicks; searchRightLin is set
     * GONE in initView, so that branch is reachable only if the view is shown again.
     */
    @OnClick({R.id.searchRightLin, R.id.headRe})
    void OnClick(View view) {
        switch (view.getId()) {
            case R.id.searchRightLin:
                ActivityLauncher.startActivity(activity, CategoryActivity.class);
                break;
            case R.id.headRe:
                Bundle bundleHead = new Bundle();
                bundleHead.putInt("index", 7);
                ActivityLauncher.startActivityWithBundle(activity, MeNormalActivity.class, bundleHead);
                break;
        }
    }

    /**
     * 开始合成视频
     */
    private void composeFilterVideo() {
        Logger.logError("开始合成视频 " + System.currentTimeMillis());
        //执行合成
        File dir = new File(StorageFileUtils.getMakerDir() + "8/filter_videos/");
        if (!dir.exists()) {
            dir.mkdir();
        }
        String videoFrameDir = StorageFileUtils.getTempDir() + "2/";
        String videoPath = StorageFileUtils.getMakerDir() + "8/filter_videos/testblackwhite.mp4";
        File videoFile = new File(videoPath);
        if (!videoFile.exists()) {
            try {
                videoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String musicPath = "";
        FFmpegCmd.execute(FfmpegCommands.combineFrameImages(videoFrameDir, videoPath, musicPath), new FFmpegCmd.OnHandleListener() {
            @Override
            public void onBegin() {
                Logger.logError("ffmpeg开始合成视频 " + System.currentTimeMillis());
            }

            @Override
            public void onEnd(int i) {
                Logger.logError("ffmpeg完成合成视频 " + System.currentTimeMillis());
            }
        });
    }

    /**
     * Records the target and picks one of three cases from span 0. With first visible 4 and last
     * visible 9: position 2, or exactly 4, uses smoothScrollToPosition; position 6 scrolls by the
     * top of child 2; position 15 scrolls it into view and sets scrollPending so ScrollListener
     * can finish aligning it.
     */
    protected void scrollToPosition(int position) {
        scrollTarget = position;
        int n;
        int[] firstVisiblePositions = gridLayoutManager.findFirstVisibleItemPositions(null);
        int[] lastVisiblePositions = gridLayoutManager.findLastVisibleItemPositions(null);
        int firstVisiblePos = firstVisiblePositions[0];
        int lastVisiblePos =  lastVisiblePositions[0];
        if (position <= firstVisiblePos){
            recyclerView.smoothScrollToPosition(position);
        } else if(position <= lastVisiblePos){
            n = position - firstVisiblePos;
            int movedPx = recyclerView.getChildAt(n).getTop();
            recyclerView.smoothScrollBy(0, movedPx);
        } else{
            recyclerView.smoothScrollToPosition(position);
            scrollPending = true;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home3;
    }

    @Override
    public void onDestroy() {
        // Clears every sticky event on the default bus, not only the CategoryRecommendResponse
        // posted by loadRecommend.
        EventBus.getDefault().removeAllStickyEvents();
        super.onDestroy();
    }

    /**
     * The head image is reloaded on every resume, so a login, logout or portrait change shows up
     * after returning here; a logged-in user with an empty portrait gets the logged-in default
     * icon.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (UserSession.isLoggedIn()) {
            if (StringUtils.isEmpty(UserSession.getPortrait())) {
                FrescoImageLoader.loadImage("res:///" + R.mipmap.icon_home_head_logined, "", headImg);
            } else {
                FrescoImageLoader.loadImage(UserSession.getPortrait(), "", headImg);
            }
        } else {
            FrescoImageLoader.loadImage("res:///" + R.mipmap.icon_home_head_unlogin, "", headImg);
        }
    }

    private void checkVersion() {
        UpdateManager.getInstance().checkUpdate(activity, new UpdateCallback() {
            @Override
            public void onResult(boolean success, VersionData versionData) {
                // Success and failure both dismiss the loading indicator and call
                // isDestroyedOrFinishRefresh before anything else.
                dismissLoading();
                isDestroyedOrFinishRefresh();
                // The update dialog appears only when the check succeeds and returns data.
                // forceUpdate keeps the value from the last such result.
                if (versionData != null && success) {
                    // An isIgnore value of 0 sets forceUpdate to true, and any other value sets it
                    // to false.
                    forceUpdate = versionData.getIsIgnore() == 0;
                    UpdateManager.getInstance().showUpdateDialog(activity, versionData);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg, Object e) {
                dismissLoading();
                isDestroyedOrFinishRefresh();
                ToastUtils.showShort(activity, msg);
            }
        });
    }

    /**
     * Delivered on the main thread. A failed item takes the downloadDialog.b() path if a dialog
     * exists and stops there; a null item is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadProgressItem progressItem) {
        if (progressItem != null) {
            Logger.logError("progress step： " + progressItem.getProgress());
            if (progressItem.isFailed()) {
                if (downloadDialog != null) {
                    downloadDialog.b();
                }
                return;
            }
            // The cast truncates toward zero, so progress 99.7 becomes step 99; only steps up to
            // 100 are passed on, and negative steps are not filtered.
            int step = (int) progressItem.getProgress();
            if (step < 101) {
                showDownloadProgress(step);
            }
        }
    }

    /**
     * Step 100 is checked before resumed. With a dialog open and forceUpdate false, it reaches
     * downloadDialog.b() even while paused. Any other step is shown only while resumed.
     */
    private void showDownloadProgress(int step) {
        if (step > 100) {
            return;
        }
        if (step == 100 && downloadDialog != null && !forceUpdate) {
            downloadDialog.b();
            return;
        }
        if (!resumed) {
            return;
        }
        // The builder chain runs only once, and the same dialog serves every later step.
        if (downloadDialog == null) {
            downloadDialog = new MProgressBarDialog.Builder(activity)
                    .h(1)
                    .a(activity.getResources().getColor(R.color.transparent))
                    .b(activity.getResources().getColor(R.color.bg_aa121722))
                    .d(activity.getResources().getColor(R.color.white))
                    .b(10.0F)
                    .e(activity.getResources().getColor(R.color.txt_aeaeae))
                    .f(activity.getResources().getColor(R.color.white))
                    .i(4)
                    .j(4)
                    .g(0)
                    .k(10)
                    .a();
        }
        // The label ends with the step followed by a percent sign, for example 42%.
        downloadDialog.a(step, "正在下载：" + step + "%", true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
