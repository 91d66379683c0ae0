/*
 * Shows one saved product. It reads a TempletItem from the "data" argument into the title, name,
 * duration and summary fields. After videoRe's first layout it sizes the player from the cover's
 * proportions, shows the cover from Fresco's disk cache as the thumbnail, and starts the local
 * video. A single delayHandler carries both the delayed refresh end and the delayed video start,
 * and onDestroy clears it along with the player. Deleting rewrites the user's product list in MMKV
 * and posts a refresh string on EventBus.
 */
package com.ut.client.ui.fragment.me;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.tencent.mmkv.MMKV;
import com.ut.client.R;
import com.ut.client.model.ShareBean;
import com.ut.client.model.TempletItem;
import com.ut.client.ui.bitmap.UserSession;
import com.ut.client.ui.dialog.ShareDialog;
import com.ut.client.ui.fragment.base.BaseFragment;
import com.ut.client.utils.RuntimeTypeMarker;
import com.ut.client.utils.toast.ToastUtils;
import com.ut.client.utils.DialogUtils;
import com.ut.client.utils.Logger;
import com.ut.client.utils.StringUtils;
import com.ut.client.utils.ButtonClickListener;
import com.ut.client.utils.http.JsonUtils;
import com.ut.client.widget.LoopVideoView;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的作品详情
 */
@RuntimeTypeMarker
public class MyProductDetailFragment extends BaseFragment {
    @BindView(R.id.titleTv)
    TextView titleTv;
    @BindView(R.id.rightTv)
    TextView rightTv;
    @BindView(R.id.leftTv)
    TextView leftTv;
    @BindView(R.id.nameTv)
    TextView nameTv;
    @BindView(R.id.timeTv)
    TextView timeTv;
    @BindView(R.id.contentTv)
    TextView contentTv;
    @BindView(R.id.videoRe)
    RelativeLayout videoRe;
    @BindView(R.id.videoView)
    LoopVideoView videoView;
    @BindView(R.id.doShare)
    Button doShare;
    /**
     * Read from the "data" argument in initView; the layout, delete and share handlers all use it.
     */
    private TempletItem product;
    /**
     * True when the cover is not wider than it is tall, which includes a square cover.
     */
    private boolean isPortrait;
    private int coverWidth;
    private int coverHeight;
    /**
     * Computed once in onGlobalLayout from videoRe's measured size and the cover's proportions.
     */
    private int videoWidth;
    private int videoHeight;
    private double aspectRatio;

    public static MyProductDetailFragment newInstance() {
        return new MyProductDetailFragment();
    }

