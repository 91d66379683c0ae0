/*
 * Builds the home screen list: a horizontal strip of recommended categories sits in the list
 * header, and two groups of templets fill the list below it. loadData starts the templet chain and
 * the category request side by side. The new-templet group is inserted at the top of homeAdapter,
 * and whether that request succeeds or fails, the recommended-templet request follows it and alone
 * decides whether the load counts as a success. Category results are also posted as a sticky
 * EventBus event, which onDestroy clears. A version check runs half a second after setup, and the
 * forceUpdate flag it sets later governs how download-progress events drive the progress dialog.
 */
package com.ut.client.ui.fragment;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.ut.client.model.HomeGroupItem;
import com.ut.client.model.response.CategoryRecommendResponse;
import com.ut.client.model.response.TempletListResponse;
import com.ut.client.model.response.VersionData;
import com.ut.client.ui.activity.me.MeNormalActivity;
import com.ut.client.ui.activity.templet.AllTempletsActivity;
import com.ut.client.ui.activity.templet.CategoryActivity;
import com.ut.client.ui.adapter.HomeAlbumListAdapter;
import com.ut.client.ui.adapter.HomeListAdapter;
import com.ut.client.ui.bitmap.FrescoImageLoader;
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
import com.ut.client.utils.media.FfmpegCommands;
import com.ut.client.utils.http.ApiRequest;
import com.ut.client.utils.http.ApiRequests;
import com.ut.client.utils.toast.ToastUtils;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@RuntimeTypeMarker
public class HomeFragment extends BaseListFragment {
    @BindView(R.id.headImg)
    SimpleDraweeView headImg;
    @BindView(R.id.headRe)
    RelativeLayout headRe;
    @BindView(R.id.titleTv)
    TextView titleTv;
    @BindView(R.id.homeSearchRe)
    RelativeLayout homeSearchRe;
    @BindView(R.id.searchRightLin)
    LinearLayout searchRightLin;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    private HomeViewModel viewModel;
    private HomeListAdapter homeAdapter;
    private RecyclerView headerRecycler;
    private HomeAlbumListAdapter albumAdapter;
    /**
     * Shared by scrollToPosition and ScrollListener to turn adapter positions into on-screen child
     * indexes.
     */
    private LinearLayoutManager listLayoutManager;

