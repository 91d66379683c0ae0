/*
 * Shows one templet's detail page (title, author, a looping demo video, collect and share actions)
 * and a make button that fetches and prepares the templet's files before opening the first make
 * step. initView reads the TempletItem from the arguments and sizes the player once the video
 * container is laid out. Only then does it request the detail, which supplies the download URL and
 * version the make flow needs. A make tap runs prepareMake, which reuses files already on disk or
 * starts the view model's download; the view model's progress, unzip and decompress LiveData then
 * drive the button text, the font downloads and the record of downloaded templets. Navigation
 * comes from whichever of two paths finishes last: checkFontsReady calls goToMakeStep once
 * videoSplitDone is set, and the post-decompress record task calls it after 500 ms unless fonts
 * are still downloading, with navigating allowing one launch until onResume clears it.
 */
package com.ut.client.ui.fragment.templet;

import android.arch.lifecycle.ViewModelProviders;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.d.a.c.d_2;
import com.d.a.j.e_2;
import com.d.a.j.f_2;
import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.frank.ffmpeg.FFmpegCmd;
import com.tencent.mmkv.MMKV;
import com.ut.client.R;
import com.ut.client.model.AuthorData;
import com.ut.client.model.DownloadProgressItem;
import com.ut.client.model.ProgressItem;
import com.ut.client.model.ShareBean;
import com.ut.client.model.TempletItem;
import com.ut.client.model.make.CustomData;
import com.ut.client.model.make.TextItem;
import com.ut.client.model.response.BaseResponse;
import com.ut.client.model.response.TempletDetailData;
import com.ut.client.model.response.TempletDetailResponse;
import com.ut.client.model.response.VersionData;
import com.ut.client.ui.App;
import com.ut.client.ui.activity.me.MeNormalActivity;
import com.ut.client.ui.activity.templet.MakeFirstStepActivity;
import com.ut.client.ui.bitmap.FrescoImageLoader;
import com.ut.client.ui.bitmap.StatHelper;
import com.ut.client.ui.bitmap.UserSession;
import com.ut.client.ui.misc.update.UpdateCallback;
import com.ut.client.ui.misc.update.UpdateManager;
import com.ut.client.ui.dialog.ShareDialog;
import com.ut.client.ui.fragment.base.BaseFragment;
import com.ut.client.ui.fragment.viewmodel.TempletDetailViewModel;
import com.ut.client.utils.ActivityLauncher;
import com.ut.client.utils.AppConfig;
import com.ut.client.utils.AppDeviceInfo;
import com.ut.client.utils.ButtonClickListener;
import com.ut.client.utils.ClickUtils;
import com.ut.client.utils.FileNameUtils;
import com.ut.client.utils.Logger;
import com.ut.client.utils.RuntimeTypeMarker;
import com.ut.client.utils.ScreenUtils;
import com.ut.client.utils.SpUtils;
import com.ut.client.utils.SugarTask;
import com.ut.client.utils.StorageFileUtils;
import com.ut.client.utils.StringUtils;
import com.ut.client.utils.http.ApiRequest;
import com.ut.client.utils.http.ApiRequests;
import com.ut.client.utils.http.JsonUtils;
import com.ut.client.utils.media.FfmpegCommands;
import com.ut.client.utils.toast.ToastUtils;
import com.ut.client.widget.CircularCoverView;
import com.ut.client.widget.LoopVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@RuntimeTypeMarker
public class TempletDetailFragment extends BaseFragment {

    @BindView(R.id.doCollect)
    ImageView doCollect;
    @BindView(R.id.doMake)
    Button doMake;

    @BindView(R.id.vipLin)
    LinearLayout vipLin;
    @BindView(R.id.titleTv)
    TextView titleTv;
    @BindView(R.id.videoRe)
    RelativeLayout videoRe;
    @BindView(R.id.headImg)
    SimpleDraweeView headImg;
    @BindView(R.id.nameTv)
    TextView nameTv;
    @BindView(R.id.timeTv)
    TextView timeTv;
    @BindView(R.id.summaryTv)
    TextView summaryTv;
    @BindView(R.id.toMaker)
    RelativeLayout toMaker;
    @BindView(R.id.leftIcon)
    TextView leftIcon;
    @BindView(R.id.rightTv)
    TextView rightTv;
    @BindView(R.id.userNameTv)
    TextView userNameTv;

    /**
     * Player created in the first layout pass and inserted at index 0 of videoRe; removeVideoView
     * detaches it and sets this back to null.
     */
    private LoopVideoView videoView;
    private TempletDetailViewModel viewModel;

    private String templetId;
    private TempletItem templetItem;
    private AuthorData author;

    /**
     * Progress dialog for DownloadProgressItem events, built lazily in updateDownloadDialog and
     * rebuilt whenever a 0 percent update arrives.
     */
    private com.maning.mndialoglibrary.MProgressBarDialog progressDialog;
    /**
     * Set by the update check to true when the offered version has getIsIgnore() == 0; at 100
     * percent the dialog only has b() called on it when this is false.
     */
    private boolean isVersionNotIgnored;

