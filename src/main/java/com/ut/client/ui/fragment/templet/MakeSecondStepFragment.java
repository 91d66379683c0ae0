/*
 * Runs the second step of making a video from a template. It previews the template's filtered
 * video with optional music above a horizontal strip of sample frames that scrolls in step with
 * playback, with filter and music tabs below. On save it applies the chosen GPU filter if there is
 * one, then copies the video or muxes it with the music through ffmpeg, adds the result to the
 * media store and opens the success screen. initView builds every path from the template id,
 * creates the players, starts frame extraction and sizes the preview once layout is known. A 50 ms
 * timer posts tick messages to playbackHandler, which scroll the strip. Touching the strip pauses
 * playback and snaps it to the frame under the strip; FilterItem and MusicItem events from the
 * child pages change the filter and the music. The timer, playPosition, musicPath and the touch
 * and pause flags are shared by all these paths.
 */
package com.ut.client.ui.fragment.templet;

import android.arch.lifecycle.ViewModelProviders;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.frank.ffmpeg.FFmpegCmd;
import com.qmuiteam.qmui.widget.QMUIPagerAdapter;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.ut.client.R;
import com.ut.client.model.FilterItem;
import com.ut.client.model.MusicItem;
import com.ut.client.model.TempletItem;
import com.ut.client.model.UriItem;
import com.ut.client.ui.activity.templet.MakeSuccessActivity;
import com.ut.client.ui.adapter.SampleFramesListAdapter;
import com.ut.client.ui.bitmap.ImageEffects;
import com.ut.client.ui.bitmap.StatHelper;
import com.ut.client.ui.fragment.base.BaseFragment;
import com.ut.client.ui.fragment.templet.maker.FilterListFragment;
import com.ut.client.ui.fragment.templet.maker.MusicListFragment;
import com.ut.client.ui.fragment.viewmodel.MakeSecondStepViewModel;
import com.ut.client.utils.ActivityLauncher;
import com.ut.client.utils.ButtonClickListener;
import com.ut.client.utils.ClickUtils;
import com.ut.client.utils.Logger;
import com.ut.client.utils.RuntimeTypeMarker;
import com.ut.client.utils.SugarTask;
import com.ut.client.utils.ScreenUtils;
import com.ut.client.utils.StorageFileUtils;
import com.ut.client.utils.StringUtils;
import com.ut.client.utils.media.FfmpegCommands;
import com.ut.client.utils.toast.ToastUtils;
import com.ut.client.widget.gpuimage.FilterTools;
import com.ut.client.widget.gpuimage.GpuPassFilter;
import com.ut.client.widget.gpuimage.GpuVideoExporter;
import com.ut.client.widget.gpuimage.VideoSurfaceView;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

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

/**
 * @Description: 制作页
 */
@RuntimeTypeMarker
public class MakeSecondStepFragment extends BaseFragment {