    @Override
    public void initView() {
        applyTitleBarPaddingDefault();
        // The same pageSize goes to the view model and is also sent with the key "size" on the
        // new-templet request.
        pageSize = 10;
        homeSearchRe.setVisibility(View.GONE);
        searchRightLin.setVisibility(View.GONE);
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText("有兔");
        viewModel = ViewModelProviders.of(this).get(HomeViewModel.class);
        viewModel.setCount(pageSize);
        listLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(listLayoutManager);
        // The adapter gets half the screen width, so a 1080 px wide screen gives it 540.
        homeAdapter = new HomeListAdapter(ScreenUtils.getScreenWidth() / 2);
        View header = createHeaderView();
        homeAdapter.setHeaderView(header);
        // Keeps the category header shown even while the list has no rows, so the strip stays
        // visible on an empty or failed load.
        homeAdapter.setHeaderAndEmpty(true);
        addHorizontalDivider(0);
        recyclerView.setAdapter(homeAdapter);
        recyclerView.addOnScrollListener(new ScrollListener());
        loadingMore = true;
        showDefaultLoading();
        onRefreshData();
        // The version check is delayed 500 ms through the handler, so it starts after the first
        // data request has been issued; its callbacks also dismiss the loading indicator.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkVersion();
            }
        }, 500);

    }

    /**
     * Inflates the header and gives it a horizontal list backed by albumAdapter; tapping an album
     * opens AllTempletsActivity with that album's id under the key "id".
     */
    protected View createHeaderView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_home_headerview, null);
        headerRecycler = (RecyclerView) view.findViewById(R.id.headerRecyclerView);
        LinearLayoutManager headerLayoutManager = new LinearLayoutManager(activity);
        headerLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        headerRecycler.setLayoutManager(headerLayoutManager);
        albumAdapter = new HomeAlbumListAdapter();
        albumAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle = new Bundle();
                bundle.putLong("id", albumAdapter.getItem(position).getId());
                ActivityLauncher.startActivityWithBundle(activity, AllTempletsActivity.class, bundle);
            }
        });
        headerRecycler.setAdapter(albumAdapter);
        return view;
    }

    @Override
    protected void loadData(boolean refresh) {
        // The templet requests are chained one after the other, while the category request runs
        // independently of them, so either side may finish first.
        super.loadData(refresh);
        updateLoadingState(refresh, homeAdapter);
        loadTemplets();
        loadCategories();
    }

    private void loadCategories() {


        ApiRequests.fetchRecommendCategories(activity, CategoryRecommendResponse.class, new ApiRequest.ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                CategoryRecommendResponse categoryResult = (CategoryRecommendResponse) response;
                // Only a non-empty result replaces the strip; an empty result or an error leaves
                // the previous categories in place.
                if (categoryResult != null && categoryResult.getData() != null && categoryResult.getData().size() > 0) {
                    albumAdapter.setNewData(categoryResult.getData());
                    scrollToPosition(0);
                    // The previous sticky response is removed before the new one is posted, so
                    // subscribers that register later receive only the latest category list.
                    CategoryRecommendResponse originResponse = EventBus.getDefault().getStickyEvent(CategoryRecommendResponse.class);
                    if (originResponse != null) {
                        EventBus.getDefault().removeStickyEvent(originResponse);
                    }
                    EventBus.getDefault().postSticky(categoryResult);
                }
            }

            @Override
            public void onError(int errorCode, String msg, Object response) {

            }

            @Override
            public com.d.a.j.c_2 prepareRequest(com.d.a.j.c_2 request) {
                return request;
            }
        });
    }

    private void loadTemplets() {
        ApiRequests.fetchNewTemplets(activity, TempletListResponse.class, new ApiRequest.ResultCallback() {
            @Override
            public com.d.a.j.c_2 prepareRequest(com.d.a.j.c_2 request) {
                // This is the only one of the three request hooks that changes the request: it
                // hands pageSize to the request under the key "size" before returning it.
                request.a("size", pageSize);
                return request;
            }

            @Override
            public void onSuccess(Object response) {
                prepareLoadData(homeAdapter);
                TempletListResponse result = (TempletListResponse) response;
                if (result != null && result.getData() != null && result.getData().size() > 0) {
                    HomeGroupItem item = new HomeGroupItem();
                    item.setType(1);
                    item.setName(getResources().getString(R.string.new_templet));
                    item.setShowMore(false);
                    item.setData(result.getData());
                    // Index 0 puts the new-templet group ahead of the recommended group, which is
                    // appended at the end later.
                    homeAdapter.addData(0, item);
                }
                loadRecommendTemplets();
            }

            @Override
            public void onError(int errorCode, String msg, Object response) {

                // The chain continues on failure, so the recommended group still loads, and the
                // overall load result depends only on that second request.
                loadRecommendTemplets();
            }
        });
    }

    private void loadRecommendTemplets() {
        ApiRequests.fetchRecommendTemplets(activity, TempletListResponse.class, new ApiRequest.ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                // Dismissing here, at the end of the chain, closes the loading indicator shown in
                // initView only after both templet requests have returned.
                dismissLoading();
                TempletListResponse result = (TempletListResponse) response;
                if (result != null && result.getData() != null && result.getData().size() > 0) {
                    HomeGroupItem item = new HomeGroupItem();
                    item.setType(2);
                    item.setName(getResources().getString(R.string.recommend_templet));
                    item.setShowMore(false);
                    item.setData(result.getData());
                    homeAdapter.addData(item);
                }
                // Reports success even when the recommended list came back empty, as long as the
                // request itself succeeded.
                onLoadSuccess(homeAdapter);
            }

            @Override
            public void onError(int errorCode, String msg, Object response) {
                dismissLoading();
                ToastUtils.showShort(activity, msg);
                onLoadFailed(homeAdapter);
            }

            @Override
            public com.d.a.j.c_2 prepareRequest(com.d.a.j.c_2 request) {
                return request;
            }
        });
    }

    /**
     * searchRightLin is set to GONE in initView; headRe opens MeNormalActivity with the key
     * "index" set to 7.
     */
    @OnClick({R.id.headRe, R.id.searchRightLin})
    void OnClick(View view) {
        switch (view.getId()) {
            case R.id.searchRightLin:

                ActivityLauncher.startActivity(activity, CategoryActivity.class);
                break;
            case R.id.headRe:
                Bundle bundle = new Bundle();
                bundle.putInt("index", 7);
                ActivityLauncher.startActivityWithBundle(activity, MeNormalActivity.class, bundle);
                break;
        }

    }


    /**
     * Joins the frame images in the temp directory "2/" into an mp4 under the maker directory
     * "8/filter_videos/". mkdir creates only the last directory level, and the empty target file
     * is created before ffmpeg runs. The listener only logs start and end times and ignores
     * resultCode.
     */
    private void synthesizeVideo() {//合成视频
        Logger.logError("开始合成视频 " + System.currentTimeMillis()); //开始时间点
        File destDir = new File(StorageFileUtils.getMakerDir() + "8" + "/filter_videos/");
        if (!destDir.exists())
            destDir.mkdir();

        String videoCacheDir = StorageFileUtils.getTempDir() + "2" + "/"; //视频帧目录

        String destVideoPath = StorageFileUtils.getMakerDir() + "8" + "/filter_videos/" + "testblackwhite" + ".mp4"; //合成视频

        File destFile = new File(destVideoPath);
        if (!destFile.exists()) {
            try {
                destFile.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        String[] command = FfmpegCommands.combineFrameImages(videoCacheDir, destVideoPath, "");
        FFmpegCmd.execute(command, new FFmpegCmd.OnHandleListener() {
            @Override
            public void onBegin() {
                Logger.logError("ffmpeg开始合成视频 " + System.currentTimeMillis());
            }

            @Override
            public void onEnd(int resultCode) {
                Logger.logError("ffmpeg完成合成视频 " + System.currentTimeMillis());


            }
        });
    }

    /**
     * pendingScroll and targetPosition carry an unfinished scroll from scrollToPosition over to
     * ScrollListener, which completes it once scrolling stops.
     */
    private boolean pendingScroll = false;
    private int targetPosition = 0;

    /**
     * Scrolls the RecyclerView to make the item at {@code n} the first in the displayed list.
     */
    protected void scrollToPosition(final int n) {
        targetPosition = n;
        final int firstVisiblePosition = listLayoutManager.findFirstVisibleItemPosition();
        final int lastVisiblePosition = listLayoutManager.findLastVisibleItemPosition();
        // Example: with rows 3 to 8 on screen, n = 0 is at or above the first visible row, so a
        // plain smooth scroll brings it back into view.
        if (n <= firstVisiblePosition) {
            // if the view has disappeared upwards...
            recyclerView.smoothScrollToPosition(n);
        } else if (n <= lastVisiblePosition) {
            // if it's already visible
            final int targetY = recyclerView.getChildAt(n - firstVisiblePosition).getTop();
            // Example: with rows 0 to 5 visible and n = 2, child index 2 - 0 = 2 is read; if its
            // top is 300 px, scrolling by 300 moves it to the top edge.
            recyclerView.smoothScrollBy(0, targetY);
        } else {
            // if it hasn't been laid out, just scroll to an approximate position and let
            // the scroll listener finish the scroll once it comes to rest
            recyclerView.smoothScrollToPosition(n);
            // Flagged so that the listener can correct the position once the approximate scroll
            // comes to rest.
            pendingScroll = true;
        }
    }

    /**
     * Shows the adapter's images only while the list is idle and hides them during scrolling, then
     * completes any pending scroll started by scrollToPosition.
     */
    class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Returning here also skips the pending-scroll step, so after the view is
                // destroyed pendingScroll remains set.
                if (viewDestroyed) {
                    return;
                }
                if (homeAdapter.getImageViews() != null && homeAdapter.getImageViews().size() > 0) {

                    homeAdapter.setVisible(true);
                }

            } else {
                if (homeAdapter.getImageViews() != null && homeAdapter.getImageViews().size() > 0) {

                    homeAdapter.setVisible(false);
                }

            }

            if (pendingScroll && newState == RecyclerView.SCROLL_STATE_IDLE) {
                pendingScroll = false;
                // Example: with targetPosition 12 and row 10 as the first visible row, the target
                // is child 2 of the RecyclerView.
                final int position = targetPosition - listLayoutManager.findFirstVisibleItemPosition();
                // Guards against the target still being off screen after the approximate scroll,
                // where getChildAt would have no child to return.
                if (position < 0 || position >= recyclerView.getChildCount()) {
                    return;
                }
                final int top = recyclerView.getChildAt(position).getTop();
                recyclerView.smoothScrollBy(0, top);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

        }
    }

    @Override
    public void onDestroy() {

        // Clears every sticky event on the default bus, not only the category response posted by
        // loadCategories.
        EventBus.getDefault().removeAllStickyEvents();

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume so that a login or a portrait change made on another screen
        // shows up in the header: the user's portrait, a default portrait if it is empty, or a
        // placeholder when logged out.
        if (UserSession.isLoggedIn()) {
            if(StringUtils.isEmpty(UserSession.getPortrait())){
                FrescoImageLoader.loadImage("res:///" + R.drawable.default_portrait, "", headImg);
            }else {
                FrescoImageLoader.loadImage(UserSession.getPortrait(), "", headImg);
            }

        } else {
            FrescoImageLoader.loadImage("res:///" + R.drawable.portrait_temp, "", headImg);

        }
    }

    private boolean forceUpdate;

    private void checkVersion() {
        UpdateManager.getInstance().checkUpdate(activity, new UpdateCallback() {

            @Override
            public void onResult(boolean isActive, VersionData info) {
                dismissLoading();
                isDestroyedOrFinishRefresh();
                if (info != null && isActive) {
                    // An isIgnore value of 0 sets forceUpdate, which changes how
                    // showDownloadProgress treats 100 percent.
                    forceUpdate = info.getIsIgnore() == 0;
                    UpdateManager.getInstance().showUpdateDialog(activity, info);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg, Object response) {
                dismissLoading();
                isDestroyedOrFinishRefresh();
                ToastUtils.showShort(activity, msg);

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Delivered on the main thread, because it touches the dialog directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadProgressItem event) {
        if (event != null) {
            Logger.logError("progress step： " + event.getProgress());
            if (event.isFailed()) {
                if (progressDialog != null) {
                    // A failed download calls b() on any existing dialog and stops handling the
                    // event, so no progress is shown for it.
                    progressDialog.b();
                }
                return;
            }
            // The cast truncates, so 100.7 becomes 100 and passes, while 101.0 is dropped.
            if ((int) event.getProgress() < 101) {
                showDownloadProgress((int) event.getProgress());
            }

        }
    }

    private MProgressBarDialog progressDialog;

    /**
     * Rules: above 100 is ignored. At 100, with a dialog present and forceUpdate false, b() is
     * called on the dialog and nothing else happens. While the fragment is not resumed, nothing is
     * shown.
     */
    private void showDownloadProgress(int percent) {
        if (percent > 100) {
            return;
        }
        // Example: at 100 with forceUpdate true, this branch is skipped and, if resumed, the
        // dialog is updated to show 100%.
        if (percent == 100 && progressDialog != null && !forceUpdate) {
            progressDialog.b();
            return;
        }

        if (!resumed)
            return;
        // A percent of 0 builds a fresh dialog, so each new download starts with its own dialog
        // even if an old one is still referenced.
        if (progressDialog == null || percent == 0) {
            progressDialog = new MProgressBarDialog
                    .Builder(activity)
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

        // The label is the fixed prefix followed by the same percent that the bar receives.
        progressDialog.a(percent, "正在下载：" + percent + "%", true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }
}