    private int style;
    /**
     * Set by prepareMake; until then all three LiveData observers return at once, so no download,
     * unzip or decompress state reaches the button or starts the font and navigation steps.
     */
    private boolean isProcessing = false;
    /**
     * True while downloadFonts has fonts outstanding; the record task's delayed navigation checks
     * it so it does not leave before the fonts are in place, and checkFontsReady clears it.
     */
    private boolean inDownloadFont = false;
    /**
     * Number of distinct font URLs handed to downloadFonts, compared with fontDoneCount in
     * checkFontsReady and reset to 0 once they match.
     */
    private int fontCount = 0;
    //视频是否分解完毕，如果没有分解完毕，不允许进入下一步，会出错，所以要用这个变量进行控制是否可以转向下一步
    private boolean videoSplitDone = false;
    //防止重复多次点击跳转造成问题
    private boolean navigating = false;
    /**
     * Mirrors whether templetId is in the session's stored collection list and chooses between
     * collectTemplet and cancelCollect on tap.
     */
    private boolean collected = false;
    //未登录的时候就点击了一键制作，没直接跳，将标记状态设置为true，请求详情成功直接赋制作点击事件
    private boolean pendingMake = false;
    // Set once the detail request has answered; until then the download URL and version are unknown.
    private boolean detailLoaded = false;
    /**
     * Static, so the size and orientation are shared by every instance and hold the values of the
     * templet opened last.
     */
    public static int templetWidth;
    public static int templetHeight;
    public static boolean isVertical = true;
    /**
     * Player size in pixels, computed in the layout listener from videoRe's size and the templet's
     * aspect ratio.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Templet height divided by the shown player height, computed in the layout listener.
     */
    private double ratio;

    /**
     * initView reads a TempletItem under the key "data", and updateMakeButtonText and onResume
     * read it without a null check, so the caller must set those arguments.
     */
    public static TempletDetailFragment newInstance() {
        return new TempletDetailFragment();
    }

    @Override
    public void initView() {

        applyTitleBarPaddingDefault();
        showRightDrawable(leftIcon, R.mipmap.icon_back_gray);
        setRightDrawable(rightTv, R.mipmap.icon_fenxiang_gray);
        disableRefresh();

        // Cleared on each view setup so a stale font flag cannot hold back the record task's
        // navigation.
        inDownloadFont = false;

        Bundle bundle = getArguments();
        if (bundle != null) {
            templetItem = (TempletItem) bundle.getSerializable("data");
            if (templetItem != null) {
                titleTv.setText(StringUtils.nullToEmpty(templetItem.getTitle()));
                // templetId is the numeric id as a string; it keys the view model, the maker and
                // zip paths, the event map and the collection list.
                templetId = "" + templetItem.getId();
                style = templetItem.getStyle();
                templetWidth = templetItem.getWidth();
                templetHeight = templetItem.getHeight();

                // Width equal to or above height counts as landscape: 1280 by 720 and 720 by 720
                // both set isVertical to false, while 720 by 1280 sets it true.
                if ((templetWidth - templetHeight) >= 0) {
                    isVertical = false;
                    Logger.logError("isVertical = false");
                } else {
                    isVertical = true;
                }

                if (!StringUtils.isEmpty(templetId)) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("templetId", templetId);
                    StatHelper.trackEventAsync(activity, 2, 3, map);
                }
            }
        }

        // Sets the first label from the templet's VIP flag; the same call restores it after
        // decompression finishes.
        updateMakeButtonText();

        // The view model is scoped to this fragment and is given the id and style before any
        // download is requested.
        viewModel = ViewModelProviders.of(this).get(TempletDetailViewModel.class);
        viewModel.setTempletId(templetId);
        viewModel.setMode(style);

        // All three observers are bound to this fragment's lifecycle and return early unless
        // isProcessing is set.
        viewModel.getProgressLiveData().observe(this, item -> updateProgressButton(item));
        viewModel.getUnzipWork().observe(this, list -> onUnzipWorkChanged(list));
        viewModel.getDecompressWork().observe(this, list -> onDecompressWorkChanged(list));

        /**
         * 顺便缓存视频
         * 1.自定义尺寸视频进行动态设置播放器尺寸
         * 2.如果是竖版，则以高度为基准，按比例调整宽度
         * 3.如果是横版，则以宽度为基准，按比例调整高度
         */
        videoRe.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on its first call, so sizing, player creation and the detail request run
                // once per view setup rather than on every layout pass.
                videoRe.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // Portrait keeps the container height: a 720 by 1280 templet in a 600 px tall
                // container gives videoWidth = 600 * 720 / 1280 = 337 after integer division.
                // Landscape keeps the width: 1280 by 720 in a 1000 px wide container gives
                // videoHeight = 1000 * 720 / 1280 = 562.
                if (isVertical) {
                    videoHeight = videoRe.getHeight();
                    videoWidth = (videoHeight * templetWidth) / templetHeight;
                } else {
                    videoWidth = videoRe.getWidth();
                    videoHeight = (videoWidth * templetHeight) / templetWidth;
                }

                // For the portrait example, ratio = 1280 / 600 = 2.1333; the next line adds 0.005
                // to it, giving 2.1383.
                ratio = (templetHeight * 1.0) / (videoHeight * 1.0);
                ratio = (ratio * 100 + 0.5) / 100.0;