    /**
     * Container for the preview. Its width is reset to the video's aspect in the layout listener,
     * and the VideoSurfaceView is added to it centred.
     */
    @BindView(R.id.videoRe)
    RelativeLayout videoRe;
    @BindView(R.id.titleTv)
    TextView titleTv;
    @BindView(R.id.leftIcon)
    TextView leftIcon;
    @BindView(R.id.rightTv)
    TextView rightTv;
    /**
     * Horizontal strip of sample frames, one item per 500 ms of video. Its first visible item is
     * what pausePlayback turns into a seek position.
     */
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.magicIndicator)
    MagicIndicator magicIndicator;
    @BindView(R.id.mViewPager)
    QMUIViewPager mViewPager;
    @BindView(R.id.doPlay)
    ImageView doPlay;
    /**
     * Hidden in initView; rightTv acts as the save button instead.
     */
    @BindView(R.id.doSave)
    TextView doSave;

    private SampleFramesListAdapter sampleAdapter;
    /**
     * Starts as the default "normal" filter set in initView and is replaced by each FilterItem
     * event. Its name string also picks which sample frame files loadSampleFrames lists.
     */
    private FilterItem selectedFilter;
    /**
     * Stays null until a MusicItem event arrives; exportVideo uses it only to decide whether the
     * music must be trimmed.
     */
    private MusicItem selectedMusic;
    private String templetId;
    private LinearLayoutManager layoutManager;
    private MediaPlayer musicPlayer, videoPlayer;
    private String[] pageTitles = {"  滤镜  ", "  音乐  "};
    private CommonNavigator navigator;
    private CommonNavigatorAdapter navigatorAdapter;
    private QMUIPagerAdapter pagerAdapter;
    /**
     * Playback position in milliseconds. The timer task copies it from the video, pausePlayback
     * sets it to sample index times 500, and completion or a music change resets it to 0.
     */
    private long playPosition = 0;
    /**
     * Static, so one Timer is shared by all instances of this class. cancelTimer nulls it because
     * a cancelled Timer cannot take new tasks, and startTimer then creates a fresh one.
     */
    private static Timer playbackTimer;
    PlaybackTask progressTask;
    /**
     * True from ACTION_DOWN or ACTION_MOVE until ACTION_UP or ACTION_CANCEL. While true, the timer
     * task skips its position updates and onScrolled keeps playback paused.
     */
    private boolean touchActive = false;
    private String filteredVideoPath = "";
    /**
     * An empty value means no music. exportVideo then copies the video instead of muxing it, and
     * the play button starts only the video.
     */
    private String musicPath = "";
    /**
     * When true, the strip settling to idle does not pause and seek playback. It is set after
     * completion and after a music change, and cleared on each touch down.
     */
    private boolean pausedByUser = false;
    /**
     * outputPath is the videos directory plus outputFileName; the save steps write the final file
     * here and hand it to the success screen.
     */
    String outputPath, outputFileName;
    private GPUImageFilter gpuFilter;
    private FilterTools.GpuFilterIntensity filterIntensity;
    /**
     * Index of the chosen filter; 0 means saveVideo skips the GPU export and merges the unfiltered
     * video directly.
     */
    private int filterIndex = 0;
    /**
     * Static, so it holds the last selected pager page for every instance.
     */
    public static int currentPage;
    private int videoWidth, videoHeight;
    /**
     * Video length in milliseconds read from metadata; 0 when no duration is available, which
     * yields no sample items.
     */
    private long videoDuration;
    /**
     * Set by scrollToSample when its target lies beyond the visible items; the scroll listener
     * finishes that scroll at targetSampleIndex once the strip goes idle.
     */
    private boolean pendingScroll = false;
    private int targetSampleIndex = 0;
    /**
     * Used as the file name prefix for this session's sample frames, so the names built in
     * initView match those that extractSampleFrames requests.
     */
    private long startTime;
    private VideoSurfaceView videoSurface;
    private int scrollDistance;
    private MakeSecondStepViewModel viewModel;
    private int maxScrollDistance = (ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(211)) * 3;
    private TempletItem templetItem;
    /**
     * onDestroy clears every callback queued here, so delayed setup and playback runnables do not
     * run after the fragment is gone.
     */
    private Handler mainHandler = new Handler();
    /**
     * Lets onSampleFramesLoaded act on only one emission per request. It is set in initView and
     * again when message 2001 restarts from the beginning.
     */
    private boolean pendingLoad;

    /**
     * initView reads the template from a Serializable argument under "data"; without it templetId
     * stays null.
     */
    public static MakeSecondStepFragment newInstance() {
        return new MakeSecondStepFragment();
    }

    /**
     * Reloads nothing; it only waits one second and then calls isDestroyedOrFinishRefresh.
     */
    @Override
    protected void onRefreshData() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isDestroyedOrFinishRefresh();
            }
        }, 1000);
    }

    /**
     * Does all setup in a fixed order: paths from the arguments, players, strip and view model,
     * then preview sizing after layout, pager setup after 50 ms, and the sample list built from
     * the video's duration.
     */
    @Override
    public void initView() {
        applyTitleBarPaddingDefault();
        showRightDrawable(leftIcon, R.mipmap.ic_back);
        rightTv.setText("保存");
        ImageEffects.userPictureCache.clear();
        doSave.setVisibility(View.GONE);
        startTime = System.currentTimeMillis();
        Bundle bundle = getArguments();
        if (bundle != null) {
            templetItem = (TempletItem) bundle.getSerializable("data");
            // Every file path below is built from this id. For example, id 42 gives makerDir +
            // "42/filter_videos/product_42.mp4" as the source video.
            templetId = "" + templetItem.getId();
            selectedFilter = new FilterItem();
            selectedFilter.setName("正常");
            selectedFilter.setNameStr("normal");
            selectedFilter.setCode("");
            filteredVideoPath = StorageFileUtils.getMakerDir() + templetId + "/filter_videos/" + "product_" + templetId + ".mp4";
        }
        // The random UUID makes each save's file name distinct, so saving the same template twice
        // does not overwrite the earlier output.
        outputFileName = "product_" + templetId + "_final_" + UUID.randomUUID() + ".mp4";
        outputPath = StorageFileUtils.getVideosDir() + outputFileName;
        musicPlayer = new MediaPlayer();
        // MediaPlayer.create returns an already prepared player, or null if the file cannot be
        // opened; the null case is why the later playback code checks videoPlayer before using it.
        videoPlayer = MediaPlayer.create(activity, Uri.parse("file://" + filteredVideoPath));
        if (!StringUtils.isEmpty(templetId)) {
            layoutManager = new LinearLayoutManager(activity);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            sampleAdapter = new SampleFramesListAdapter(TempletDetailFragment.templetWidth, TempletDetailFragment.templetHeight);
            recyclerView.setAdapter(sampleAdapter);
            recyclerView.addOnScrollListener(new SampleScrollListener());
            // Worked numbers: with a 1080 px wide screen and 74 dp = 222 px, the left padding is
            // 318 px and the right padding is 540 px.
            recyclerView.setPadding(ScreenUtils.getScreenWidth() / 2 - ScreenUtils.dpToPx(74), 0, ScreenUtils.getScreenWidth() / 2, 0);//修改RecyclerView左右滑动以填充中当前项
            // The listener returns false so the RecyclerView still scrolls. A touch down stops
            // playback and clears pausedByUser, so the strip's later idle state also snaps
            // playback to a frame.
            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            pausedByUser = false;
                            touchActive = true;
                            pausePlayback();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            touchActive = false;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            touchActive = true;
                            break;
                    }
                    return false;
                }
            });
            //初始化ViewModel
            viewModel = ViewModelProviders.of(this).get(MakeSecondStepViewModel.class);
            viewModel.setTempletId(templetId);
            // The observer is tied to this fragment's lifecycle, and each emission goes through
            // onSampleFramesLoaded.
            viewModel.getSampleFramesWork().observe(this, this::onSampleFramesLoaded);
            // Armed before extraction starts so the first emission of the work status is handled.
            pendingLoad = true;
            sampleAdapter.setNewData(null);
            extractSampleFrames();
        }
        // Sizing waits until videoRe has been measured. The listener removes itself so this
        // sizing, playback start and surface setup happen only once.
        videoRe.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                videoRe.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Vertical example: template 720x1280 with a videoRe height of 1000 gives width
                // 1000*720/1280 = 562 after integer division. Horizontal: template 1280x720 with a
                // width of 1080 gives height 607.
                if (TempletDetailFragment.isVertical) {
                    videoHeight = videoRe.getHeight();
                    videoWidth = videoHeight * TempletDetailFragment.templetWidth / TempletDetailFragment.templetHeight;
                } else {
                    videoWidth = videoRe.getWidth();
                    videoHeight = videoWidth * TempletDetailFragment.templetHeight / TempletDetailFragment.templetWidth;
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoRe.getLayoutParams();
                layoutParams.width = videoWidth;
                videoRe.setLayoutParams(layoutParams);
                if (!StringUtils.isEmpty(templetId)) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(videoWidth, 1);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    File f = new File(filteredVideoPath);
                    // Playback begins one second after layout, and only when the filtered video
                    // file exists.
                    if (f.exists()) {
                        playbackHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (videoPlayer != null) {
                                    videoPlayer.start();
                                    // At the end of the video, the timer stops, queued scroll
                                    // ticks are dropped and the position goes back to 0.
                                    // pausedByUser is set so the strip settling does not pause and
                                    // seek again.
                                    videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            cancelTimer();
                                            playbackHandler.removeMessages(1001);
                                            updatePlayIcon(false);
                                            playPosition = 0;
                                            pausedByUser = true;
                                            if (mp != null && mp.isPlaying()) {
                                                mp.pause();
                                                mp.seekTo((int) playPosition);
                                            }
                                            if (musicPlayer != null && musicPlayer.isPlaying()) {
                                                musicPlayer.pause();
                                                musicPlayer.seekTo((int) playPosition);
                                            }
                                        }
                                    });
                                    // Each time the video player reports prepared, it starts again
                                    // and restarts the scroll timer.
                                    videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                        @Override
                                        public void onPrepared(MediaPlayer mp) {
                                            videoPlayer.start();
                                            startTimer();
                                        }
                                    });
                                }
                                // Template music is looked for at makerDir/<id>/music.mp3. It
                                // plays only after the asynchronous prepare finishes, through the
                                // prepared listener.
                                musicPath = StorageFileUtils.getMakerDir() + templetId + "/music.mp3";
                                File f = new File(musicPath);
                                if (f.exists()) {
                                    try {
                                        musicPlayer.setDataSource(musicPath);
                                        musicPlayer.prepareAsync();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    musicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                        @Override
                                        public void onPrepared(MediaPlayer mp) {
                                            mp.start();
                                        }
                                    });
                                } else {
                                    // A template without music is saved as its video alone.
                                    musicPath = "";
                                }
                                // The strip timer starts here whether or not music was found.
                                startTimer();
                            }
                        }, 1000);
                    }
                    // With no playable video (videoPlayer null) there is no preview surface.
                    if (videoPlayer != null) {
                        // The surface is given the decoded video size and centred at the size
                        // computed above.
                        videoSurface = new VideoSurfaceView(activity, videoPlayer);
                        videoSurface.setSourceSize(videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight());
                        RelativeLayout.LayoutParams surfaceParams = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
                        surfaceParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        videoRe.addView(videoSurface, surfaceParams);
                    }
                }
            }
        });
        navigator = new CommonNavigator(activity);
        // The pager and indicator are built 50 ms later, after initView has returned.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initViewPager();
                initNavigator();
                navigator.setAdapter(navigatorAdapter);
                magicIndicator.setNavigator(navigator);
                ViewPagerHelper.bind(magicIndicator, mViewPager);
            }
        }, 50);
        //计算sample的采样数
        String videoPath = StorageFileUtils.getMakerDir() + templetId + "/filter_videos/product_" + templetId + ".mp4";
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        File f = new File(videoPath);
        if (f.exists()) {
            retriever.setDataSource(videoPath);
        }
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The metadata duration is a millisecond string; a missing value counts as 0.
        videoDuration = TextUtils.isEmpty(duration) ? 0 : Long.valueOf(duration);
        // One sample per 500 ms. For example, 12,300 ms gives 24 items, startTime_1.jpg to
        // startTime_24.jpg, and integer division drops the last 300 ms.
        int sampleNumber = (int) (videoDuration / 500);
        ArrayList<UriItem> sampleFrames = new ArrayList<>();
        for (int i = 0; i < sampleNumber; i++) {
            String framePath = StorageFileUtils.getMakerDir() + templetId + "/sample_frames/" + startTime + "_" + (i + 1) + ".jpg";
            UriItem item = new UriItem();
            item.setUri(Uri.parse("file://" + framePath));
            sampleFrames.add(item);
        }
        // After 800 ms the loading indicator is closed and the strip shows the list of frame
        // paths.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                sampleAdapter.setNewData(sampleFrames);
            }
        }, 800);
    }

    /**
     * Returns at once unless pendingLoad is set, so only one emission is handled per request. A
     * null or empty list is logged as an error; otherwise the first element's b().a() decides
     * whether a timestamp is logged.
     */
    private void onSampleFramesLoaded(List<androidx.work.r> workInfos) {
        if (!pendingLoad) {
            return;
        }
        pendingLoad = false;
        if (workInfos == null || workInfos.isEmpty()) {
            Logger.logError("liveData == null");
            return;
        }
        if (workInfos.get(0).b().a()) {
            Logger.logError("获取到样帧 " + System.currentTimeMillis());
        }
    }

    /**
     * Makes only the last directory level, so makerDir/<id> must already exist. Frames are
     * requested at one tenth of the template size, for example "72x128" for 720x1280. Stage 2 only
     * logs when it ends.
     */
    private void extractSampleFrames() {
        //提取视频样帧
        String sampleFramesPath = StorageFileUtils.getMakerDir() + templetId + "/sample_frames/";
        File sampleFramesDir = new File(sampleFramesPath);
        if (!sampleFramesDir.exists()) {
            sampleFramesDir.mkdir();
        }
        final String[] cmd = FfmpegCommands.extractFrames(filteredVideoPath, sampleFramesPath,
                startTime + "_", true, templetItem.getWidth() / 10 + "x" + templetItem.getHeight() / 10);
        executeFfmpeg(cmd, 2);
    }

    /**
     * Lists, on a background task, the sample_frames files whose names contain the selected
     * filter's name string. On success the strip's data is replaced, unless the view has been
     * destroyed; on failure the loading indicator closes and an error toast is shown.
     */
    private void loadSampleFrames() {
        ArrayList<UriItem> sampleFrames = new ArrayList<>();
        SugarTask.with(this).withSupplier(new SugarTask.ResultSupplier() {
            @Override
            public Object call() {
                File dir = new File(StorageFileUtils.getMakerDir() + templetId + "/sample_frames/");
                if (dir.exists()) {
                    File[] samples = dir.listFiles(new SampleFileFilter());
                    // Arrays.asList wraps the array without copying it, so the sort reorders
                    // samples in place and the loop below sees the sorted order. Names compare as
                    // text, so "t_10.jpg" sorts before "t_2.jpg".
                    Collections.sort(Arrays.asList(samples), new Comparator() {
                        @Override
                        public int compare(Object o, Object o1) {
                            return compareFiles((File) o, (File) o1);
                        }

                        public int compareFiles(File first, File second) {
                            if (first.isDirectory() && second.isFile())
                                return -1;
                            if (first.isFile() && second.isDirectory())
                                return 1;
                            return first.getName().compareTo(second.getName());
                        }
                    });
                    for (File file : samples) {
                        UriItem item = new UriItem();
                        item.setUri(Uri.parse("file://" + file.getPath()));
                        sampleFrames.add(item);
                    }
                }
                return null;
            }
        }).setSuccessCallback(new SugarTask.SuccessCallback() {
            @Override
            public void onSuccess(@Nullable Object o) {
                if (!viewDestroyed) {
                    sampleAdapter.setNewData(sampleFrames);
                    Logger.logError("展示样帧数据 " + System.currentTimeMillis());
                }
            }
        }).setErrorCallback(new SugarTask.ErrorCallback() {
            @Override
            public void onError(@NonNull Exception e) {
                dismissLoading();
                ToastUtils.showShort(activity, "数据异常，请稍后重试");
            }
        }).execute();
    }

    /**
     * With the default filter this accepts only names that contain "normal".
     */
    class SampleFileFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String filename) {
            return filename.contains(selectedFilter.getNameStr());
        }
    }

    /**
     * Builds one title per entry in pageTitles; tapping a title switches the pager to that page.
     * The indicator is a 40 dp by 2 dp line.
     */
    private void initNavigator() {
        this.navigatorAdapter = new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return pageTitles == null ? 0 : pageTitles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                final ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);
                titleView.setNormalColor(getResources().getColor(R.color.white));
                titleView.setSelectedColor(getResources().getColor(R.color.bg_ff5756));
                if (index < pageTitles.length)
                    titleView.setText(pageTitles[index]);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mViewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 2.0d));
                indicator.setLineWidth(UIUtil.dip2px(context, 40.0d));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(getResources().getColor(R.color.bg_ff5756));
                return indicator;
            }
        };
    }

    /**
     * Creates the child fragments on demand. They are added or reattached by tag, and all changes
     * of one pager update are collected in a single transaction that finishUpdate commits.
     */
    private void initViewPager() {
        pagerAdapter = new QMUIPagerAdapter() {
            private Fragment currentFragment = null;
            private FragmentTransaction transaction;

            @Override
            public boolean isViewFromObject(View view, Object fragment) {
                return view == ((Fragment) fragment).getView();
            }

            @Override
            public int getCount() {
                return pageTitles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return pageTitles[position];
            }

            @Override
            protected Object hydrate(ViewGroup container, int position) {
                BaseFragment fragment;
                Bundle bundle = new Bundle();
                bundle.putInt("index",position);
                switch (position) {
                    case 0:
                        fragment = FilterListFragment.newInstance();
                        break;
                    case 1:
                        fragment = MusicListFragment.newInstance();
                        bundle.putString("id", templetId);
                        break;
                    default:
                        fragment = FilterListFragment.newInstance();
                        break;
                }
                if(fragment!=null){
                    fragment.setArguments(bundle);
                }
                return fragment;
            }

            // Example: container id 123 and position 1 give
            // "QDFitSystemWindowViewPagerFragment:123:1". populate finds an existing fragment by
            // this tag and reattaches it instead of adding a duplicate.
            private String tagFor(int containerId, long id) {
                return "QDFitSystemWindowViewPagerFragment:" + containerId + ":" + id;
            }

            @Override
            protected void populate(ViewGroup container, Object object, int position) {
                String tag = tagFor(container.getId(), position);
                // The transaction is opened on first use and shared by populate and destroy until
                // finishUpdate commits it.
                if (transaction == null) {
                    transaction = getChildFragmentManager().beginTransaction();
                }
                Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
                if (fragment != null) {
                    transaction.attach(fragment);
                } else {
                    fragment = (Fragment) object;
                    transaction.add(container.getId(), fragment, tag);
                }
                // Pages other than the current one start with their menu and user-visible hint
                // off; setPrimaryItem turns them on for the page shown.
                if (fragment != currentFragment) {
                    fragment.setMenuVisibility(false);
                    fragment.setUserVisibleHint(false);
                }
            }

            @Override
            protected void destroy(ViewGroup container, int position, Object object) {
                if (transaction == null) {
                    transaction = getChildFragmentManager().beginTransaction();
                }
                // The fragment is detached, not removed, so it keeps its state and populate can
                // reattach it by tag.
                transaction.detach((Fragment) object);
            }

            @Override
            public void startUpdate(ViewGroup container) {
                // A view id is required because it is part of each fragment's tag and is the
                // container the fragments are added to.
                if (container.getId() == View.NO_ID) {
                    throw new IllegalStateException("ViewPager with adapter " + this
                            + " requires a view id");
                }
            }

            @Override
            public void finishUpdate(ViewGroup container) {
                if (transaction != null) {
                    // Commits at once without throwing if state is already saved. Nulling the
                    // transaction makes the next update open a new one.
                    transaction.commitNowAllowingStateLoss();
                    transaction = null;
                }
            }

            // Moves the menu and user-visible hint from the previous page to the newly shown one,
            // only when the page changes.
            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                Fragment fragment = (Fragment) object;
                if (fragment != currentFragment) {
                    if (currentFragment != null) {
                        currentFragment.setMenuVisibility(false);
                        currentFragment.setUserVisibleHint(false);
                    }
                    if (fragment != null) {
                        fragment.setMenuVisibility(true);
                        fragment.setUserVisibleHint(true);
                    }
                    currentFragment = fragment;
                    Logger.logError("当前项：" + position);
                }
            }
        };

        mViewPager.setSwipeable(true);
        // The limit equals the page count (two), so both list fragments stay alive while
        // switching.
        mViewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Logger.logError("");
                // An idle pager posts "START_TEMPLETS_ANI" on EventBus; dragging or settling posts
                // "STOP_TEMPLETS_ANI".
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    EventBus.getDefault().post("START_TEMPLETS_ANI");
                } else {
                    EventBus.getDefault().post("STOP_TEMPLETS_ANI");
                }
            }
        });
    }

    /**
     * The timer is stopped and the position saved only when the video was playing; the music is
     * paused on its own check.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (musicPlayer != null && musicPlayer.isPlaying()) {
            musicPlayer.pause();
        }
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.pause();
            playPosition = videoPlayer.getCurrentPosition();
            cancelTimer();
        }
    }

    /**
     * Cancelling discards every task scheduled on the shared timer.
     */
    private void cancelTimer() {
        if (playbackTimer != null) {
            playbackTimer.cancel();
            playbackTimer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Cleanup order: queued handler messages are dropped first, then playback stops, pending
        // work is cancelled, and both players are released.
        viewModel.startDeleteTempFilterVideos();
        playbackHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        stopPreview();
        // The player fields are nulled after release, so the null checks in listeners and handler
        // code skip them.
        if (viewModel != null) {
            viewModel.cancelWork();
        }
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Stops the timer and pauses both players. If a video player exists and videoRe has children,
     * it also removes the surface; any exception from that removal is only logged.
     */
    protected void stopPreview() {
        //取消计时器
        cancelTimer();
        //暂停播放器
        if (musicPlayer != null && musicPlayer.isPlaying()) {
            musicPlayer.pause();
        }
        if (videoPlayer != null) {
            if (videoPlayer.isPlaying()) {
                videoPlayer.pause();
            }
            //移除videoSurface
            if (videoRe != null && videoRe.getChildCount() > 0) {
                try {
                    videoRe.removeView(videoSurface);
                    videoSurface = null;
                } catch (Exception e) {
                    Logger.logError(e.getMessage());
                }
            }
        }
    }

    /**
     * 计时器
     */
    class PlaybackTask extends TimerTask {

        /**
         * Runs on the Timer thread every 50 ms and hands each tick to playbackHandler, which
         * scrolls the strip 3 dp; 500 ms of playback thus moves it 30 dp. Ticks are skipped while
         * touchActive is set, and an exception such as from a nulled player is swallowed.
         */
        @Override
        public void run() {
            if (!touchActive) {
                try {
                    playPosition = videoPlayer.getCurrentPosition();
                    playbackHandler.sendEmptyMessage(1001);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * 滑动监听
     */
    class SampleScrollListener extends RecyclerView.OnScrollListener {
        /**
         * A pending scroll is finished once the strip is idle. For example, target 30 with first
         * visible item 25 gives child index 5, and the strip scrolls by that child's left. Then,
         * unless pausedByUser is set, playback pauses and snaps to the current frame.
         */
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            //暂存的位置处理
            if (pendingScroll && newState == RecyclerView.SCROLL_STATE_IDLE) {
                pendingScroll = false;
                int offset = targetSampleIndex - layoutManager.findFirstVisibleItemPosition();
                if (offset >= 0 && offset < recyclerView.getChildCount()) {
                    View child = recyclerView.getChildAt(offset);
                    recyclerView.smoothScrollBy(child.getLeft(), 0);
                }
            }
            if (newState == RecyclerView.SCROLL_STATE_IDLE && !pausedByUser) {
                pausePlayback();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrollDistance = scrollDistance + dx;
            currentSampleIndex = layoutManager.findFirstVisibleItemPosition();
            if (currentSampleIndex == -1) {
                currentSampleIndex = lastSampleIndex;
            } else {
                lastSampleIndex = currentSampleIndex;
            }
            if (touchActive) {
                pausePlayback();
            }
        }
    }

    /**
     * -1 means no index has been seen yet, so pausePlayback does not seek.
     */
    int currentSampleIndex = -1;
    int lastSampleIndex = -1;

    /**
     * Message codes: 1001 is a timer tick that scrolls the strip, 3001 switches the music, 2001
     * plays the rebuilt filter video, 2002 reloads the sample frames, and 4001 finishes a save.
     * Every message is reported as handled.
     */
    public ButtonClickListener playbackHandler = new ButtonClickListener(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    recyclerView.scrollBy(ScreenUtils.dpToPx(3), 0);
                    break;
                case 3001:
                    // The current music is first moved to playPosition. The same file simply
                    // resumes; a different file is stopped, reset and prepared asynchronously,
                    // then started from its prepared listener, since MediaPlayer takes a new data
                    // source only after a reset.
                    if (msg.obj != null) {
                        musicPlayer.seekTo((int) playPosition);
                        MusicItem musicItem = (MusicItem) msg.obj;
                        if (TextUtils.equals(musicPath, musicItem.getLocalPath())) {
                            musicPlayer.start();
                        } else {
                            try {
                                musicPath = musicItem.getLocalPath();
                                if (musicPlayer != null) {
                                    musicPlayer.stop();
                                    musicPlayer.reset();
                                }
                                musicPlayer.setDataSource(musicPath);
                                musicPlayer.prepareAsync();
                                musicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        mp.start();
                                    }
                                });
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case 2001:
                    dismissLoading();
                    // If playback is at 0, the strip and the video go back to the start and
                    // pendingLoad is armed again; in either case the timer and the video then
                    // start.
                    filteredVideoPath = StorageFileUtils.getMakerDir() + templetId + "/filter_videos/" + "product_" + templetId + ".mp4";
                    File file = new File(filteredVideoPath);
                    if (file.exists()) {
                        if (playPosition == 0) {
                            scrollToSample(0);
                            seekVideo((int) playPosition);
                            pendingLoad = true;
                        }
                        startTimer();//启动计时器
                        videoPlayer.start();
                    }
                    break;
                case 2002:
                    loadSampleFrames();
                    break;
                // Adds the output to the media store and passes the template, with the output path
                // and creation time, to the success screen. It then posts "MAKE_SUCCESS" and
                // closes this activity.
                case 4001:
                    dismissLoading();
                    insertVideoToMediaStore();
                    Bundle bundle = new Bundle();
                    templetItem.setVideoLocalPath_pri(outputPath);
                    templetItem.setCreateTime(System.currentTimeMillis());
                    bundle.putSerializable("data", templetItem);
                    ActivityLauncher.startActivityWithBundle(activity, MakeSuccessActivity.class, bundle);
                    EventBus.getDefault().post("MAKE_SUCCESS");
                    activity.finish();
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Stops the timer and both players, then snaps the video to the start of the current frame.
     * For example, sample index 7 gives 7 * 500 = 3500 ms. The music is not moved here; pressing
     * play moves it.
     */
    private void pausePlayback() {
        cancelTimer();
        if (musicPlayer != null && musicPlayer.isPlaying()) {
            musicPlayer.pause();
        }
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.pause();
        }
        updatePlayIcon(false);
        if (currentSampleIndex > -1) {
            playPosition = currentSampleIndex * 500;
            seekVideo((int) playPosition);
        }
    }

    private void updatePlayIcon(boolean isPlay) {
        if (isPlay) {
            doPlay.setImageResource(R.mipmap.ic_make_pause);
        } else {
            doPlay.setImageResource(R.mipmap.ic_make_play);
        }
    }

    private void seekVideo(int position) {
        if (videoPlayer != null) {
            videoPlayer.seekTo(position);
        }
    }

    /**
     * leftIcon closes the activity, doPlay toggles playback, and rightTv starts the save.
     */
    @OnClick({R.id.leftIcon, R.id.doPlay, R.id.rightTv})
    void OnClick(View view) {
        switch (view.getId()) {
            case R.id.leftIcon:
                activity.finish();
                break;
            case R.id.doPlay:
                // Playback counts as running if either player is playing. Pausing records the
                // video position so a later resume continues from it.
                if ((videoPlayer != null && videoPlayer.isPlaying()) ||
                        (musicPlayer != null && musicPlayer.isPlaying())) {
                    cancelTimer();
                    if (videoPlayer != null && videoPlayer.isPlaying()) {
                        videoPlayer.pause();
                    }
                    if (musicPlayer != null && musicPlayer.isPlaying()) {
                        musicPlayer.pause();
                    }
                    playPosition = videoPlayer.getCurrentPosition();
                    updatePlayIcon(false);
                } else {
                    // Resuming from 0 first scrolls the strip to the start. After 200 ms both
                    // players move to playPosition and start, and so does the timer.
                    if (playPosition == 0) {
                        scrollToSample(0);
                    }
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            seekVideo((int) playPosition);
                            // With "无音乐" the preview stays silent, as the saved video will be.
                            if (!StringUtils.isEmpty(musicPath)) {
                                musicPlayer.seekTo((int) playPosition);
                                musicPlayer.start();
                            }
                            if (videoPlayer != null) {
                                videoPlayer.start();
                            }
                            startTimer();
                        }
                    }, 200);
                }
                break;
            case R.id.rightTv:
                // Stops all playback, records a stat event with the template id and shows the
                // making indicator. saveVideo runs 500 ms later.
                if (videoPlayer != null && videoPlayer.isPlaying()) {
                    videoPlayer.pause();
                }
                if (musicPlayer != null && musicPlayer.isPlaying()) {
                    musicPlayer.pause();
                }
                cancelTimer();
                updatePlayIcon(false);
                HashMap<String,String> map = new HashMap<>();
                map.put("templetId", templetId);
                StatHelper.trackEventAsync(activity, 2, 5, map);
                showLoadingResId(R.string.making);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.logError("点击保存 " + System.currentTimeMillis());
                        saveVideo();
                    }
                }, 500);
                break;
        }
    }

    /**
     * Save chain: a chosen filter (index above 0) runs the GPU export first and then merges its
     * output; otherwise the unfiltered video is merged directly.
     */
    private void saveVideo() {
        if (filterIndex > 0) {
            applyFilter();
        } else {
            exportVideo(filteredVideoPath);
        }
    }

    /**
     * Without music, the video is copied to outputPath on a background task and success sends
     * 4001. With music, ffmpeg stage 3 muxes video and audio, and the end of that stage sends 4001
     * or shows the error toast.
     */
    private void exportVideo(final String path) {
        if (StringUtils.isEmpty(musicPath)) {
            SugarTask.with(this).withSupplier(new SugarTask.ResultSupplier() {
                @Override
                public Object call() {
                    // A failed copy (no video to copy) goes to the error callback.
                    if (!StorageFileUtils.copyFile(path, outputPath)) {
                        throw new IllegalStateException("copy failed: " + path);
                    }
                    return null;
                }
            }).setSuccessCallback(new SugarTask.SuccessCallback() {
                @Override
                public void onSuccess(@Nullable Object o) {
                    playbackHandler.sendEmptyMessage(4001);
                }
            }).setErrorCallback(new SugarTask.ErrorCallback() {
                @Override
                public void onError(@NonNull Exception e) {
                    dismissLoading();
                    ToastUtils.showShort(activity, "数据异常，请稍后重试");
                }
            }).execute();
        } else {
            Logger.logError("开始合成视频 " + System.currentTimeMillis());
            boolean cropMusic = false;
            // The music is trimmed only when it is longer than the template. For example, a
            // template duration of 15 against music of 20 gives -5, which is below 0.
            if (selectedMusic != null) {
                double musicDuration = selectedMusic.getDuration();
                double templetDuration = templetItem.getDuration();
                if (templetDuration - musicDuration < 0) {
                    cropMusic = true;
                }
            }
            final String[] cmd;
            if (cropMusic) {
                Logger.logError("截取音乐合并");
                // The cut point is 500 ms past the video length; for example 12,300 ms becomes
                // 12,800 before ClickUtils.formatTime formats it.
                String time = ClickUtils.formatTime(videoDuration + 500);
                cmd = FfmpegCommands.trimMuxAudioVideo(path, musicPath, outputPath, time);
            } else {
                Logger.logError("不截取音乐合并");
                cmd = FfmpegCommands.muxAudioVideo(path, musicPath, outputPath);
            }
            executeFfmpeg(cmd, 3);
        }
    }

    /**
     * Runs the GPU export of the source video with the selected filter type on a background task.
     * On success it waits 500 ms and merges product_<id>_filter.mp4 from the filter_videos
     * directory; on failure the indicator closes and the error toast is shown.
     */
    private void applyFilter() {
        SugarTask.with(this).withSupplier(new SugarTask.ResultSupplier() {
            @Override
            public Object call() {
                try {
                    GpuVideoExporter exporter = new GpuVideoExporter(activity);
                    exporter.setSourcePath(new File(filteredVideoPath).getAbsolutePath());
                    exporter.setFilterType(selectedFilter.getFilterType());
                    exporter.export(templetId);
                } catch (Throwable t) {
                    t.printStackTrace();
                    // A failed export goes to the error callback, not on to the merge.
                    throw new IllegalStateException(t);
                }
                return null;
            }
        }).setSuccessCallback(new SugarTask.SuccessCallback() {
            @Override
            public void onSuccess(@Nullable Object o) {
                Logger.logError("导出滤镜视频完成 " + System.currentTimeMillis());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String filterOutputPath = StorageFileUtils.getMakerDir() + templetId + "/filter_videos/" + "product_" + templetId + "_filter.mp4";
                        exportVideo(filterOutputPath);
                    }
                }, 500);
            }
        }).setErrorCallback(new SugarTask.ErrorCallback() {
            @Override
            public void onError(@NonNull Exception e) {
                dismissLoading();
                ToastUtils.showShort(activity, "数据异常，请稍后重试");
            }
        }).execute();
    }

    /**
     * Cancelling the previous task keeps a single progress task per fragment. The new task runs at
     * once and then every 50 ms, and the icon switches to pause.
     */
    private void startTimer() {
        if (playbackTimer == null) {
            playbackTimer = new Timer();
        }
        if (progressTask != null) {
            progressTask.cancel();
        }
        progressTask = new PlaybackTask();
        playbackTimer.scheduleAtFixedRate(progressTask, 0, 50);
        updatePlayIcon(true);
    }

    /**
     * 插入媒体库
     */
    private void insertVideoToMediaStore() {
        File videoFile = new File(outputPath);
        if (!videoFile.exists())
            return;
        long dateTaken = System.currentTimeMillis();
        ContentResolver resolver = activity.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, videoFile.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, videoFile.getName());
        values.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, System.currentTimeMillis());
        values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // From Android 10 the media store fills in the path itself and refuses one from apps.
            values.put(MediaStore.Images.Media.DATA, videoFile.getAbsolutePath());
        }
        values.put(MediaStore.Video.Media.SIZE, videoFile.length());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(videoFile));
        activity.sendBroadcast(intent);
    }

    /**
     * There are three cases: at or before the first visible item, scroll straight to it; already
     * visible, scroll by its child's left; beyond the last visible item, scroll toward it and
     * finish in the idle listener.
     */
    protected void scrollToSample(int position) {
        targetSampleIndex = position;
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        if (position <= firstItem) {
            recyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            // position - firstItem turns the adapter position into a child index; for example,
            // position 4 with first visible item 2 gives child 2.
            int left = recyclerView.getChildAt(position - firstItem).getLeft();
            recyclerView.smoothScrollBy(left, 0);
        } else {
            recyclerView.smoothScrollToPosition(position);
            pendingScroll = true;
        }
    }

    /**
     * Records the filter and its index for the save. The preview filter group is rebuilt only when
     * none exists yet or the new filter's class differs, so choosing the same filter class keeps
     * the current group. A new group holds a pass filter and then the chosen filter, set to
     * intensity 50.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FilterItem msg) {
        if (msg != null) {
            selectedFilter = msg;
            filterIndex = msg.getIndex();
            if (gpuFilter == null || (msg.getGpuImageFilter() != null && !gpuFilter.getClass().equals(msg.getGpuImageFilter().getClass()))) {
                gpuFilter = msg.getGpuImageFilter();
                GPUImageFilterGroup multipleFilters = new GPUImageFilterGroup();
                multipleFilters.addFilter(new GpuPassFilter());
                multipleFilters.addFilter(gpuFilter);
                videoSurface.setFilter(multipleFilters);
                filterIntensity = new FilterTools.GpuFilterIntensity(gpuFilter);
                filterIntensity.adjust(50);
            }
        }
    }

    /**
     * An item with no local path means no music: the music pauses and musicPath is cleared, so the
     * save copies the video alone. Otherwise queued ticks and messages are dropped, a 3001 message
     * switches the music from 0, and after 200 ms the video and timer restart from the beginning.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MusicItem msg) {
        if (msg != null) {
            selectedMusic = msg;
            if (StringUtils.isEmpty(selectedMusic.getLocalPath())) {
                //无音乐
                if (musicPlayer != null && musicPlayer.isPlaying()) {
                    musicPlayer.pause();
                }
                musicPath = "";
            } else {
                if (videoPlayer != null && videoPlayer.isPlaying()) {
                    videoPlayer.pause();
                }
                cancelTimer();
                playbackHandler.removeCallbacksAndMessages(null);
                playPosition = 0;
                Message message = new Message();
                message.obj = msg;
                message.what = 3001;
                playbackHandler.sendMessage(message);
                // Set before scrolling to 0 so the strip settling there does not pause the restart
                // that follows.
                pausedByUser = true;
                scrollToSample(0);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        seekVideo((int) playPosition);
                        if (videoPlayer != null) {
                            videoPlayer.start();
                        }
                        startTimer();
                    }
                }, 200);
            }
        }
    }

    /**
     * Takes UriItem events and does nothing with them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UriItem msg) {
    }

    /**
     * Builds a video from the frames directory, using the item's code as the filter_complex
     * argument, into product_<id>_<name>.mp4. The name comes from selectedFilter. Stage 1 sends
     * 2001 when ffmpeg ends, whatever its result code.
     */
    private void combineFilterVideo(FilterItem item) {
        Logger.logError("开始合成视频 " + System.currentTimeMillis());
        final String[] cmd = FfmpegCommands.combineFrameImages(
                StorageFileUtils.getMakerDir() + templetId + "/frames/",
                StorageFileUtils.getMakerDir() + templetId + "/filter_videos/" + "product_" + templetId + "_" + selectedFilter.getNameStr() + ".mp4",
                " -filter_complex " + item.getCode());
        executeFfmpeg(cmd, 1);
    }

    // stage: 1 合成图片视频, 2 分解视频样帧, 3 合成最终视频
    private void executeFfmpeg(final String[] cmd, final int stage) {
        if (cmd == null) return;
        // Results are passed on through playbackHandler, so the UI work runs on that handler's
        // thread. Stage 2 only logs; stage 1 always continues; stage 3 goes to 4001 only when the
        // result code is 0.
        FFmpegCmd.execute(cmd, new FFmpegCmd.OnHandleListener() {
            @Override
            public void onBegin() {
                if (stage == 1) {
                    Logger.logError("ffmpeg开始合成视频 " + System.currentTimeMillis());
                } else if (stage == 2) {
                    Logger.logError("开始分解视频成为帧：" + System.currentTimeMillis());
                } else if (stage == 3) {
                    Logger.logError("ffmpeg开始合成视频 " + System.currentTimeMillis());
                }
            }

            @Override
            public void onEnd(int resultCode) {
                if (stage == 1) {
                    Logger.logError("ffmpeg完成合成视频 " + System.currentTimeMillis());
                    playbackHandler.sendEmptyMessage(2001);
                } else if (stage == 2) {
                    Logger.logError("ffmpeg完成分解视频 " + System.currentTimeMillis());
                } else if (stage == 3) {
                    Logger.logError("ffmpeg完成合成视频 " + System.currentTimeMillis());
                    if (resultCode == 0) {
                        playbackHandler.sendEmptyMessage(4001);
                    } else {
                        // No output was written: the save fails as the other save steps do.
                        playbackHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                ToastUtils.showShort(activity, "数据异常，请稍后重试");
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Supplies the layout that the BindView fields above are bound against.
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_makesecondstep;
    }
}