    // 延时加载
    private ButtonClickListener delayHandler = new ButtonClickListener(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            return false;
        }
    });

    @Override
    protected void onRefreshData() {
        // Ends the refresh state one second after a refresh request.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isDestroyedOrFinishRefresh();
            }
        }, 1000L);
    }

    @Override
    public void initView() {
        applyTitleBar(R.color.colorPrimary);
        setRightDrawable(rightTv, R.mipmap.ic_delete);
        showRightDrawable(leftTv, R.mipmap.ic_back);
        titleTv.setTextColor(getResources().getColor(R.color.white));
        disableRefresh();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without a "data" TempletItem, the text views keep their layout defaults and
            // isPortrait stays false.
            product = (TempletItem) bundle.getSerializable("data");
            if (product != null) {
                titleTv.setText(StringUtils.nullToEmpty(product.getTitle()));
                nameTv.setText("【" + StringUtils.nullToEmpty(product.getTitle()) + "】");
                timeTv.setText(product.getDuration() + "秒");
                contentTv.setText(StringUtils.nullToEmpty(product.getSummary()));
                coverWidth = product.getWidth();
                coverHeight = product.getHeight();
                // A cover wider than it is tall keeps the width-based sizing; any other cover is
                // sized by the height.
                if (coverWidth - coverHeight > 0) {
                    isPortrait = false;
                } else {
                    isPortrait = true;
                }
            }
        }

        // 测量videoRe的宽、高后加载封面和本地视频
        videoRe.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first so sizing, the cover and the video start run for
                // the first layout only, not on every later relayout.
                videoRe.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (isPortrait) {
                    videoHeight = videoRe.getHeight();
                    // Integer division: a 720x1280 cover in a 1000-pixel-high videoRe gives
                    // 1000*720/1280, so videoWidth is 562.
                    videoWidth = videoHeight * coverWidth / coverHeight;
                } else {
                    videoWidth = videoRe.getWidth();
                    // A 1280x720 cover in a 1080-pixel-wide videoRe gives 1080*720/1280, so
                    // videoHeight is 607.
                    videoHeight = videoWidth * coverHeight / coverWidth;
                }
                aspectRatio = (double) coverHeight / videoHeight;
                aspectRatio = aspectRatio * 100 + 0.5;
                aspectRatio = aspectRatio / 100;

                // These are static settings of the player library, so they apply to every player
                // in the process. They are set before the video is set up below.
                Jzvd.SAVE_PROGRESS = false;
                Jzvd.NORMAL_ORIENTATION = Configuration.ORIENTATION_PORTRAIT;
                Jzvd.WIFI_TIP_DIALOG_SHOWED = true;

                try {
                    // The cover is looked up under the same cache key the image pipeline used to
                    // store it, so only a cover already on disk is shown and nothing is downloaded
                    // here.
                    ImageRequest imageRequest = ImageRequest.fromUri(product.getCoverUrl());
                    CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, activity);
                    if (ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)) { //检查缓存中是否存有该缓存key，若有，执行获取缓存得到Bitmap的逻辑：
                        BinaryResource binaryResource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
                        // The cast expects a file-backed cache entry. Any exception in this block
                        // is ignored and the thumbnail stays unset.
                        File resourceFile = ((FileBinaryResource) binaryResource).getFile();
                        String imagePath = resourceFile.getPath();
                        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                        videoView.thumbImageView.setImageBitmap(bitmap);
                    }
                } catch (Exception e) {

                }

                // The video start is posted 50 ms later, after this layout pass. A missing or
                // deleted local file leaves only the cover showing.
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String localPath = product.getVideoLocalPath_pri();
                        if (StringUtils.isEmpty(localPath)
                                || !new File(localPath).exists()) {
                            return;
                        }
                        Logger.logError("本地视频地址：" + localPath);
                        videoView.setUp(localPath, product.getTitle(), 0);
                        videoView.startVideo();
                    }
                }, 50L);
            }
        });
    }

    @OnClick({R.id.rightTv, R.id.leftTv, R.id.doShare})
    void OnClick(View v) {
        switch (v.getId()) {
            case R.id.rightTv:
                confirmDelete();
                break;
            case R.id.leftTv:
                activity.finish();
                break;
            case R.id.doShare:
                shareProduct();
                break;
        }
    }

    /**
     * 删除本地存储的作品（本地）
     */
    private void confirmDelete() {
        DialogUtils.showTwoButtonDialog(activity,
                new String[]{"取消", "确认删除"}, "确定删除此作品吗？",
                new ButtonClickListener(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        switch (message.what) {
                            // Only the confirm button acts; any other message falls through and
                            // returns false.
                            case DialogUtils.MSG_CONFIRM:
                                MMKV defaultMMKV = MMKV.defaultMMKV();
                                // The list is stored as JSON under a per-user key, "MY_PRODUCTS"
                                // followed by the user id.
                                String myProducts = defaultMMKV.decodeString("MY_PRODUCTS" + UserSession.getUserId());
                                // An empty or missing entry skips all of this, so the screen stays
                                // open with no toast.
                                if (!StringUtils.isEmpty(myProducts)) {
                                    ArrayList<TempletItem> list = JsonUtils.fromJsonList(myProducts, TempletItem.class);
                                    if (list != null && list.size() > 0) {
                                        for (int i = 0; i < list.size(); i++) {
                                            // Only the first item whose id equals the product's is
                                            // removed. For example, ids [5, 9, 9] with product id
                                            // 9 leave [5, 9].
                                            if ((list.get(i).getId() - product.getId()) == 0L) {
                                                list.remove(i);
                                                break;
                                            }
                                        }
                                    }
                                    // The list is written back even when no item matched, which
                                    // stores the same list again.
                                    defaultMMKV.encode("MY_PRODUCTS" + UserSession.getUserId(), JsonUtils.toJson(list));

                                    // This string event tells EventBus subscribers that the stored
                                    // product list has changed before this screen closes.
                                    EventBus.getDefault().post("REFRESH_MYTEMPLETS");
                                    ToastUtils.showShort(activity, "删除成功");
                                    activity.finish();
                                }
                                break;
                        }
                        return false;
                    }
                }));
    }

    private void shareProduct() {
        ShareBean shareBean = new ShareBean();
        // The local video path is passed through the image URL field, with type 2.
        shareBean.setImgUrl(product.getVideoLocalPath_pri());
        shareBean.setType(2);
        new ShareDialog(activity, shareBean);
    }

    @Override
    public void onDestroy() {
        // The delayed start is dropped and the player released; then, before super, the video
        // view is removed from videoRe while the fragment still holds both.
        delayHandler.removeCallbacksAndMessages(null);
        Jzvd.releaseAllVideos();
        removeVideoView();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Exceptions from the player's pause and resume calls are ignored, so these lifecycle
            // methods always complete.
            JzvdStd.goOnPlayOnPause();
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            JzvdStd.goOnPlayOnResume();
        } catch (Exception e) {

        }
    }

    protected void removeVideoView() {
        // After one successful removal videoView is null, so later calls return here.
        if (videoView == null
                || videoRe == null) {
            return;
        }
        try {
            if (videoRe != null
                    && videoRe.getChildCount() > 0) {
                videoRe.removeView(videoView);
                videoView = null;
            }
        } catch (Exception e) {
            Logger.logError(e.getMessage());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        if (StringUtils.isEmpty(event)) {
            return;
        }
        switch (event) {
            case "PRODUCT_DETAIL_PRESSBACK":
                // If the player does not take the back press, the activity finishes.
                if (!Jzvd.backPress()) {
                    activity.finish();
                }
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_myproduct_detail;
    }
}