                // Guarded so the player and its cover are only added when no player exists yet.
                if (videoView == null) {
                    videoView = new LoopVideoView(activity);
                    // The player and the cover share these centred params, so the cover's rounded
                    // corners sit exactly over the video's bounds.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    videoView.setLayoutParams(params);
                    videoRe.addView(videoView, 0);

                    // The cover goes at index 1, above the player, and paints white rounded
                    // corners of 6 dp over it.
                    CircularCoverView coverView = new CircularCoverView(activity);
                    coverView.setCoverColor(getResources().getColor(R.color.white));
                    int dp = ScreenUtils.dpToPx(6);
                    coverView.setRadians(dp, dp, dp, dp);
                    coverView.setLayoutParams(params);
                    videoRe.addView(coverView, 1);

                    videoView.setVisibility(View.VISIBLE);

                    // Global player settings: no saved playback position, portrait as the normal
                    // orientation, and the Wi-Fi tip marked as already shown so playback starts
                    // without that prompt.
                    Jzvd.SAVE_PROGRESS = false;
                    Jzvd.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    Jzvd.WIFI_TIP_DIALOG_SHOWED = true;

                    // Uses the cover image as the player thumbnail when Fresco already holds it in
                    // its main disk cache; a miss leaves the thumbnail unchanged, and any
                    // exception here, including a failed cast, is swallowed.
                    try {
                        ImageRequest imageRequest = ImageRequest.fromUri(templetItem.getCoverUrl());
                        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, activity);
                        if ((ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey))) {
                            BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
                            File file = ((FileBinaryResource) resource).getFile();
                            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                            videoView.thumbImageView.setImageBitmap(bitmap);
                        }
                    } catch (Exception ignored) {
                    }
                }

                // The detail request is posted 50 ms after layout, once videoView exists, because
                // its response starts the demo video on that player.
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadTempletDetail(templetId);
                    }
                }, 50);
            }
        });
    }

    /**
     * Progress values act as status codes here: 201 and 202 show retry texts and re-enable the
     * button, so a tap runs the make flow again; 100 shows the unzip text; any other value, such
     * as 42, shows as a percentage.
     */
    private void updateProgressButton(ProgressItem progressItem) {
        if (!isProcessing) {
            return;
        }

        if (progressItem.getProgress() == 201) {
            doMake.setText("网络异常，点击重试");
            doMake.setEnabled(true);
        } else if (progressItem.getProgress() == 202) {
            doMake.setText("下载异常，点击重试");
            doMake.setEnabled(true);
        } else if (progressItem.getProgress() == 100) {
            doMake.setText("开始解压...");
        } else {
            doMake.setText("正在下载：" + progressItem.getProgress() + "%");
        }
    }

    /**
     * Only the first entry's b() is compared with SUCCEEDED; a match loads custom fonts from the
     * unpacked custom.json. A null or empty list is only logged.
     */
    private void onUnzipWorkChanged(List<androidx.work.r> workInfos) {
        if (!isProcessing) {
            return;
        }
        if (workInfos != null && !workInfos.isEmpty()) {
            if (workInfos.get(0).b() == androidx.work.State.SUCCEEDED) {
                //下载成功，开始下载字体
                loadCustomFonts();
            }
        } else {
            Logger.logError("liveData == null");
        }
    }

    /**
     * Waits until every entry's b() equals SUCCEEDED: with three entries and two succeeded nothing
     * happens, and the third success runs the steps below.
     */
    private void onDecompressWorkChanged(List<androidx.work.r> workInfos) {
        if (!isProcessing) {
            return;
        }
        if (workInfos != null && !workInfos.isEmpty()) {

            Logger.logError("监听到状态改变 解压缩");

            // 判断解压任务是否全部完成
            int successTimes = 0;
            for (androidx.work.r workInfo : workInfos) {
                if (workInfo.b() == androidx.work.State.SUCCEEDED) {
                    successTimes++;
                }
            }
            if (successTimes == workInfos.size()) {
                dismissLoading();

                Logger.logError("分解视频完成 " + System.currentTimeMillis());
                videoSplitDone = true;

                // This directory marks the templet as fully prepared, and prepareMake checks it
                // together with the zip to skip downloading next time; mkdir is not recursive, so
                // the templet's maker directory must already exist.
                File flagDir = new File(StorageFileUtils.getMakerDir() + templetId + "/deal_templet_flag/");
                if (!flagDir.exists()) {
                    flagDir.mkdir();
                }

                // Swaps the download percentage text back to the make label before the record task
                // navigates.
                updateMakeButtonText();
                runDownloadRecordTask();

                // Stores the prepared version under TEMPLET_VERSION_<id>; prepareMake compares it
                // with the server version and deletes the templet's files when the stored one is
                // lower.
                MMKV.defaultMMKV().encode("TEMPLET_VERSION_" + templetItem.getId(), templetItem.getVersion());
            }
        } else {
            Logger.logError("liveData == null");
        }
    }

    /**
     * The label depends only on the templet's VIP flag, not on the user's VIP status.
     */
    private void updateMakeButtonText() {
        if (templetItem.getIsVip() == 1) {
            doMake.setText("VIP专属");
        } else {
            doMake.setText("一键制作");
        }
    }

    /**
     * 下载成功了才会往下执行任务
     * 记录下载的模板资源
     */
    private void runDownloadRecordTask() {

        // The supplier reads download_<userId>.txt in the maker directory, a JSON list of
        // TempletItem, and appends this templet when no entry has the same id; an empty or missing
        // file starts a new one-item list.
        SugarTask.with(this).withSupplier(new SugarTask.ResultSupplier() {
            @Override
            public Object call() {

                ArrayList<TempletItem> localTemplet;
                String recordDir = StorageFileUtils.getMakerDir();
                String recordFileName = "download_" + UserSession.getUserId() + ".txt";
                String jsonListResult = StorageFileUtils.readFileText(recordDir + recordFileName);
                if (StringUtils.isEmpty(jsonListResult)) {
                    localTemplet = new ArrayList<>();
                    localTemplet.add(templetItem);
                    // The per-user download count rises only when the templet is new to the
                    // record, so preparing the same templet twice counts once.
                    increaseDownloadCount();
                } else {
                    localTemplet = JsonUtils.fromJsonList(jsonListResult, TempletItem.class);

                    boolean contains = false;
                    if (localTemplet != null && localTemplet.size() > 0) {
                        for (TempletItem item : localTemplet) {
                            if (item.getId() - templetItem.getId() == 0) {
                                contains = true;
                                break;
                            }
                        }
                    }
                    if (!contains) {
                        localTemplet.add(templetItem);
                        increaseDownloadCount();
                    }
                }

                // The record file is written only when the list has at least one item.
                if (localTemplet != null && localTemplet.size() > 0) {
                    StorageFileUtils.writeTextFile(JsonUtils.toJson(localTemplet), recordDir, recordFileName);
                }

                return null;
            }
        }).setErrorCallback(new SugarTask.ErrorCallback() {
            @Override
            public void onError(@NonNull Exception error) {
                Logger.logError("记录已下载  onBroken");

                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.logError("inDownloadFont: " + inDownloadFont + " isDestroy:" + viewDestroyed);

                        if ((!inDownloadFont) && (!viewDestroyed)) {
                            goToMakeStep();
                        }
                    }
                }, 500);
            }
        }).setSuccessCallback(new SugarTask.SuccessCallback() {
            @Override
            public void onSuccess(@Nullable Object result) {
                Logger.logError("记录已下载  onFinish");

                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.logError("inDownloadFont: " + inDownloadFont + " isDestroy:" + viewDestroyed);

                        if ((!inDownloadFont) && (!viewDestroyed)) {
                            goToMakeStep();
                        }
                    }
                }, 500);
            }
        }).execute();
    }


    /**
     * Reads DOWNLOAD_NUM<userId> with a default of 0 and stores it plus one, so a user's first
     * recorded download stores 1.
     */
    private void increaseDownloadCount() {
        int oldCount = (int) SpUtils.get(activity, "DOWNLOAD_NUM" + UserSession.getUserId(), 0);
        int newCount = oldCount + 1;
        SpUtils.put(activity, "DOWNLOAD_NUM" + UserSession.getUserId(), newCount);
    }

    /**
     * Does nothing without an id or while logged out, leaving the icon and collected as they were.
     * Membership is an exact string match against templetId in the session's JSON list, so "12"
     * does not match "120".
     */
    private void refreshCollectState() {
        if (!StringUtils.isEmpty(templetId) && UserSession.isLoggedIn()) {
            String collection = UserSession.getTempletId();
            if (!StringUtils.isEmpty(collection)) {
                ArrayList<String> collectList = JsonUtils.fromJsonList(collection, String.class);
                if (collectList.indexOf(templetId) > -1) {
                    collected = true;
                    doCollect.setImageResource(R.mipmap.ic_collected);
                    Logger.logError("此模板已收藏");
                } else {
                    collected = false;
                    doCollect.setImageResource(R.mipmap.icon_shoucang_gray);
                }
            } else {
                collected = false;
                doCollect.setImageResource(R.mipmap.icon_shoucang_gray);
            }
        }
    }

    /**
     * Each URL key maps to a .ttf file in the fonts directory, named with
     * FileNameUtils.getFileName. A file already on disk is counted at once; otherwise a d_2 is
     * built for the zips directory and .zip name, whose c override starts unzipFont and whose b
     * override taking a response counts the font.
     */
    private void downloadFonts(HashMap<String, String> fontUrls) {

        // fontCount is set before any counting so checkFontsReady can compare against it;
        // fontDoneCount is not reset here and depends on checkFontsReady and goToMakeStep having
        // zeroed it.
        fontCount = fontUrls.size();

        inDownloadFont = true;

        for (Map.Entry<String, String> entry : fontUrls.entrySet()) {
            String fontName = entry.getKey();
            String saveName = FileNameUtils.getFileName(fontName) + ".ttf";
            Logger.logError("待下载的字体名称 " + saveName);
            File file = new File(StorageFileUtils.getFontsDir(), saveName);
            if (file.exists()) {
                fontDoneCount[0]++;
                continue;
            }
            final String zipName = FileNameUtils.getFileName(fontName) + ".zip";
            final File zipFile = new File(StorageFileUtils.getZipsDir(), zipName);

            d_2 fileCallback = new d_2(StorageFileUtils.getZipsDir(), zipName) {
                @Override
                public void c(f_2<File> response) {
                    Logger.logError("开始解压缩字体");
                    unzipFont(zipFile);
                }

                @Override
                public void b(e_2 progress) {
                    super.b(progress);
                }

                @Override
                public void b(f_2<File> response) {
                    super.b(response);
                    if (!viewDestroyed) {
                        fontDoneCount[0]++;
                        checkFontsReady();
                    }
                }
            };
            com.d.a.b_2.a(fontName).a(activity).b(fileCallback);
        }

        // This final check covers fonts that were all on disk already: with two URLs and both .ttf
        // files present, fontDoneCount reaches 2 in the loop and this call finishes at once.
        checkFontsReady();
    }

    /**
     * One-element array counting finished fonts; the existing-file shortcut, the b override taking
     * a response and both outcomes of unzipFont each add one.
     */
    final int[] fontDoneCount = {0};

    /**
     * Fonts are ready when none were requested or all are counted, for example fontCount 3 and
     * fontDoneCount 3. The font state is then cleared, and navigation happens here only if
     * videoSplitDone is set; otherwise the record task navigates later.
     */
    private void checkFontsReady() {
        if (fontCount == 0 || (fontCount - fontDoneCount[0] == 0)) {
            inDownloadFont = false;
            fontCount = 0;
            fontDoneCount[0] = 0;
            if (videoSplitDone) {
                goToMakeStep();
            }
        }
    }

    /**
     * Extracts into the fonts directory through StorageFileUtils.unzipRenamed; any Throwable from
     * it is caught and logged inside the supplier, so the success callback still runs and counts
     * the font.
     */
    private void unzipFont(File zipFile) {
        SugarTask.with(this).withSupplier(new SugarTask.ResultSupplier() {
            @Override
            public Object call() {
                //解压缩字体文件
                String targetPath = StorageFileUtils.getFontsDir();
                try {
                    StorageFileUtils.unzipRenamed(zipFile, targetPath, true);
                } catch (Throwable t) {
                    Logger.logError("解压字体异常" + t.getMessage());
                }
                return null;
            }
        }).setErrorCallback(new SugarTask.ErrorCallback() {
            @Override
            public void onError(@NonNull Exception error) {
                // Both callbacks count the font even when extraction failed, so one bad font
                // cannot keep checkFontsReady waiting; the check is skipped once the view is
                // destroyed.
                fontDoneCount[0]++;
                if (!viewDestroyed) {
                    checkFontsReady();
                }
            }
        }).setSuccessCallback(new SugarTask.SuccessCallback() {
            @Override
            public void onSuccess(@Nullable Object result) {
                fontDoneCount[0]++;
                Logger.logError("解压字体完成");

                if (!viewDestroyed) {
                    checkFontsReady();
                }
            }
        }).execute();
    }

    /**
     * On success this copies the download URL and version into templetItem, which prepareMake and
     * the stored version read, sets detailLoaded, fills the author and summary views and starts
     * the demo video. On error the server message is shown as a toast.
     */
    private void loadTempletDetail(String templetId) {

        ApiRequests.fetchTemplet(activity, templetId, TempletDetailResponse.class, new ApiRequest.ResultCallback() {
            @Override
            public void onSuccess(Object data) {

                // A response after the view is destroyed, or one with no response or no data,
                // changes nothing and leaves detailLoaded as it was.
                if (viewDestroyed) {
                    return;
                }

                TempletDetailResponse tempResponse = (TempletDetailResponse) data;
                if (tempResponse == null) {
                    return;
                }

                TempletDetailData tempData = tempResponse.getData();
                if (tempData == null) {
                    return;
                }

                templetItem.setDownloadUrl(tempData.getDownloadUrl());
                templetItem.setVersion(tempData.getVersion());
                detailLoaded = true;

                nameTv.setText(StringUtils.nullToEmpty(tempData.getTitle()));
                timeTv.setText(tempData.getDuration() + "秒");
                summaryTv.setText(StringUtils.nullToEmpty(tempData.getSummary()));

                author = tempData.getAuthor();

                if (author != null) {
                    FrescoImageLoader.loadImage(author.getPortrait(),"", headImg);
                    userNameTv.setText(StringUtils.nullToEmpty(author.getNickname()));
                }

                String demoUrl = tempData.getDemoUrl();
                // Only URLs starting with "http" are played, through
                // App.getCache(activity).getProxyUrl; any other value leaves the player on its
                // thumbnail.
                if (!StringUtils.isEmpty(demoUrl) && demoUrl.startsWith("http")) {
                    String videoLink = App.getCache(activity).getProxyUrl(demoUrl);
                    videoView.setUp(videoLink, tempData.getTitle(), 0);
                    videoView.startVideo();
                }

                // Completes a make tapped while logged out: after LOGIN_SUCCESS reloads the
                // detail, the version is checked and the button is clicked in code, which runs
                // OnClick again.
                if (pendingMake) {
                    pendingMake = false;
                    if (!checkAppVersion()) {
                        return;
                    }
                    doMake.performClick();
                }
            }

            @Override
            public com.d.a.j.c_2 prepareRequest(com.d.a.j.c_2 request) {
                return request;
            }

            @Override
            public void onError(int code, String message, Object data) {
                if (!viewDestroyed) {
                    ToastUtils.showShort(activity, message);
                }
            }
        });
    }

    /**
     * Handler used only for postDelayed runnables in this fragment; its callback returns false for
     * any message.
     */
    private ButtonClickListener delayHandler = new ButtonClickListener(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            return false;
        }
    });

    /**
     * Counts messages from runFfmpeg: each 1001 adds one finished run, and the second closes
     * loading and navigates; 1002 shows a failure toast. Every message is reported as handled.
     */
    public ButtonClickListener ffmpegHandler = new ButtonClickListener(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            switch (message.what) {
                case 1001:
                    splitDoneCount++;
                    if (splitDoneCount == 2) {
                        dismissLoading();
                        goToMakeStep();
                    }
                    break;

                case 1002: {
                    dismissLoading();
                    ToastUtils.showShort(activity, "操作失败，请稍后重试");
                    Logger.logError("操作失败，请稍后重试");
                }
                break;
            }

            return true;
        }
    });

    private void splitVideoFrames() {

        // Resets the counter so the two ffmpeg runs started below each add one, and the second
        // 1001 message triggers navigation.
        splitDoneCount = 0;

        String[] commandsA = FfmpegCommands.videoToImages(
                StorageFileUtils.getMakerDir() + templetId + "/video-2281.mp4",
                StorageFileUtils.getMakerDir() + templetId + "/frames/",
                "mask_");
        runFfmpeg(commandsA);

        String[] commandsB = FfmpegCommands.videoToImages(
                StorageFileUtils.getMakerDir() + templetId + "/video-2280.mp4",
                StorageFileUtils.getMakerDir() + templetId + "/frames/",
                "cover_");
        runFfmpeg(commandsB);

    }

    /**
     * Number of finished ffmpeg runs in the current split, compared with 2 in ffmpegHandler.
     */
    int splitDoneCount = 0;

    /**
     * Null command arrays are ignored. onEnd sends 1001 whatever resultCode it gets, so a run with
     * any result counts toward the two completions.
     */
    private void runFfmpeg(String[] commands) {

        if (commands == null) {
            return;
        }

        FFmpegCmd.execute(commands, new FFmpegCmd.OnHandleListener() {
            @Override
            public void onBegin() {
                Logger.logError("ffmpeg开始分解视频1 " + System.currentTimeMillis());
            }

            @Override
            public void onEnd(int resultCode) {
                Logger.logError("ffmpeg完成分解视频1 " + System.currentTimeMillis());
                ffmpegHandler.sendEmptyMessage(1001);
            }
        });
    }

    /**
     * Loading is closed and fontDoneCount zeroed before the navigating guard, so these resets
     * happen even when a launch is already under way. The first call after each resume re-enables
     * the button and starts MakeFirstStepActivity with templetItem under "data"; later calls do
     * nothing until onResume clears navigating.
     */
    private void goToMakeStep() {
        dismissLoading();

        fontDoneCount[0] = 0;

        if (!navigating) {
            if (doMake != null) {
                doMake.setEnabled(true);
            }
            navigating = true;
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", templetItem);
            ActivityLauncher.startActivityWithBundle(activity, MakeFirstStepActivity.class, bundle);
        }
    }

    /**
     * Pauses playback before detaching the player. The view is only removed while videoRe still
     * has children, and an exception from removal is logged with videoView left set.
     */
    protected void removeVideoView() {
        if (videoView != null) {
            pauseVideo();
            if (videoRe != null && videoRe.getChildCount() > 0) {
                try {
                    videoRe.removeView(videoView);
                    videoView = null;
                } catch (Exception e) {
                    Logger.logError(e.getMessage());
                }
            }
        }
    }

    @OnClick({R.id.doMake,R.id.doCollect,R.id.toMaker,R.id.rightTv,R.id.leftIcon})
    void OnClick(View view){
        switch (view.getId()) {

            case R.id.leftIcon: {
                activity.finish();
            }
            break;

            case R.id.doMake: {

                if (ClickUtils.isFastClick()){
                    return;
                }

                HashMap<String, String> map = new HashMap<>();
                map.put("templetId", templetId);
                StatHelper.trackEventAsync(activity, 2, 4, map);

                if (!UserSession.checkLogin(activity)) {
                    pendingMake = true;
                    return;
                }

                // A failed detail request left the download URL and version unset: the detail is
                // asked again (a failure shows its message) and the make waits for the next tap.
                if (!detailLoaded) {
                    loadTempletDetail(templetId);
                    return;
                }

                pauseVideo();

                // A templet that needs a newer app first shows the toast from checkAppVersion,
                // then runs the update check 1500 ms later so its dialog follows the toast.
                if (!checkAppVersion()) {
                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkAppUpdate();
                        }
                    }, 1500);
                    return;
                }

                // 清理缓存后再准备制作
                if (AppConfig.testMode) {

                    clearCacheAndPrepare();

                } else {

                    // A VIP templet reaches prepareMake here only when getIsVip() is 1; free
                    // templets go straight to it.
                    if (templetItem.getIsVip() == 1) {
                        if (UserSession.getIsVip() == 0) {
                            if (!checkAppVersion()) {
                                delayHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkAppUpdate();
                                    }
                                }, 1500);
                                return;
                            }
                        } else if (UserSession.getIsVip() == 1) {
                            prepareMake();
                        }
                    } else {
                        prepareMake();
                    }
                }
            }
            break;

            case R.id.doCollect: {
                if (UserSession.checkLogin(activity)) {
                    if (!collected) {
                        collectTemplet();
                    } else {
                        cancelCollect();
                    }
                }
            }
            break;

            // Opens the author's page with index 2, type 2 and the AuthorData from the detail;
            // author stays null until the detail has loaded.
            case R.id.toMaker: {
                Bundle bundle = new Bundle();
                bundle.putInt("index", 2);
                bundle.putInt("type", 2);
                bundle.putSerializable("data", author);
                ActivityLauncher.startActivityWithBundle(activity, MeNormalActivity.class, bundle);
            }
            break;

            case R.id.rightTv: {
                shareTemplet();
            }
            break;
        }
    }

    /**
     * When a newer version is offered, isVersionNotIgnored is set true for getIsIgnore() == 0
     * before the update dialog is shown; a failure shows its message as a toast.
     */
    private void checkAppUpdate() {
        UpdateManager.getInstance().checkUpdate(activity, new UpdateCallback<VersionData>() {
            @Override
            public void onResult(boolean result, VersionData data) {
                dismissLoading();
                isDestroyedOrFinishRefresh();

                if (data != null) {
                    if (result) {
                        isVersionNotIgnored = (data.getIsIgnore() == 0);
                        UpdateManager.getInstance().showUpdateDialog(activity, data);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message, Object data) {
                dismissLoading();
                isDestroyedOrFinishRefresh();

                ToastUtils.showShort(activity, message);
            }
        });
    }

    /**
     * Resets the logged-in user's download count to 0, clears Fresco's caches, deletes the maker,
     * pictures and music directories, and recreates the zips and temp directories with
     * non-recursive mkdir. Both outcomes go on to prepareMake; the success path skips it once the
     * view is destroyed.
     */
    private void clearCacheAndPrepare() {

        showDefaultLoading();

        if (UserSession.isLoggedIn()) {
            SpUtils.put(activity, "DOWNLOAD_NUM" + UserSession.getUserId(), 0);
        }

        SugarTask.with(this).withSupplier(new SugarTask.ResultSupplier() {
            @Override
            public Object call() {

                Fresco.getImagePipeline().clearCaches();

                File makerDir = new File(StorageFileUtils.getMakerDir());
                StorageFileUtils.deleteRecursively(makerDir);

                File picsDir = new File(StorageFileUtils.getPicsDir());
                StorageFileUtils.deleteRecursively(picsDir);

                File musicDir = new File(StorageFileUtils.getMusicDir());
                StorageFileUtils.deleteRecursively(musicDir);

                File zipsDir = new File(StorageFileUtils.getZipsDir());
                if (!zipsDir.exists()) {
                    zipsDir.mkdir();
                }

                File tempDir = new File(StorageFileUtils.getTempDir());
                if (!tempDir.exists()) {
                    tempDir.mkdir();
                }

                return null;
            }
        }).setErrorCallback(new SugarTask.ErrorCallback() {
            @Override
            public void onError(@NonNull Exception error) {
                dismissLoading();
                prepareMake();
            }
        }).setSuccessCallback(new SugarTask.SuccessCallback() {
            @Override
            public void onSuccess(@Nullable Object result) {
                if (!viewDestroyed) {
                    dismissLoading();
                    prepareMake();
                }
            }
        }).execute();
    }

    private void prepareMake() {
        // MMKV's decodeInt returns 0 for a missing key, so a templet never prepared before with
        // server version 3 gives 0 - 3 < 0 and its maker directory is deleted; a stored 3 against
        // 3 keeps it.
        int localVersion = MMKV.defaultMMKV().decodeInt("TEMPLET_VERSION_" + templetItem.getId());
        if (localVersion - templetItem.getVersion() < 0) {
            File makerDir = new File(StorageFileUtils.getMakerDir() + templetId + "/");
            StorageFileUtils.deleteRecursively(makerDir);
        }

        // The button stays disabled until goToMakeStep or a 201 or 202 progress value re-enables
        // it, and isProcessing opens the observers.
        doMake.setEnabled(false);
        isProcessing = true;

        File zipFile = new File(StorageFileUtils.getZipsDir() + templetId + ".zip");
        File cfgWorkFlag = new File(StorageFileUtils.getMakerDir() + templetId + "/deal_templet_flag/");
        // The download is skipped only when both the zip and the flag directory exist. The flag is
        // written only after decompression succeeds, and a version bump removes it along with the
        // maker directory. The reuse path sets videoSplitDone itself so that checkFontsReady can
        // navigate.
        if (zipFile.exists() && cfgWorkFlag.exists()) {
            videoSplitDone = true;
            loadCustomFonts();
        } else {
            // 1.下载模板资源 并解压缩
            // 2.下载自定义字体

            String downloadUrl = templetItem.getDownloadUrl();

            if (!StringUtils.isEmpty(downloadUrl)) {
                // 开始下载
                showLoadingResId(R.string.loading_resource);
                // The view model's download then drives the progress, unzip and decompress
                // observers set up in initView.
                viewModel.downloadTemplet(downloadUrl, templetId);
            } else {
                // With no download URL there is nothing to fetch: an empty filter_videos directory
                // is made, with its parents, and the make step opens directly.
                dismissLoading();

                File filterVideosDir = new File(StorageFileUtils.getMakerDir() + templetId + "/filter_videos/");
                if (!filterVideosDir.exists()) {
                    filterVideosDir.mkdirs();
                }
                goToMakeStep();

            }
        }
    }

    private void loadCustomFonts() {
        // Each text item's non-empty font URL becomes a map key, so two items using the same font
        // give one download. A missing file, no text items or no font URLs go straight to
        // checkFontsReady, which treats zero fonts as ready.
        String customJson = StorageFileUtils.readFileText(StorageFileUtils.getMakerDir() + templetId + "/custom.json");

        if (!StringUtils.isEmpty(customJson)) {
            CustomData customData = JsonUtils.fromJson(customJson, CustomData.class);
            if (customData != null && customData.getText() != null && customData.getText().size() > 0) {
                HashMap<String, String> fontUrls = new HashMap<>();
                for (TextItem item : customData.getText()) {
                    if (!StringUtils.isEmpty(item.getFontUrl())) {
                        fontUrls.put(item.getFontUrl(), "");
                    }
                }
                if (fontUrls.size() > 0) {
                    showDefaultLoading();
                    downloadFonts(fontUrls);
                } else {
                    checkFontsReady();
                }
            } else {
                checkFontsReady();
            }
        } else {
            checkFontsReady();
        }
    }

    /**
     * On success the icon and collected flip and templetId is appended to the session's JSON list,
     * starting a new list when none parses.
     */
    private void collectTemplet() {

        showDefaultLoading();

        ApiRequests.addCollect(activity, "" + templetId, BaseResponse.class, new ApiRequest.ParamsCallback() {
            @Override
            public void onSuccess(Object data) {
                dismissLoading();
                ToastUtils.showShort(activity, "收藏成功");
                doCollect.setImageResource(R.mipmap.ic_collected);
                collected = true;
                ArrayList<String> collectList;
                collectList = JsonUtils.fromJsonList(UserSession.getTempletId(), String.class);
                if (collectList == null) {
                    collectList = new ArrayList<>();
                }
                collectList.add(templetId);
                UserSession.setTempletId(JsonUtils.toJson(collectList));
            }

            @Override
            public void onError(int code, String message, Object data) {
                dismissLoading();
                ToastUtils.showShort(activity, message);
            }

            @Override
            public HashMap<String, Object> buildParams(HashMap data) {
                return data;
            }

        });
    }

    /**
     * On success the first matching id is removed from the session's JSON list, which is rewritten
     * only when an entry was found.
     */
    private void cancelCollect() {

        showDefaultLoading();

        ApiRequests.deleteCollect(activity, "" + templetId, BaseResponse.class, new ApiRequest.ParamsCallback() {
            @Override
            public void onSuccess(Object data) {
                dismissLoading();
                ToastUtils.showShort(activity, "取消收藏成功");
                doCollect.setImageResource(R.mipmap.icon_shoucang_gray);
                collected = false;
                ArrayList<String> collectList;
                collectList = JsonUtils.fromJsonList(UserSession.getTempletId(), String.class);
                if (collectList != null && collectList.size() > 0) {
                    int itemIndex = collectList.indexOf(templetId);
                    if (itemIndex > -1) {
                        collectList.remove(itemIndex);
                        UserSession.setTempletId(JsonUtils.toJson(collectList));
                    }
                }
            }

            @Override
            public void onError(int code, String message, Object data) {
                dismissLoading();
                ToastUtils.showShort(activity, message);
            }

            @Override
            public HashMap<String, Object> buildParams(HashMap data) {
                return data;
            }
        });
    }

    /**
     * Builds share data from the templet's title, summary and cover, with a crop query appended to
     * the cover URL, and constructs ShareDialog with it; no reference to the dialog is kept.
     */
    private void shareTemplet() {

        ShareBean shareBean = new ShareBean();
        shareBean.setTitle(templetItem.getTitle());
        shareBean.setText(templetItem.getSummary());
        shareBean.setImgUrl(templetItem.getCoverUrl() + "?x-oss-process=image/crop,h_400,w_400,g_center");
        shareBean.setShareUrl("https://www.share.example/templet.html?id=" + templetItem.getId());
        shareBean.setType(1);

        new ShareDialog(activity, shareBean);
    }


    @Override
    public void onDestroy() {

        Logger.logError("templetdetailfragment onDestroy");

        // Detaches the player and asks the view model to cancelAll before the base class is torn
        // down.
        removeVideoView();
        if (viewModel != null) {
            viewModel.cancelAll();
        }
        com.d.a.b_2.a().k();
        super.onDestroy();
    }

    @Override
    protected void onRefreshData() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the player whenever the fragment leaves the foreground; pauseVideo swallows any
        // exception from the player's static pause.
        pauseVideo();
    }

    private void pauseVideo() {
        try {
            JzvdStd.goOnPlayOnPause();
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resumes the player with exceptions swallowed, then refreshes the collect state, or hides
        // the collect icon in test mode.
        try {
            JzvdStd.goOnPlayOnResume();
        } catch (Exception e) {
        }

        if (AppConfig.testMode) {
            doCollect.setVisibility(View.GONE);
        } else {
            refreshCollectState();
        }

        // vipLin shows only for a VIP templet when the user is logged out or not VIP; INVISIBLE
        // keeps its space in the layout.
        if (UserSession.isLoggedIn()) {
            if (UserSession.getIsVip() == 1) {
                vipLin.setVisibility(View.INVISIBLE);
            } else {
                if (templetItem.getIsVip() == 1) {
                    vipLin.setVisibility(View.VISIBLE);
                } else {
                    vipLin.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            if (templetItem.getIsVip() == 1) {
                vipLin.setVisibility(View.VISIBLE);
            } else {
                vipLin.setVisibility(View.INVISIBLE);
            }
        }

        // Clearing navigating here lets a make started after returning from the make step launch
        // it again.
        navigating = false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_templetdetail;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String str) {
        // Empty strings and MAKE_SUCCESS are ignored. For TEMPLET_DETAIL_PRESSBACK, Jzvd gets back
        // first and the activity finishes only when it did not handle it; LOGIN_SUCCESS reloads
        // the detail, which completes a pending make.
        if (!StringUtils.isEmpty(str) && !str.equals("MAKE_SUCCESS")) {
            if (str.equals("TEMPLET_DETAIL_PRESSBACK")) {

                if (Jzvd.backPress()) {
                    return;
                }
                activity.finish();
            }else if(str.equals("LOGIN_SUCCESS")){
                loadTempletDetail(templetId);
            }
        }
    }

    /**
     * 检测APP版本
     * 如果模板需要的APP版本比当前APP版本新，说明当前版本太低，需要升级APP。
     *
     * @return 判断结果
     */
    private boolean checkAppVersion() {
        // A templet with no android version passes for any app version. Otherwise both version
        // names go through StringUtils.parseVersionNumber, and the make is refused only when the
        // needed number is strictly larger, so equal numbers pass.
        if (!StringUtils.isEmpty(templetItem.getAndroidVersion())) {

            long neededVersion = StringUtils.parseVersionNumber(StringUtils.nullToEmpty(templetItem.getAndroidVersion()));
            long currentVersion = StringUtils.parseVersionNumber(StringUtils.nullToEmpty(AppDeviceInfo.getVersionName(activity)));

            if (neededVersion - currentVersion > 0) {
                ToastUtils.showShort(activity, "APP版本较低，请先升级APP版本");
                return false;
            }
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadProgressItem downloadItem) {
        // A failed item has b() called on the dialog and stops here. Progress is truncated to int
        // and values below 101 go on, so 100.7 becomes 100 while 101 is dropped.
        if (downloadItem != null) {

            Logger.logError("progress step： " + downloadItem.getProgress());
            if (downloadItem.isFailed()) {
                if (progressDialog != null) {
                    progressDialog.b();
                }
                return;
            }

            if ((int) downloadItem.getProgress() < 101) {
                updateDownloadDialog((int) downloadItem.getProgress());
            }
        }
    }

    private void updateDownloadDialog(int percent) {
        // Above 100 nothing happens. At 100, with a dialog and isVersionNotIgnored false, b() is
        // called on the dialog and nothing else. While the fragment is not resumed nothing is
        // shown. A missing dialog or a 0 update builds a fresh one, so each new download gets a
        // new dialog, and the percentage and its label are then passed to a(...).
        if (percent > 100) {
            return;
        }

        if (percent == 100) {
            if ((progressDialog != null) && (!isVersionNotIgnored)) {
                progressDialog.b();
                return;
            }
        }

        if (!resumed) {
            return;
        }

        if ((progressDialog == null) || (percent == 0)) {
            progressDialog = new com.maning.mndialoglibrary.MProgressBarDialog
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
        progressDialog.a(percent, "正在下载：" + percent + "%", true);
    }
}
