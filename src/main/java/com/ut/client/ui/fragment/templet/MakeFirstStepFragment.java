/*
 * Runs the first step of building a video from a template: the user fills in each shot's picture
 * and text, then starts rendering. The template arguments and four JSON files in the template's
 * maker directory drive everything. After imgRe is measured, the code builds one preview layout
 * per shot (crop view, image view, select icon) and keeps those views in index-parallel lists.
 * Each edit re-snapshots the shot's preview into a temp JPG, which the horizontal thumbnail list
 * shows. The Next button starts a pipeline chosen by style: 1 crops every shot then runs
 * view-model work and an ffmpeg concat, 2 overlays a composed PNG on a background video, and 3
 * encodes an animated photo movie. All three report success through message 1001 on uiHandler,
 * which opens the second step.
 */
package com.ut.client.ui.fragment.templet;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.frank.ffmpeg.FFmpegCmd;
import com.hw.photomovie.c.d_2;
import com.hw.photomovie.render.GLTextureView;
import com.maning.mndialoglibrary.MProgressBarDialog;
import com.qmuiteam.qmui.a.g;
import com.ut.client.R;
import com.ut.client.model.CombineProgressItem;
import com.ut.client.model.TempletItem;
import com.ut.client.model.UriItem;
import com.ut.client.model.make.AnimationData;
import com.ut.client.model.make.AnimationItem;
import com.ut.client.model.make.CustomData;
import com.ut.client.model.make.ResourceData;
import com.ut.client.model.make.SnapshotData;
import com.ut.client.model.make.SnapshotItem;
import com.ut.client.model.make.SnapshotMediaItem;
import com.ut.client.model.make.SnapshotTextItem;
import com.ut.client.model.make.TextItem;
import com.ut.client.ui.dialog.TextEditDialog;
import com.ut.client.ui.activity.templet.MakeSecondStepActivity;
import com.ut.client.ui.adapter.SelectedPicListAdapter;
import com.ut.client.ui.bitmap.AnimationBuilder;
import com.ut.client.ui.bitmap.ImageEffects;
import com.ut.client.ui.bitmap.UserSession;
import com.ut.client.ui.fragment.base.BaseFragment;
import com.ut.client.ui.fragment.viewmodel.MakeFirstStepViewModel;
import com.ut.client.utils.ButtonClickListener;
import com.ut.client.utils.SugarTask;
import com.ut.client.utils.RuntimeTypeMarker;
import com.ut.client.utils.Constants;
import com.ut.client.utils.StorageFileUtils;
import com.ut.client.utils.ActivityLauncher;
import com.ut.client.utils.Logger;
import com.ut.client.utils.FileNameUtils;
import com.ut.client.utils.SpUtils;
import com.ut.client.utils.StringUtils;
import com.ut.client.utils.ClickUtils;
import com.ut.client.utils.ScreenUtils;
import com.ut.client.utils.http.JsonUtils;
import com.ut.client.utils.media.FfmpegCommands;
import com.ut.client.utils.toast.ToastUtils;
import com.ut.client.widget.DividerItemDecoration;
import com.ut.client.widget.cropimage.CropZoomImageView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@RuntimeTypeMarker
public class MakeFirstStepFragment extends BaseFragment {
    @BindView(R.id.rightTv)
    TextView rightTv;
    @BindView(R.id.titleTv)
    TextView titleTv;
    @BindView(R.id.leftIcon)
    TextView leftIcon;
    @BindView(R.id.doSave)
    TextView doSave;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.imgRe)
    RelativeLayout imgRe;
    @BindView(R.id.inputTv)
    TextView inputTv;
    @BindView(R.id.inputLin)
    LinearLayout inputLin;

    /**
     * Holds one UriItem per shot, appended by addPreviewLayouts, so adapter position i is shot i.
     * Each item stores the latest saved thumbnail's uri and path and the flag handlePickResult
     * sets when the user picks a picture.
     */
    private SelectedPicListAdapter adapter;
    /**
     * Passed on unchanged to MakeSecondStepActivity under the same "data" key it arrived with.
     */
    private TempletItem templet;
    /**
     * Output pixel size of the template. Every centre, width and height read from the JSON is a
     * fraction of these; for example centreX 0.5 on a 1080-wide template is x = 540.
     */
    private int templetWidth;
    private int templetHeight;
    private String templetId;
    /**
     * Chooses the pipeline: 1 is cropped per-shot pictures, 2 is a single composed frame over a
     * background video, and 3 is the photo-movie encoder. Any other value only gets the preview
     * setup in the else branch of loadTempletConfigs.
     */
    private int style;
    private AnimationData animationData;
    private CustomData customData;
    private ResourceData resourceData;
    private SnapshotData snapshotData;
    /**
     * Both codes are private to this fragment. REQUEST_PICK returns from the gallery, and
     * REQUEST_CROP returns from the system crop that startSystemCrop launches; UCrop results use
     * the library's own code.
     */
    private final int REQUEST_PICK = 100;
    private final int REQUEST_CROP = 200;
    /**
     * Maps each text item's name to its current content. showTextItems fills it and the refresh
     * path updates it. submitMake stores it as JSON under MAKE_TV_CONTENTS_ plus the template id.
     */
    private HashMap<String, Object> textData = new HashMap<>();
    private int previewWidth, previewHeight;
    /**
     * Template pixels per preview pixel. Touch coordinates are multiplied by it, and preview text
     * sizes and boxes are divided by it.
     */
    private double ratio;
    /**
     * Index of the shot being edited. The thumbnail list, the touch handler, replaceImage,
     * handlePickResult and the text-edit handler all read it, so changing it redirects every later
     * edit.
     */
    private int currentIndex = 0;
    private int snapshotCount = 0;//模板中心的镜头数量
    /**
     * These four lists get one entry per shot from createPreviewLayout, in shot order, so the same
     * index addresses the same shot in each of them and in previewLayouts.
     */
    private ArrayList<CropZoomImageView> cropViews = new ArrayList<>();
    private ArrayList<AppCompatImageView> imageViews = new ArrayList<>();
    private ArrayList<AppCompatImageView> selectIcons = new ArrayList<>();
    private ArrayList<RelativeLayout> previewLayouts = new ArrayList<>();
    /**
     * Used by style 2: it starts as shot 0's demo image paths, one per media item in order, and
     * composeFrame decodes media item i from entry i.
     */
    private String[] mediaPaths;//当前镜头的多个媒体源路径
    private int mediaIndex;//当前要被替换的媒体显示项的索引标识值
    private int textIndex;//当前要被替换的文本显示项的索引标识值
    /**
     * Blocks a second press on Next while a run is going. It is set back to true on validation
     * failure, error 1002, a failed style-3 encode, and when the second step opens.
     */
    private boolean clickable = true;
    private TextEditDialog textEditDialog;
    /**
     * Outer index is the shot. showTextItems appends one inner list per call, empty for a shot
     * without text; textViewsList mirrors it with the TextViews shown for those items.
     */
    private ArrayList<ArrayList<SnapshotTextItem>> textItemsList = new ArrayList<>();
    private ArrayList<ArrayList<TextView>> textViewsList = new ArrayList<>();
    private MakeFirstStepViewModel viewModel;
    private MProgressBarDialog progressDialog;
    /**
     * Percent shown in the progress dialog. It is reset to 0 by submitMake, advanced by the
     * simulated loop, work callbacks and CombineProgressItem events, and set to 100 on success.
     */
    private float progress = 0;

    /**
     * Receives edited text from TextEditDialog, which is given this handler; msg.obj carries the
     * new string. The same handler also runs the delayed thumbnail captures and re-enable
     * runnables posted elsewhere.
     */
    private ButtonClickListener mainHandler = new ButtonClickListener(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The edited item's name is read from the JSON model at textIndex. Every item of the
            // current shot with that name gets the new text, so duplicates under one name change
            // together.
            String name = snapshotData.getSnapshot().get(currentIndex).getText().get(textIndex).getName();
            //修改文本项的内容
            for (SnapshotTextItem stItem : textItemsList.get(currentIndex)) {
                if (TextUtils.equals(stItem.getName(), name)) {
                    stItem.setContent((String) msg.obj);
                }
            }
            // Style 2 redraws the whole composed frame. Other styles only rewrite the one TextView
            // at textIndex through the refresh path.
            if (style == 2) {
                composeFrame();//修改文本并重新绘制图层
            } else {
                showTextItems(currentIndex, true);
            }
            // Re-snapshots the edited shot so its thumbnail shows the new text.
            saveSnapshotPic(currentIndex);
            return false;
        }
    });

    /**
     * Set when a style-1 run starts; used only to log elapsed times.
     */
    long startTime = 0l;

    /**
     * Read from the template as a decimal string and truncated, so "29.97" becomes 29. It falls
     * back to 24 when the string is empty.
     */
    int frameRate;

    private ButtonClickListener progressHandler = new ButtonClickListener(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only message 3333 is handled. It simulates progress at one point every 150 ms, so 0
            // to 100 takes about 15 s. At 100 it keeps checking every 150 ms and signals
            // completion once ffmpegDone is true.
            if (msg.what == 3333) {
                if (progress < 100) {
                    progress++;
                    updateProgress((int) progress);
                    progressHandler.sendEmptyMessageDelayed(3333, 150);
                } else {
                    // ffmpegDone is set by the style-2 encode's onEnd. Until then the loop keeps
                    // the dialog at 100 and polls; once it is true, 1001 opens the next step.
                    if (ffmpegDone) {
                        progressHandler.removeCallbacksAndMessages(null);
                        uiHandler.sendEmptyMessage(1001);
                    } else {
                        progressHandler.sendEmptyMessageDelayed(3333, 150);
                    }
                }
            }
            return false;
        }
    });

    /**
     * Central result channel for a run: 1001 is success from any style and 1002 is failure. Its
     * handler returns true, so each message is treated as handled here.
     */
    public ButtonClickListener uiHandler = new ButtonClickListener(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    //合成完成
                    progress = 100;
                    updateProgress((int) progress);
                    // The switch to the next screen runs 50 ms later, after the dialog has been
                    // updated to 100.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.b();
                            clickable = true;
                            goToMakeSecondStep();
                        }
                    }, 50);
                    break;
                // 1002 ends a failed run: the progress loop and dialog stop, Next is re-enabled,
                // and a toast tells the user.
                case 1002:
                    progressHandler.removeCallbacksAndMessages(null);
                    if (progressDialog != null) {
                        progressDialog.b();
                    }
                    clickable = true;
                    dismissLoading();
                    ToastUtils.showShort(activity, "制作失败，请稍后重试");
                    break;
            }
            return true;
        }
    });

    /**
     * Creates the fragment without arguments. The caller must set a Bundle with the template under
     * "data" before initView reads it.
     */
    public static MakeFirstStepFragment newInstance() {
        return new MakeFirstStepFragment();
    }

    /**
     * 刷新数据
     */
    @Override
    protected void onRefreshData() {
        // Defers the refresh-finish call by one second on uiHandler; onDestroy clears it if still
        // pending.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isDestroyedOrFinishRefresh();
            }
        }, 1000);
    }

    /**
     * 初始化视图
     */
    @Override
    public void initView() {
        // initView runs once the views are bound. It reads the template, prepares the thumbnail
        // list and view model, and defers the size-dependent setup to the first layout pass of
        // imgRe.
        applyTitleBarPaddingDefault();
        showRightDrawable(leftIcon, R.mipmap.ic_back);
        rightTv.setText("下一步");

        com.hw.photomovie.j.a_2.c().a(getResources());

        doSave.setVisibility(View.GONE);

        // Everything below depends on templetId, which forms the maker directory path used by
        // every file read and write in this class.
        Bundle bundle = getArguments();
        if (bundle != null) {
            templet = (TempletItem) bundle.getSerializable("data");
            templetId = templet.getId() + "";
            style = templet.getStyle();
            templetWidth = templet.getWidth();
            templetHeight = templet.getHeight();
            if (!StringUtils.isEmpty(templet.getFrameRate())) {
                frameRate = (int) Double.parseDouble(templet.getFrameRate());
            } else {
                frameRate = 24;
            }
        }

        // mkdir creates only the last directory level, so the template's maker directory must
        // already exist for filter_videos to appear.
        File filterVideosDir = new File(StorageFileUtils.getMakerDir() + templetId + "/filter_videos/");
        if (!filterVideosDir.exists()) {
            filterVideosDir.mkdir();
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SelectedPicListAdapter(templetWidth, templetHeight);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, RecyclerView.HORIZONTAL, ScreenUtils.dpToPx(10), getResources().getColor(R.color.colorPrimary)));
        recyclerView.setAdapter(adapter);
        // The first tap on a thumbnail selects that shot and shows its preview; a second tap on
        // the already selected shot opens the gallery.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (ClickUtils.isFastClick()) return;
                if (position == currentIndex) {
                    //两次点击相同的项，才调用系统相册
                    pickImage();
                } else {
                    currentIndex = position;
                    refreshSelection();
                }
            }
        });

        initViewModel();

        // Preview size can only be computed once imgRe has been measured, which is why the configs
        // load from inside this listener: addPreviewLayouts and all text placement use
        // previewWidth, previewHeight and ratio.
        imgRe.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the block run a single time, even though later
                // layout changes fire more global layout events.
                imgRe.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                //竖屏以预览框高度为准，否则以宽度为准，按模板宽高比计算预览尺寸
                if (TempletDetailFragment.isVertical) {
                    // Example: a 1080x1920 template with imgRe 800 px high gives previewWidth =
                    // 800 * 1080 / 1920 = 450. The multiplication comes first, so the integer
                    // division loses less.
                    previewHeight = imgRe.getHeight();
                    previewWidth = previewHeight * templetWidth / templetHeight;
                } else {
                    previewWidth = imgRe.getWidth();
                    previewHeight = previewWidth * templetHeight / templetWidth;
                }
                // Example: templetHeight 1920 over previewHeight 800 is 2.4. Times 100 plus 0.5 is
                // 240.5, and divided by 100 the final ratio is 2.405.
                ratio = (templetHeight / (double) previewHeight);
                ratio = ratio * 100 + 0.5;
                ratio = ratio / 100;
                Logger.logError("ratio: " + ratio);
                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) imgRe.getLayoutParams();
                rl.width = previewWidth;
                imgRe.setLayoutParams(rl);
                loadTempletConfigs();
                // After 200 ms this reselects shot 0 so that only its preview is visible and the
                // adapter highlights the first item.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentIndex = 0;
                        refreshSelection();
                    }
                }, 200);
            }
        });
    }

    /**
     * Sets up the view model and observes both work lists. The observers
     * act only while processing is true.
     */
    private void initViewModel() {
        // The view model is scoped to this fragment. It is given the template id and frame rate
        // before any work starts, because startFrameProcessing calls it without arguments.
        viewModel = ViewModelProviders.of(this).get(MakeFirstStepViewModel.class);
        viewModel.setTempletId(templetId);
        viewModel.setFramerate(frameRate);
        // Both observers are tied to this fragment's lifecycle. They return immediately unless a
        // style-1 run has set processing.
        viewModel.getDealFramesWork().observe(this, workInfos -> onFramesProcessed(workInfos));
        viewModel.getCombineVideoWork().observe(this, workInfos -> onMergeWorkChanged(workInfos));
    }

    /**
     * Counts the entries whose b().a() check passes and moves on only when every entry passes. For
     * example, with four entries and three passing nothing happens; when the fourth passes,
     * processing is cleared so later emissions are ignored, and mergeVideos starts.
     */
    private void onFramesProcessed(List<androidx.work.r> workInfos) {
        if (!processing) return;
        if (workInfos == null || workInfos.isEmpty()) {
            Logger.logError("liveData == null");
            return;
        }
        int processed = 0;
        for (androidx.work.r item : workInfos) {
            if (item.b().a()) {
                processed++;
            }
        }
        if (processed == workInfos.size()) {
            Logger.logError("处理帧完成 " + System.currentTimeMillis());
            Logger.logError("处理帧加合成视频片段时间：" + (System.currentTimeMillis() - startTime));
            processing = false;
            // Adds 0 to 4 points to the bar, so progress moves forward a little before the concat
            // starts.
            int random = new Random().nextInt(5);
            Logger.logError("随机数：" + random);
            progress += random;
            updateProgress((int) progress);
            dismissLoading();
            mergeVideos();//合成视频片段
        }
    }

    /**
     * Only the first entry of the list is checked. When it passes, the bar is set to 100 and the
     * second step opens after 50 ms.
     */
    private void onMergeWorkChanged(List<androidx.work.r> workInfos) {
        if (!processing) return;
        if (workInfos == null || workInfos.isEmpty()) {
            Logger.logError("liveData == null");
            return;
        }
        if (workInfos.get(0).b().a()) {
            Logger.logError("处理帧加合成需要总时间 " + (System.currentTimeMillis() - startTime));
            dismissLoading();
            progress = 100;
            updateProgress((int) progress);
            progressDialog.b();
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickable = true;
                    goToMakeSecondStep();
                }
            }, 50);
        }
    }

    /**
     * The four JSON files are read and parsed on a worker. The fields are assigned there and then
     * read on the main thread in onSuccess, which runs after call returns.
     */
    private void loadTempletConfigs() {
        SugarTask.with(this)
                .withSupplier(new SugarTask.ResultSupplier() {
                    @Override
                    public Object call() {
                        String animationConfig = StorageFileUtils.readFileText(StorageFileUtils.getMakerDir() + templetId + "/animation.json");
                        animationData = JsonUtils.fromJson(animationConfig, AnimationData.class);
                        String customConfig = StorageFileUtils.readFileText(StorageFileUtils.getMakerDir() + templetId + "/custom.json");
                        customData = JsonUtils.fromJson(customConfig, CustomData.class);
                        String resourceConfig = StorageFileUtils.readFileText(StorageFileUtils.getMakerDir() + templetId + "/resource.json");
                        resourceData = JsonUtils.fromJson(resourceConfig, ResourceData.class);
                        String snapshotConfig = StorageFileUtils.readFileText(StorageFileUtils.getMakerDir() + templetId + "/snapshot.json");
                        snapshotData = JsonUtils.fromJson(snapshotConfig, SnapshotData.class);
                        return null;
                    }
                })
                .setSuccessCallback(new SugarTask.SuccessCallback() {
                    @Override
                    public void onSuccess(@Nullable Object result) {
                        // Styles 1 and 2 build previews and go through setupSnapshotViews. Style 1
                        // adds the select icon to each preview and style 2 does not, because its
                        // input comes from touches on the composed image.
                        if (style == 1 || style == 2) {
                            currentIndex = 0;
                            if (snapshotData != null) {
                                addPreviewLayouts(snapshotData.getSnapshot().size(), style == 1);
                            }
                            setupSnapshotViews();
                        } else {
                            currentIndex = 0;
                            if (snapshotData != null) {
                                snapshotCount = snapshotData.getSnapshot().size();
                                addPreviewLayouts(snapshotCount, true);
                                refreshSelection();
                            }
                        }
                    }
                })
                .execute();
    }

    /**
     * 设置板式的各镜头视图
     */
    private void setupSnapshotViews() {
        // Style 1 fills every shot at once: the foreground image, the text views, and the first
        // media item's demo picture placed at its centre. It then snapshots each shot into a
        // thumbnail.
        if (style == 1) {
            if (snapshotData != null && snapshotData.getSnapshot() != null && snapshotData.getSnapshot().size() > 0) {
                for (int i = 0; i < snapshotData.getSnapshot().size(); i++) {
                    SnapshotItem snapshotItem = snapshotData.getSnapshot().get(i);
                    //前景图
                    if (snapshotItem != null && !StringUtils.isEmpty(snapshotItem.getForegroundImage())) {
                        imageViews.get(i).setImageURI(Uri.parse("file://" + StorageFileUtils.getMakerDir() + templetId + "/" + snapshotItem.getForegroundImage()));
                    }
                    // Called for shots 0..n-1 in order, so the entries showTextItems appends line
                    // up with shot indexes.
                    showTextItems(i, false);
                    //媒体
                    if (snapshotItem.getMedia() != null && snapshotItem.getMedia().size() > 0) {
                        // Only the first media item of a shot is shown, and only when its demo
                        // file exists on disk.
                        String imgUrl = StorageFileUtils.getMakerDir() + templetId + "/" + snapshotItem.getMedia().get(0).getDemoImage();
                        if (new File(imgUrl).exists()) {
                            showImageAt(Uri.parse("file://" + imgUrl), snapshotItem.getMedia().get(0).getCentreX(), snapshotItem.getMedia().get(0).getCentreY(), i);
                        }
                    }
                    // A per-iteration copy of i is needed because the runnable captures it and i
                    // itself is not effectively final.
                    int childIndex = i;
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = g.a(previewLayouts.get(childIndex));
                            String tempFileName = templetId + "_" + childIndex + "_" + UUID.randomUUID() + Constants.DEFAULT_JPG_EXTENSION;
                            saveBitmapAsync(bitmap, StorageFileUtils.getTempDir(), tempFileName, childIndex);
                        }
                    }, 50);
                }
            }
            // Makes the crop view of the selected shot visible; the other shots' crop views are
            // left as inflated.
            if (cropViews != null && cropViews.size() > 0) {
                if (currentIndex < cropViews.size()) {
                    cropViews.get(currentIndex).setVisibility(View.VISIBLE);
                }
            }
        } else if (style == 2) {
            // Style 2 uses one composed image instead of crop views. Touches on the selected
            // shot's image view are mapped to template pixels and hit-tested against the media
            // boxes first and then the text boxes.
            if (cropViews != null && cropViews.size() > 0) {
                if (currentIndex < cropViews.size()) {
                    cropViews.get(currentIndex).setVisibility(View.GONE);
                }
            }
            imageViews.get(currentIndex).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Example: a touch at (100, 200) with ratio 2.405 becomes (240.5, 481) in
                    // template pixels.
                    double x = motionEvent.getX() * ratio;
                    double y = motionEvent.getY() * ratio;
                    Logger.logError("点击位置：" + x + "," + y);
                    if (snapshotData != null && snapshotData.getSnapshot() != null && snapshotData.getSnapshot().size() > 0) {
                        SnapshotItem snapshotItem = snapshotData.getSnapshot().get(currentIndex);
                        //响应媒体区域的点击
                        if (snapshotItem.getMedia() != null && snapshotItem.getMedia().size() > 0) {
                            int index = 0;
                            for (SnapshotMediaItem mediaItem : snapshotItem.getMedia()) {
                                // Box edges are computed from centre and size. With templetWidth
                                // 1080, centreX 0.5 and width 0.4, leftX = 540 − 216 = 324 and the
                                // right edge is 324 + 432 = 756.
                                float leftX = (float) (templetWidth * mediaItem.getCentreX() - mediaItem.getWidth() * templetWidth / 2);
                                float topY = (float) (templetHeight * mediaItem.getCentreY() - mediaItem.getHeight() * templetHeight / 2);
                                if (x >= leftX && x <= leftX + (float) (mediaItem.getWidth() * templetWidth) && y >= topY && y <= topY + (float) (mediaItem.getHeight() * templetHeight)) {
                                    // mediaIndex becomes the index of the hit item; a touch that hits
                                    // no item leaves it as it was. One touch can open both the picker
                                    // and the text editor if the boxes overlap.
                                    mediaIndex = index;
                                    pickImage();
                                    break;
                                }
                                index++;
                            }
                        }
                        //响应文本区域的点击
                        if (snapshotItem.getText() != null && snapshotItem.getText().size() > 0) {
                            // Same test for text boxes. A hit stores its position in textIndex,
                            // which the edit handler later uses to find the item's name.
                            int index = 0;
                            for (SnapshotTextItem textItem : snapshotItem.getText()) {
                                float leftX = (float) (templetWidth * textItem.getCentreX() - textItem.getWidth() * templetWidth / 2);
                                float topY = (float) (templetHeight * textItem.getCentreY() - textItem.getHeight() * templetHeight / 2);
                                if (x >= leftX && x <= leftX + (float) (textItem.getWidth() * templetWidth) && y >= topY && y <= topY + (float) (textItem.getHeight() * templetHeight)) {
                                    textIndex = index;
                                    openTextEditor(mainHandler, textItem.getContent(), textItem);
                                    break;
                                }
                                index++;
                            }
                        }
                    }
                    // Returning false leaves the event unconsumed.
                    return false;
                }
            });

            // Style 2 reads its media and texts from shot 0, the only shot whose data is prepared
            // here.
            if (snapshotData != null && snapshotData.getSnapshot() != null && snapshotData.getSnapshot().size() > 0) {
                //媒体源路径
                SnapshotItem snapshotItem = snapshotData.getSnapshot().get(0);
                if (snapshotItem.getMedia() != null && snapshotItem.getMedia().size() > 0) {
                    // The array length equals shot 0's media count, and composeFrame indexes it
                    // with the same media order.
                    mediaPaths = new String[snapshotItem.getMedia().size()];
                    int index = 0;
                    for (SnapshotMediaItem mediaItem : snapshotItem.getMedia()) {
                        mediaPaths[index] = StorageFileUtils.getMakerDir() + templetId + "/" + mediaItem.getDemoImage();
                        index++;
                    }
                }
                //获取文本图层列表
                ArrayList<TextItem> temp = new ArrayList<>();
                if (customData != null && customData.getText() != null && customData.getText().size() > 0) {
                    temp.addAll(customData.getText());
                }
                // textItemsList is reset to a single entry, for shot 0 (empty when it has no text).
                textItemsList.clear();
                ArrayList<SnapshotTextItem> textItems = new ArrayList<>();
                if (snapshotItem.getText() != null && snapshotItem.getText().size() > 0) {
                    textItems.addAll(snapshotItem.getText());
                    // A custom.json entry overrides a shot text item when their names match. The
                    // first matching entry wins, and items with no match keep their snapshot.json
                    // values.
                    for (SnapshotTextItem stItem : textItems) {
                        if (temp.size() > 0) {
                            for (TextItem item : temp) {
                                if (TextUtils.equals(stItem.getName(), item.getName())) {
                                    stItem.setContent(item.getContent());
                                    stItem.setFontSize(item.getFontSize());
                                    stItem.setFontColor(item.getFontColor());
                                    stItem.setWordLimit(item.getWordLimit());
                                    stItem.setAlign(item.getAlign());
                                    stItem.setValign(item.getValign());
                                    stItem.setRowLimit(item.getRowLimit());
                                    stItem.setDirection(item.getDirection());
                                    stItem.setFontUrl(item.getFontUrl());
                                    break;
                                }
                            }
                        }
                    }
                }
                textItemsList.add(textItems);
            }
            // Draws the composed frame for currentIndex and writes user_pic.png, the overlay input
            // that submitMake uses for style 2.
            composeFrame();
            if (snapshotData != null && snapshotData.getSnapshot() != null && snapshotData.getSnapshot().size() > 0) {
                // Captures every shot's preview 50 ms later so the thumbnail list gets an image
                // per shot.
                for (int i = 0; i < snapshotData.getSnapshot().size(); i++) {
                    int childIndex = i;
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = g.a(previewLayouts.get(childIndex));
                            String tempFileName = templetId + "_" + childIndex + "_" + UUID.randomUUID() + Constants.DEFAULT_JPG_EXTENSION;
                            saveBitmapAsync(bitmap, StorageFileUtils.getTempDir(), tempFileName, childIndex);
                        }
                    }, 50);
                }
            }
            // Closes any loading indicator shown for the earlier steps.
            dismissLoading();
        }
    }

    /**
     * 添加编辑的预览视图
     */
    private void addPreviewLayouts(int count, boolean toAddCrop) {
        // Sizes imgRe to the computed preview and centres it. Then it appends, per shot, a preview
        // layout stacked inside imgRe and an empty UriItem, so both counts grow by count on each
        // call.
        RelativeLayout.LayoutParams previewParams = (RelativeLayout.LayoutParams) imgRe.getLayoutParams();
        previewParams.width = previewWidth;
        previewParams.height = previewHeight;
        previewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imgRe.setLayoutParams(previewParams);

        for (int i = 0; i < count; i++) {
            RelativeLayout rl = createPreviewLayout(toAddCrop, i);
            previewLayouts.add(rl);
            imgRe.addView(rl);
            UriItem uriItem = new UriItem();
            adapter.addData(uriItem);
        }
    }

    /**
     * Inflates one shot's preview and appends its crop view, image view and select icon to the
     * parallel lists, in the same order as previewLayouts. position is captured so the touch-up
     * handler resaves the right shot's thumbnail.
     */
    protected RelativeLayout createPreviewLayout(boolean toAddCrop, int position) {
        RelativeLayout rl = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.layout_cropimglayout, null);
        CropZoomImageView cropViewTemp = rl.findViewById(R.id.cropImgLayout);
        AppCompatImageView imgTemp = rl.findViewById(R.id.img);
        AppCompatImageView iconTemp = rl.findViewById(R.id.toSelectPic);
        selectIcons.add(iconTemp);

        RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) imgTemp.getLayoutParams();
        imgParams.width = previewWidth;
        imgParams.height = previewHeight;
        imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imgTemp.setLayoutParams(imgParams);

        if (toAddCrop) {
            // The icon shares the image view's LayoutParams object, so it covers the full preview
            // area and is centred the same way.
            iconTemp.setLayoutParams(imgParams);
            iconTemp.setVisibility(View.VISIBLE);
        } else {
            iconTemp.setVisibility(View.GONE);
        }

        // A single tap on the crop view opens the gallery. A drag dims the image view to 70%
        // opacity until touch-up, which restores full opacity and re-snapshots the shot.
        cropViewTemp.setOnImgTouchListener(new CropZoomImageView.OnImgTouchListener() {
            @Override
            public void onSingleClick() {
                pickImage();
            }

            @Override
            public void onDrag() {
                imgTemp.setAlpha(0.7f);
            }

            @Override
            public void onTouchUp() {
                imgTemp.setAlpha(1f);
                saveSnapshotPic(position);
            }
        });
        cropViews.add(cropViewTemp);
        imageViews.add(imgTemp);
        return rl;
    }

    /**
     * The dialog is given mainHandler, whose handleMessage reads msg.obj as the new text for the
     * item at textIndex.
     */
    private void openTextEditor(ButtonClickListener handler, String content, SnapshotTextItem item) {
        textEditDialog = new TextEditDialog(activity, handler, content, item);
    }

    /**
     * 显示文本项
     *
     * @param refresh 是否重新设置
     */
    private void showTextItems(int index, boolean refresh) {
        // With refresh false, this builds the shot's text views and appends one entry to
        // textItemsList and textViewsList, so it must run once per shot in shot order. With
        // refresh true, it only pushes the edited content at textIndex into its view and into
        // textData.
        SnapshotItem snapshotItem = snapshotData.getSnapshot().get(index);
        ArrayList<TextItem> temp = new ArrayList<>();
        if (customData != null && customData.getText() != null && customData.getText().size() > 0) {
            temp.addAll(customData.getText());
        }
        if (snapshotItem.getText() != null && snapshotItem.getText().size() > 0) {
            ArrayList<SnapshotTextItem> textItems = new ArrayList<>();
            ArrayList<TextView> itemViews = new ArrayList<>();
            // addAll copies the item references, so the custom.json overrides below change the
            // objects held by snapshotData as well.
            if (!refresh) {
                textItems.addAll(snapshotItem.getText());
                for (SnapshotTextItem stItem : textItems) {
                    if (temp.size() > 0) {
                        for (TextItem item : temp) {
                            if (TextUtils.equals(stItem.getName(), item.getName())) {
                                stItem.setContent(item.getContent());
                                stItem.setFontSize(item.getFontSize());
                                stItem.setFontColor(item.getFontColor());
                                stItem.setWordLimit(item.getWordLimit());
                                stItem.setAlign(item.getAlign());
                                stItem.setValign(item.getValign());
                                stItem.setRowLimit(item.getRowLimit());
                                stItem.setDirection(item.getDirection());
                                stItem.setFontUrl(item.getFontUrl());
                                break;
                            }
                        }
                    }
                    textData.put(stItem.getName(), stItem.getContent());//把文本内容设置为原数据（后续若有修改替换成修改后的数据）
                }
                // One entry is appended per call (empty for a shot without text). The refresh path
                // later looks entries up by shot index.
                textItemsList.add(textItems);

                int textPos = 0;
                // Each text item gets its own inflated view, placed at its box inside the shot's
                // preview layout. finalTextPos ties a tap back to the item's position for the edit
                // handler.
                for (SnapshotTextItem tItem : textItems) {
                    View view = LayoutInflater.from(activity).inflate(R.layout.layout_tv, null);
                    TextView tv = view.findViewById(R.id.tv);
                    if (!StringUtils.isEmpty(tItem.getFontColor())) {
                        tv.setTextColor(Color.parseColor(tItem.getFontColor()));
                    }
                    if (tItem.getFontSize() > 0) {
                        // Template font sizes are divided by ratio for the preview. For example,
                        // size 48 with ratio 2.405 passes about 19.96 to scaleFont.
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ScreenUtils.scaleFont(activity, (float) (tItem.getFontSize() / ratio)));
                    }
                    UserSession.setTextGravity(tv, tItem.getAlign());
                    tv.setText(StringUtils.nullToEmpty(tItem.getContent()));
                    view.setBackgroundResource(R.drawable.bg_corner_edge_4499f9);

                    if (!StringUtils.isEmpty(tItem.getFontUrl())) {
                        String path = StorageFileUtils.getFontsDir() + FileNameUtils.getFileName(tItem.getFontUrl()) + ".ttf";
                        if (new File(path).exists()) {
                            tv.setTypeface(Typeface.createFromFile(path));
                        }
                    }

                    int finalTextPos = textPos;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            textIndex = finalTextPos;
                            openTextEditor(mainHandler, tItem.getContent(), tItem);
                        }
                    });

                    // The box is converted to preview pixels. For example, 1080 * 0.4 / 2.405 ≈
                    // 179.6, which the int cast makes 179. The explicit layout call gives the view
                    // that size before it is attached.
                    view.measure((int) (templetWidth * tItem.getWidth() / ratio), (int) (templetHeight * tItem.getHeight() / ratio));
                    view.layout(0, 0, (int) (templetWidth * tItem.getWidth() / ratio), (int) (templetHeight * tItem.getHeight() / ratio));

                    itemViews.add(tv);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(view.getWidth(), view.getHeight());
                    // Margins place the box centre at the fractional centre. With previewWidth
                    // 450, centreX 0.5 and a 179-px view, leftMargin = 225 − 89 = 136.
                    params.leftMargin = (int) (previewWidth * tItem.getCentreX() - view.getWidth() / 2);
                    params.topMargin = (int) (previewHeight * tItem.getCentreY() - view.getHeight() / 2);
                    previewLayouts.get(index).addView(view, params);

                    textPos++;
                }
                textViewsList.add(itemViews);
            } else {
                // The refresh path relies on textIndex still pointing at the edited item of shot
                // index, and on textViewsList already having an entry for that shot.
                textViewsList.get(index).get(textIndex).setText(textItemsList.get(index).get(textIndex).getContent());
                Logger.logError("原数据为：" + JsonUtils.toJson(textData));
                textData.put(snapshotItem.getText().get(textIndex).getName(), textItemsList.get(index).get(textIndex).getContent());//记录修改后的文本内容
                Logger.logError("修改后数据为：" + JsonUtils.toJson(textData));
            }
        } else if (!refresh) {
            textItemsList.add(new ArrayList<>());
            textViewsList.add(new ArrayList<>());
        }
    }

    /**
     * 合成当前镜头的效果层叠图
     */
    private void composeFrame() {
        // Builds two template-size bitmaps for the current shot. The first is the on-screen frame
        // (foreground, media, outlined texts), shown in the shot's image view. The second is the
        // mask-based layer (mask image, media, plain texts), saved as user_pic.png for the style-2
        // overlay.
        if (snapshotData != null && snapshotData.getSnapshot() != null && snapshotData.getSnapshot().size() > 0) {
            SnapshotItem snapshotItem = snapshotData.getSnapshot().get(currentIndex);
            //前景图
            Bitmap frontBmp = null;
            if (!StringUtils.isEmpty(snapshotItem.getForegroundImage())) {
                frontBmp = BitmapFactory.decodeFile(StorageFileUtils.getMakerDir() + templetId + "/" + snapshotItem.getForegroundImage());
            }
            //蒙板
            Bitmap maskBmp = null;
            // The mask file name comes from resource.json. When the file is absent, the mask layer
            // starts fully transparent.
            String maskImg = StorageFileUtils.getMakerDir() + templetId + "/" + resourceData.getMaskBaseImage();
            if (new File(maskImg).exists()) {
                maskBmp = BitmapFactory.decodeFile(maskImg);
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // DST_OVER draws the source behind existing pixels, so the first media item lands
            // underneath the foreground instead of covering it.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
            Bitmap newBitmap = Bitmap.createBitmap(templetWidth, templetHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);//在此画布上绘制前景图
            if (frontBmp != null) {
                canvas.drawBitmap(frontBmp, 0, 0, null);
            }
            Bitmap maskBitmap = Bitmap.createBitmap(templetWidth, templetHeight, Bitmap.Config.ARGB_8888);
            Canvas maskCanvas = new Canvas(maskBitmap);//在此画布上绘制蒙板
            if (maskBmp != null) {
                maskCanvas.drawBitmap(maskBmp, 0, 0, null);
            }
            //第2层：媒体
            if (snapshotItem.getMedia() != null && snapshotItem.getMedia().size() > 0) {
                int index = 0;
                for (SnapshotMediaItem mediaItem : snapshotItem.getMedia()) {
                    // Media item i is decoded from mediaPaths[i] and scaled by resizeWithExif to
                    // its box size in template pixels before drawing.
                    Bitmap resBitmap = BitmapFactory.decodeFile(mediaPaths[index]);
                    Bitmap resScaledBitmap = ImageEffects.resizeWithExif(resBitmap, mediaItem.getWidth() * templetWidth, mediaItem.getHeight() * templetHeight, true, mediaPaths[index]);
                    //绘制到前景图画布上
                    canvas.drawBitmap(resScaledBitmap,
                            (float) (templetWidth * mediaItem.getCentreX() - mediaItem.getWidth() * templetWidth / 2),
                            (float) (templetHeight * mediaItem.getCentreY() - mediaItem.getHeight() * templetHeight / 2), paint);
                    //绘制到蒙板画布上
                    maskCanvas.drawBitmap(resScaledBitmap,
                            (float) (templetWidth * mediaItem.getCentreX() - mediaItem.getWidth() * templetWidth / 2),
                            (float) (templetHeight * mediaItem.getCentreY() - mediaItem.getHeight() * templetHeight / 2), paint);
                    // Clearing the mode after the first item means any later media items are drawn
                    // normally, on top of what is already there.
                    paint.setXfermode(null);

                    index++;
                }
            }

            //第3到n层：文本
            for (SnapshotTextItem tItem : textItemsList.get(currentIndex)) {
                // The mask layer gets the text with no background (resource 0). The visible layer
                // gets the outlined background so the user can see where to tap.
                drawTextItem(maskCanvas, tItem, 0, (int) (templetWidth * tItem.getWidth()), (int) (templetHeight * tItem.getHeight()), (float) (templetWidth * tItem.getCentreX() - tItem.getWidth() * templetWidth / 2),
                        (float) (templetHeight * tItem.getCentreY() - tItem.getHeight() * templetHeight / 2));
                drawTextItem(canvas, tItem, R.drawable.bg_corner_edge_4499f9, (int) (templetWidth * tItem.getWidth()), (int) (templetHeight * tItem.getHeight()), (float) (templetWidth * tItem.getCentreX() - tItem.getWidth() * templetWidth / 2),
                        (float) (templetHeight * tItem.getCentreY() - tItem.getHeight() * templetHeight / 2));
            }

            // Writing the PNG happens on a worker, and the mask bitmap is recycled afterwards. The
            // bitmap is used only by this task once it is handed over here.
            SugarTask.with(this)
                    .withSupplier(new SugarTask.ResultSupplier() {
                        @Override
                        public Object call() {
                            StorageFileUtils.saveBitmapWithFormat(maskBitmap, templetWidth, templetHeight, StorageFileUtils.getMakerDir() + templetId + "/", "user_pic.png", Bitmap.CompressFormat.PNG);
                            if (maskBitmap != null && !maskBitmap.isRecycled()) {
                                maskBitmap.recycle();
                            }
                            return null;
                        }
                    })
                    .setSuccessCallback(new SugarTask.SuccessCallback() {
                        @Override
                        public void onSuccess(@Nullable Object result) {

                        }
                    })
                    .execute();
            // Only the visible bitmap is kept, as the image view's content.
            imageViews.get(currentIndex).setImageBitmap(newBitmap);
        }
    }

    /**
     * Renders one text item offscreen into a LinearLayout sized width by height and draws it onto
     * the canvas. The centreX and centreY parameters are used as a translation; callers pass the
     * box's top-left corner in template pixels.
     */
    private void drawTextItem(Canvas canvas, SnapshotTextItem tItem, int bgResId, int width, int height, float centreX, float centreY) {
        LinearLayout linearLayout = new LinearLayout(activity);
        TextView textView = new TextView(activity);
        textView.setVisibility(View.VISIBLE);
        // Font size is not divided by ratio here because this drawing is at template scale, not
        // preview scale.
        if (tItem.getFontSize() > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ScreenUtils.scaleFont(activity, (float) tItem.getFontSize()));
        }
        textView.setTextColor(Color.parseColor(tItem.getFontColor()));
        UserSession.setTextGravity(textView, tItem.getAlign());
        textView.setText(tItem.getContent());
        if (bgResId > 0) {
            textView.setBackgroundResource(bgResId);
        }
        // An unreadable font file is ignored and the TextView keeps its default typeface.
        if (!StringUtils.isEmpty(tItem.getFontUrl())) {
            String path = StorageFileUtils.getFontsDir() + FileNameUtils.getFileName(tItem.getFontUrl()) + ".ttf";
            try {
                textView.setTypeface(Typeface.createFromFile(path));
            } catch (Exception e) {

            }
        }
        linearLayout.addView(textView);
        linearLayout.measure(width, height);
        linearLayout.layout(0, 0, width, height);
        // save and restore keep the translation from leaking into the next item drawn on the same
        // canvas.
        canvas.save();
        canvas.translate(centreX, centreY);
        linearLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * Opens the second step with the same template. clickable is reset here as well, so a return
     * to this screen allows Next again.
     */
    private void goToMakeSecondStep() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", templet);
        ActivityLauncher.startActivityWithBundle(activity, MakeSecondStepActivity.class, bundle);
        clickable = true;
    }

    /**
     * g.a turns the shot's preview layout into a Bitmap. A fresh UUID in the file name gives every
     * save its own temp file, and the adapter item then points at it.
     */
    private void saveSnapshotPic(int position) {
        Bitmap bitmap = g.a(previewLayouts.get(position));
        String tempFileName = templetId + "_" + position + "_" + UUID.randomUUID() + Constants.DEFAULT_JPG_EXTENSION;
        saveBitmapAsync(bitmap, StorageFileUtils.getTempDir(), tempFileName, position);
    }

    /**
     * Saves and recycles the bitmap on a worker. Back on the main thread, unless the view is gone,
     * it points the shot's adapter item at the new file and rebinds only that row.
     */
    private void saveBitmapAsync(Bitmap bitmap, String path, String fileName, int position) {
        Logger.logError("保存到本地：" + path + fileName);
        SugarTask.with(this)
                .withSupplier(new SugarTask.ResultSupplier() {
                    @Override
                    public Object call() {
                        StorageFileUtils.saveBitmap(bitmap, path, fileName);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        return null;
                    }
                })
                .setSuccessCallback(new SugarTask.SuccessCallback() {
                    @Override
                    public void onSuccess(@Nullable Object result) {
                        // Skipping the update after the view is destroyed avoids touching an
                        // adapter that onDestroy has emptied.
                        if (!viewDestroyed) {
                            if (adapter != null && adapter.getItemCount() > 0) {
                                Uri uri = Uri.parse("file://" + path + fileName);
                                adapter.getItem(position).setUri(uri);
                                adapter.getItem(position).setPath(path + fileName);
                                adapter.notifyItemChanged(position);
                            }
                        }
                    }
                })
                .execute();
    }

    /**
     * Next (rightTv) runs submitMake only while clickable is true and clears it first, so repeated
     * taps start a single run. inputLin opens the gallery; doSave has no action.
     */
    @OnClick({R.id.leftIcon, R.id.rightTv, R.id.doSave, R.id.inputLin})
    void OnClick(View view) {
        switch (view.getId()) {
            case R.id.leftIcon:
                activity.finish();
                break;
            case R.id.rightTv:
                if (clickable) {
                    clickable = false;
                    submitMake();
                }
                break;
            case R.id.doSave:
                break;
            case R.id.inputLin:
                pickImage();
                break;
        }
    }

    /**
     * Set when a style-1 run starts and cleared when every frame work entry has passed.
     */
    private boolean processing = false;
    /**
     * Counts finished per-shot crops in the current style-1 run; reset to 0 when the crops start.
     */
    private int croppedCount;

    /**
     * 开始提交处理
     */
    private void submitMake() {
        //校验有无未设置图片的选项
        if (adapter.getItemCount() > 0 && style != 2) {
            // For styles other than 2, every shot the user has not filled must have a demo image
            // on its first media item. For example, with three shots where shot 1 is unset and has
            // no demo image, the toast shows, shot 1 is selected and Next is re-enabled.
            int pos = 0;
            for (UriItem item : adapter.getData()) {
                if (!item.isSetted()) {
                    if (snapshotData != null && snapshotData.getSnapshot() != null && snapshotData.getSnapshot().size() > pos &&
                            snapshotData.getSnapshot().get(pos).getMedia() != null && snapshotData.getSnapshot().get(pos).getMedia().size() > 0 &&
                            !StringUtils.isEmpty(snapshotData.getSnapshot().get(pos).getMedia().get(0).getDemoImage())) {
                        pos++;
                        continue;
                    } else {
                        ToastUtils.showShort(activity, "请选择图片");
                        currentIndex = pos;
                        refreshSelection();
                        clickable = true;
                        return;

                    }
                }
                pos++;
            }
        }

        // Stores the current text contents before any pipeline starts, so they are saved even if
        // the render later fails.
        SpUtils.put(activity, "MAKE_TV_CONTENTS_" + templetId, JsonUtils.toJson(textData));

        // Resetting to 0 makes updateProgress build a fresh dialog for this run.
        progress = 0;
        if (style == 1) {
            startTime = System.currentTimeMillis();//登记开始处理的时间
            processing = true;
            updateProgress((int) progress);

            //裁剪各镜头图片
            if (snapshotData != null && snapshotData.getSnapshot() != null && snapshotData.getSnapshot().size() > 0) {
                // Each shot is cropped on its own worker and saved as "<index>user_pic.png" at
                // template size. startFrameProcessing is called once the last shot has finished;
                // a failed crop ends the run instead.
                croppedCount = 0;
                for (int i = 0; i < snapshotData.getSnapshot().size(); i++) {
                    SnapshotItem snapshotItem = snapshotData.getSnapshot().get(i);
                    int cropIndex = i;
                    SugarTask.with(this)
                            .withSupplier(new SugarTask.ResultSupplier() {
                                @Override
                                public Object call() {
                                    //图片裁剪
                                    Bitmap bitmap = cropViews.get(cropIndex).clip();
                                    if (bitmap == null) {
                                        ToastUtils.showShort(activity, "运行异常，请稍后重试");
                                        throw new IllegalStateException("clip failed");
                                    }
                                    Logger.logError("裁剪图片并保存到本地 " + StorageFileUtils.getMakerDir() + templetId + "/" + cropIndex + "user_pic.png");
                                    StorageFileUtils.saveBitmapScaled(bitmap, templetWidth, templetHeight, StorageFileUtils.getMakerDir() + templetId + "/", cropIndex + "user_pic.png");
                                    if (bitmap != null && !bitmap.isRecycled()) {
                                        bitmap.recycle();
                                    }
                                    return null;
                                }
                            })
                            .setSuccessCallback(new SugarTask.SuccessCallback() {
                                @Override
                                public void onSuccess(@Nullable Object result) {
                                    // Any finished crop sets the bar to exactly 1 rather than
                                    // adding to it.
                                    progress = 1;
                                    updateProgress((int) progress);
                                    if (++croppedCount == snapshotData.getSnapshot().size()) startFrameProcessing();
                                }
                            })
                            .setErrorCallback(new SugarTask.ErrorCallback() {
                                @Override
                                public void onError(@NonNull Exception e) {
                                    // A failed crop is not counted, so the frame work never starts.
                                    uiHandler.sendEmptyMessage(1002);
                                }
                            })
                            .execute();
                }
            }
        } else if (style == 2) {
            //监测合成进度返回
            ffmpegDone = false;
            // The bar advances on the simulated 150 ms loop; ffmpegDone marks when the real encode
            // has finished.
            updateProgress((int) progress);
            progressHandler.sendEmptyMessageDelayed(3333, 150);
            //叠加合成视频
            FFmpegCmd.execute(FfmpegCommands.overlayVideo(StorageFileUtils.getMakerDir() + templetId + "/user_pic.png", StorageFileUtils.getMakerDir() + templetId + "/" + resourceData.getBgVideo(),
                    StorageFileUtils.getMakerDir() + templetId + "/filter_videos/" + "product_" + templetId + ".mp4", 0, 0), new FFmpegCmd.OnHandleListener() {
                @Override
                public void onBegin() {
                    Logger.logError("ffmpeg开始添加水印 " + System.currentTimeMillis());
                }

                @Override
                public void onEnd(int result) {
                    // A nonzero result is a failed encode: the run ends with 1002.
                    if (result != 0) {
                        uiHandler.sendEmptyMessage(1002);
                        return;
                    }
                    ffmpegDone = true;
                    Logger.logError("ffmpeg完成合成添加水印 " + System.currentTimeMillis());
                }
            });

        } else if (style == 3) {
            // Style 3 feeds the shots' saved thumbnails, in the order animation.json lists them,
            // through the photo-movie player into a video at the template size and frame rate.
            Logger.logError("开始制作图片影集");
            // A local startTime is used for this log only; the field keeps its earlier value.
            long startTime = System.currentTimeMillis();

            //影集合成
            com.hw.photomovie.g.b_2 encoder = new com.hw.photomovie.g.b_2(activity);
            String videoPath = StorageFileUtils.getMakerDir() + templetId + "/filter_videos/" + "product_" + templetId + ".mp4";
            File outputFile = new File(videoPath);
            encoder.a(templetWidth, templetHeight, 2000000, frameRate, 1, outputFile.getAbsolutePath());
            // For each animation item, the first shot whose first media name matches supplies its
            // thumbnail path. For example, if the animation lists media B then A, shot B's
            // thumbnail comes first; an item with no matching shot adds nothing.
            if (animationData != null && animationData.getAnimation() != null && animationData.getAnimation().size() > 0) {
                List<com.hw.photomovie.c.b_2> filterList = new ArrayList<>(animationData.getAnimation().size());
                for (AnimationItem animationItem : animationData.getAnimation()) {
                    for (int i = 0; i < snapshotData.getSnapshot().size(); i++) {
                        if (TextUtils.equals(animationItem.getMedia().get(0).getName(), snapshotData.getSnapshot().get(i).getMedia().get(0).getName())) {
                            filterList.add(new com.hw.photomovie.c.e_2(activity, adapter.getItem(i).getPath(), 2));
                            break;
                        }
                    }
                }

                // The built animation is handed to a player on an inflated GLTextureView that is
                // never attached to the screen, and the encoder takes that player.
                com.hw.photomovie.b_2 result = AnimationBuilder.buildAnimationEffects(new d_2(filterList), animationData, frameRate);
                View glView = LayoutInflater.from(activity).inflate(R.layout.layout_gltextureview, null);
                GLTextureView movieView = glView.findViewById(R.id.glTextureView);
                com.hw.photomovie.render.c_2 renderer = new com.hw.photomovie.render.c_2(movieView);
                com.hw.photomovie.render.b_2 player = new com.hw.photomovie.render.b_2(renderer);
                player.a(result);

                encoder.a(player);

                // The boolean callback ends the run: true posts 1001 and false shows a toast and
                // re-enables Next. The frame-count callback posts the percent to the main thread,
                // for example 45 of 180 frames gives 25.
                encoder.a(new com.hw.photomovie.g.b_2.b_3() {
                    @Override
                    public void a(boolean result) {
                        com.hw.photomovie.j.e_2.a("Record", "record:" + (System.currentTimeMillis() - startTime));
                        dismissLoading();
                        if (result) {
                            Logger.logError("完成制作图片影集");
                            uiHandler.sendEmptyMessage(1001);
                        } else {
                            ToastUtils.showShort(activity, "制作失败");
                            clickable = true;
                        }
                    }

                    @Override
                    public void a(int frameCount, int totalFrameCount) {
                        Logger.logError("制作进度 " + (int) ((float) frameCount / totalFrameCount * 100));
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateProgress((int) ((float) frameCount / totalFrameCount * 100));
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * 刷新进度数值
     *
     * @param progress
     */
    private void updateProgress(int progress) {
        // Values above 100 are ignored. A new dialog is built when none exists or when progress is
        // 0, which is how each run starts with a fresh bar.
        if (progress > 100) return;
        if (progressDialog == null || progress == 0) {
            progressDialog = new MProgressBarDialog.Builder(activity)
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
        progressDialog.a(progress, "正在合成：" + progress + "%", true);
    }

    /**
     * Marks the selected shot in the thumbnail list and shows only that shot's preview, hiding
     * every other one.
     */
    private void refreshSelection() {
        adapter.setSelectedPosition(currentIndex);
        for (int i = 0; i < previewLayouts.size(); i++) {
            if (i == currentIndex) {
                previewLayouts.get(i).setVisibility(View.VISIBLE);
            } else {
                previewLayouts.get(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * 开始处理帧
     */
    private void startFrameProcessing() {
        // Makes sure filter_videos exists, then starts the view model's frame work. Completion
        // arrives through onFramesProcessed.
        Logger.logError("开始处理帧 " + System.currentTimeMillis());
        File framesDir = new File(StorageFileUtils.getMakerDir() + templetId + "/filter_videos/");
        if (!framesDir.exists()) {
            framesDir.mkdir();
        }
        //调用方法开启处理工作任务
        viewModel.startDealFrames();
    }

    /**
     * 合成处理好的帧
     */
    private void mergeFrames() {
        // Builds a video from the images in frames/ into product_<id>.mp4, creating an empty
        // output file first; runFfmpeg posts 1001 when ffmpeg ends.
        Logger.logError("开始合成视频 " + System.currentTimeMillis());
        File outputDir = new File(StorageFileUtils.getMakerDir() + templetId + "/filter_videos/");
        if (!outputDir.exists()) {
            outputDir.mkdir();
        }
        String framesDirStr = StorageFileUtils.getMakerDir() + templetId + "/frames/";
        String outputVideoStr = StorageFileUtils.getMakerDir() + templetId + "/filter_videos/product_" + templetId + ".mp4";
        File videoFile = new File(outputVideoStr);
        if (!videoFile.exists()) {
            try {
                videoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String[] commands = FfmpegCommands.combineResultImages(framesDirStr, outputVideoStr, "");
        runFfmpeg(commands);
    }

    private void mergeVideos() {
        // Joins the four segment files product_<id>_1.mp4 to product_<id>_4.mp4 into
        // product_<id>.mp4 with ffmpeg's concat list. A zero exit posts 1001 and anything else
        // posts 1002.
        File outputDir = new File(StorageFileUtils.getMakerDir() + templetId + "/filter_videos/");
        if (!outputDir.exists()) {
            outputDir.mkdir();
        }
        Logger.logError("开始合成视频 " + System.currentTimeMillis());
        SugarTask.with(this)
                .withSupplier(new SugarTask.ResultSupplier() {
                    @Override
                    public Object call() {
                        // The list file is deleted first so the appended lines start fresh on
                        // every run.
                        String textFile = StorageFileUtils.getMakerDir() + templetId + "/filter_videos/" + "videos.txt";
                        File file = new File(textFile);
                        if (file.exists()) {
                            file.delete();
                        }
                        int count = 4;
                        for (int i = 0; i < count; i++) {
                            StorageFileUtils.appendLine(textFile, "file 'file://" + StorageFileUtils.getMakerDir() + templetId + "/filter_videos/" + "product_" + templetId + "_" + (i + 1) + ".mp4'");
                        }
                        return null;
                    }
                })
                .setSuccessCallback(new SugarTask.SuccessCallback() {
                    @Override
                    public void onSuccess(@Nullable Object result) {
                        String textFile = StorageFileUtils.getMakerDir() + templetId + "/filter_videos/" + "videos.txt";
                        String outputVideoStr = StorageFileUtils.getMakerDir() + templetId + "/filter_videos/product_" + templetId + ".mp4";
                        File videoFile = new File(outputVideoStr);
                        // Any earlier product file is removed and an empty one is created before
                        // the concat writes to it.
                        if (videoFile.exists()) {
                            videoFile.delete();
                        }
                        try {
                            videoFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        FFmpegCmd.execute(FfmpegCommands.concatFiles(textFile, outputVideoStr), new FFmpegCmd.OnHandleListener() {
                            @Override
                            public void onBegin() {
                                Logger.logError("ffmpeg开始合成视频片段 " + System.currentTimeMillis());
                            }

                            @Override
                            public void onEnd(int result) {
                                Logger.logError("ffmpeg完成合成视频片段 " + System.currentTimeMillis());
                                Logger.logError("总用时：" + (System.currentTimeMillis() - startTime));
                                // A nonzero result is a failed concat: 1002 instead of 1001.
                                uiHandler.sendEmptyMessage(result == 0 ? 1001 : 1002);
                            }
                        });
                    }
                })
                .execute();
    }

    /**
     * 合成视频
     *
     * @param commands FFmpeg命令
     */
    private void runFfmpeg(String[] commands) {
        // A null command array does nothing, and no 1001 is posted in that case.
        if (commands == null) return;
        FFmpegCmd.execute(commands, new FFmpegCmd.OnHandleListener() {
            @Override
            public void onBegin() {
                Logger.logError("ffmpeg开始合成视频 " + System.currentTimeMillis());
            }

            @Override
            public void onEnd(int result) {
                Logger.logError("ffmpeg完成合成视频 " + System.currentTimeMillis());
                uiHandler.sendEmptyMessage(1001);
            }
        });
    }

    //调起相册
    private void pickImage() {
        // Opens the gallery for a single image; the pick returns through onActivityResult as
        // REQUEST_PICK.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled, so a cancelled pick or crop changes nothing. UCrop
        // output and the system crop both go to replaceImage; the system crop uses the uri saved
        // in cameraUri.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case UCrop.REQUEST_CROP:
                    replaceImage(UCrop.getOutput(data));
                    break;
                case REQUEST_PICK:
                    handlePickResult(data);
                    break;
                case REQUEST_CROP:
                    replaceImage(cameraUri);
                    break;
            }
        }
    }

    /**
     * 替换本地图片
     *
     * @param resultUri
     */
    private void replaceImage(Uri resultUri) {
        // Replaces the media at mediaIndex in the current shot and also every media item of that
        // shot with the same name. The frame is then redrawn and the thumbnail resaved.
        showDefaultLoading();
        //先替换源地址
        mediaPaths[mediaIndex] = StorageFileUtils.getPathFromUri(activity, resultUri);
        //再查找与当前项同名的项进行同步
        String name = snapshotData.getSnapshot().get(currentIndex).getMedia().get(mediaIndex).getName();
        // The loop covers the current shot's media list, and mediaPaths must be at least as long
        // as that list.
        int index = 0;
        for (SnapshotMediaItem mediaItem : snapshotData.getSnapshot().get(currentIndex).getMedia()) {
            if (TextUtils.equals(mediaItem.getName(), name)) {
                mediaPaths[index] = StorageFileUtils.getPathFromUri(activity, resultUri);
            }
            index++;
        }
        composeFrame();//重新绘制图层
        ensureFirstItem();
        dismissLoading();
    }

    /**
     * Cleared when a style-2 run starts and set by that run's successful ffmpeg end; read only by
     * the simulated progress loop.
     */
    private boolean ffmpegDone = false;

    /**
     * 处理选中的图片
     *
     * @param data
     */
    private void handlePickResult(Intent data) {
        // With multiple selection the first clip item is used; otherwise the plain data uri is. If
        // neither is present, the user is told to pick again.
        final Uri selectedUri;
        if (data.getClipData() != null) {
            selectedUri = data.getClipData().getItemAt(0).getUri();
        } else if (data.getData() != null) {
            selectedUri = data.getData();
        } else {
            selectedUri = null;
        }
        if (selectedUri == null) {
            Logger.logError("Invalid input image Uri.");
            ToastUtils.showShort(activity, "图片损坏，请重新选择");
            clickable = true;
            return;
        }

        // The shot counts as filled as soon as a uri arrives, before the copy or crop has run.
        adapter.getItem(currentIndex).setSetted(true);

        //选取到图
        if (style == 1 || style == 3) {
            showDefaultLoading();
            SugarTask.with(this)
                    .withSupplier(new SugarTask.ResultSupplier() {
                        @Override
                        public Object call() {
                            String sourcePath = StorageFileUtils.getPathFromUri(activity, selectedUri);
                            // The copy keeps the source extension under a unique temp name. A
                            // source path with no dot makes substring throw, which ends in the
                            // error callback and closes the loading indicator.
                            String tempPath = StorageFileUtils.getTempDir() + templetId + "_" + currentIndex + UUID.randomUUID() + sourcePath.substring(sourcePath.lastIndexOf("."));

                            StorageFileUtils.copyFile(sourcePath, tempPath);
                            Bitmap bitmap;
                            double ratio = 0;
                            ContentResolver contentResolver = activity.getContentResolver();
                            Uri uri = Uri.parse("file://" + tempPath);
                            try {
                                bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri);
                                if (TempletDetailFragment.isVertical) {//竖屏
                                    // Only images larger than the template along the orientation's
                                    // main axis are shrunk. For example, a vertical 1500x3000
                                    // image with templetHeight 1920 gives ratio (3000 / 1920 * 100
                                    // + 0.5) / 100 = 1.5675 and a width of about 957.
                                    if (bitmap.getHeight() - templetHeight > 0) {
                                        ratio = ((double) bitmap.getHeight() / templetHeight * 100 + 0.5) / 100;
                                        bitmap = ImageEffects.resizeWithExif(bitmap, bitmap.getWidth() / ratio, templetHeight, true, tempPath);
                                        StorageFileUtils.saveBitmapToPath(bitmap, tempPath);
                                    }
                                } else {//横屏
                                    if (bitmap.getWidth() - templetWidth > 0) {
                                        ratio = ((double) bitmap.getWidth() / templetWidth * 100 + 0.5) / 100;
                                        bitmap = ImageEffects.resizeWithExif(bitmap, templetWidth, bitmap.getHeight() / ratio, true, tempPath);
                                        StorageFileUtils.saveBitmapToPath(bitmap, tempPath);
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // If decoding fails, the IOException is logged and the unscaled copy's
                            // path is still returned.
                            return tempPath;
                        }
                    })
                    .setErrorCallback(new SugarTask.ErrorCallback() {
                        @Override
                        public void onError(@NonNull Exception e) {
                            dismissLoading();
                        }
                    })
                    .setSuccessCallback(new SugarTask.SuccessCallback() {
                        @Override
                        public void onSuccess(@Nullable Object result) {
                            if (!viewDestroyed) {
                                dismissLoading();
                                String newResPath = (String) result;
                                // Style 1 places the picture at the first media item's centre in
                                // the shot's crop view. Style 3 puts it straight into the crop
                                // view and resaves the thumbnail 200 ms later.
                                if (style == 1) {
                                    if (!StringUtils.isEmpty(newResPath)) {
                                        if (snapshotData != null && snapshotData.getSnapshot() != null &&
                                                snapshotData.getSnapshot().size() > 0 && snapshotData.getSnapshot().get(currentIndex).getMedia() != null &&
                                                snapshotData.getSnapshot().get(currentIndex).getMedia().size() > 0) {
                                            showImageAt(Uri.parse("file://" + newResPath), snapshotData.getSnapshot().get(currentIndex).getMedia().get(0).getCentreX(),
                                                    snapshotData.getSnapshot().get(currentIndex).getMedia().get(0).getCentreY(), currentIndex);
                                        }
                                    }
                                } else if (style == 3) {
                                    cropViews.get(currentIndex).setImageURI(Uri.parse("file://" + newResPath));
                                    inputTv.setText("重新导入");
                                    mainHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            saveSnapshotPic(currentIndex);
                                        }
                                    }, 200);
                                }
                            }
                        }
                    })
                    .execute();
        } else if (style == 2) {
            //先替换源地址
            mediaPaths[mediaIndex] = StorageFileUtils.getPathFromUri(activity, selectedUri);
            //启动裁剪
            SnapshotMediaItem mediaItem = snapshotData.getSnapshot().get(currentIndex).getMedia().get(mediaIndex);
            UCrop.Options options = new UCrop.Options();
            options.setToolbarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            options.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            options.setRootViewBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            options.setToolbarCancelDrawable(R.mipmap.ic_back);
            options.setAllowedGestures(3, 3, 3);
            options.setHideBottomControls(true);

            // UCrop crops the picked file to the media box's aspect ratio, capped at the box size
            // in template pixels. For example, a 0.4 x 0.3 box on 1080x1920 limits the result to
            // 432x576. The result returns as UCrop.REQUEST_CROP.
            UCrop.of(Uri.parse("file://" + mediaPaths[mediaIndex]), Uri.parse("file://" + StorageFileUtils.getTempDir() + templetId + "_" + currentIndex + "_" + mediaIndex + "_" + UUID.randomUUID() + ".jpg"))
                    .withAspectRatio((float) mediaItem.getWidth() * templetWidth, (float) mediaItem.getHeight() * templetHeight)
                    .withMaxResultSize((int) (templetWidth * mediaItem.getWidth()), (int) (templetHeight * mediaItem.getHeight()))
                    .withOptions(options)
                    .start(activity, this, UCrop.REQUEST_CROP);
        }

        // Next is re-enabled one second after any pick, whatever the style.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clickable = true;
            }
        }, 1000);
    }

    Uri cameraUri;

    /**
     * 启动本地裁剪
     * @param uri
     */
    public void startSystemCrop(Uri uri, SnapshotMediaItem mediaItem) {
        // Creates an empty target file under a unique name and keeps its uri in cameraUri, because
        // onActivityResult reads the crop result from there for REQUEST_CROP.
        File cropFile = new File(StorageFileUtils.getTempDir() + templetId + "_" + mediaIndex + "_" + UUID.randomUUID() + ".jpg");
        try {
            if (cropFile.exists()) {
                cropFile.delete();
            }
            cropFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        cameraUri = Uri.fromFile(cropFile);

        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // The aspect extras are the box size in template pixels divided by 100. The output extras
        // are the full box size in template pixels.
        intent.putExtra("aspectX", templetWidth * mediaItem.getWidth() / 100);
        intent.putExtra("aspectY", templetHeight * mediaItem.getHeight() / 100);
        intent.putExtra("outputX", templetWidth * mediaItem.getWidth());
        intent.putExtra("outputY", templetHeight * mediaItem.getHeight());
        intent.putExtra("scale", false);
        intent.putExtra("output", cameraUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", false);// 若为false则表示不返回数据
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, REQUEST_CROP);
    }
    /**
     * 插入本地图片并居中
     *
     * @param resPath
     * @param centreX
     * @param centreY
     */
    private void showImageAt(Uri resPath, double centreX, double centreY, int index) {
        // Hides the shot's select icon once a picture is placed, and centres the crop view on the
        // given fractional coordinates before loading the image. The thumbnail is resaved 200 ms
        // later.
        if (selectIcons.get(index).getVisibility() == View.VISIBLE)
            selectIcons.get(index).setVisibility(View.GONE);
        cropViews.get(index).setCenterX((float) centreX);
        cropViews.get(index).setCenterY((float) centreY);
        cropViews.get(index).setImageURI(resPath);
        cropViews.get(index).setOnce(true);
        inputTv.setText("重新导入");
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                saveSnapshotPic(index);
            }
        }, 200);
    }

    private void ensureFirstItem() {
        // Handles a negative index by adding a first adapter item and selecting it. In every case
        // the selected shot's thumbnail is resaved 50 ms later.
        if (currentIndex <= -1) {
            UriItem uriItem = new UriItem();
            adapter.addData(uriItem);
            currentIndex = 0;
        }
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                saveSnapshotPic(currentIndex);
            }
        }, 50);
    }

    @Override
    public void onDestroy() {
        // Cancels and prunes the view model's work so no observer fires into a destroyed fragment.
        // It then empties the preview lists, the adapter and imgRe.
        if (viewModel != null) {
            viewModel.cancelWork();
            viewModel.pruneWork();
        }
        if (previewLayouts != null && previewLayouts.size() > 0) {
            previewLayouts.clear();
        }
        adapter.setNewData(null);
        if (imgRe != null && imgRe.getChildCount() > 0) {
            imgRe.removeAllViews();
        }
        // Stops the simulated progress loop and the delayed thumbnail saves, which read the
        // cleared layout list.
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
        mainHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String baseEvent) {
        if (!StringUtils.isEmpty(baseEvent)) {
            if (baseEvent.equals("MAKE_SUCCESS")) {
                activity.finish();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CombineProgressItem item) {
        // Each event adds its step to the bar, and totals of 101 or more are not shown.
        if (item != null) {
            Logger.logError("progress step： " + item.getProgress());
            progress += (item.getProgress());
            if (progress < 101) {
                updateProgress((int) progress);
            }
        }
    }

    /**
     * 根据不同布局获取对应的布局资源ID
     *
     * @return 布局ID
     */
    @Override
    public int getLayoutId() {
        // ButterKnife binds the fields above against this layout.
        return R.layout.fragment_makefirststep;
    }

}
