/*
 * Renders one quarter of a template's frame sequence into its own mp4 segment under filter_videos.
 * doWork reads the frame count and text contents from SpUtils, and reads snapshot.json,
 * custom.json and animation.json. It copies custom text settings onto the snapshot text items,
 * picks the frame range from COMBINE_BITMAP_DEALTYPE, and builds the mask_ and cover_ paths for
 * that range. Each frame goes through renderFrame, which builds a matte from the mask, lets
 * ImageEffects compose media on it, adds the cover frame and overlays text. The result goes
 * through toIplImage into the recorder, which the first frame sizes, and only the last segment
 * posts progress over EventBus.
 */
package com.ut.client.utils.workers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ut.client.R;
import com.ut.client.model.CombineProgressItem;
import com.ut.client.model.make.AnimationData;
import com.ut.client.model.make.AnimationItem;
import com.ut.client.model.make.CustomData;
import com.ut.client.model.make.MediaItem;
import com.ut.client.model.make.SnapshotData;
import com.ut.client.model.make.SnapshotItem;
import com.ut.client.model.make.SnapshotMediaItem;
import com.ut.client.model.make.SnapshotTextItem;
import com.ut.client.model.make.TextItem;
import com.ut.client.ui.bitmap.ImageEffects;
import com.ut.client.utils.Constants;
import com.ut.client.utils.http.JsonUtils;
import com.ut.client.utils.Logger;
import com.ut.client.utils.SpUtils;
import com.ut.client.utils.StringUtils;
import com.ut.client.utils.StorageFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.opencv.opencv_core.IplImage;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.FrameRecorder;
import org.bytedeco.javacv.OpenCVFrameConverter;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * 按 dealType 分段合成模板帧并录制为视频
 */
public class DealFrameWorker3 extends Worker {

    private static final String TAG = "DealFrameWorker3";

    public DealFrameWorker3(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        // Kept because renderFrame passes it to ImageEffects.renderFrame for each frame.
        this.context = context;
    }

    /**
     * Cache of per-snapshot user images, indexed by the snapshot item's position in snapshotData.
     * getMediaBitmap fills it lazily, doWork sizes it to the snapshot count, and doWork recycles
     * it at the start of each run.
     */
    private Bitmap[] bitmaps ;
    /**
     * Text strings keyed by text name, loaded in doWork. renderFrame draws text overlays only when
     * this map has entries, and it looks up each string by the animation text item's name.
     */
    private HashMap<String, Object> tvContents = new HashMap<>();//电视图片资源
    private String templetId;
    private Context context;
    /**
     * Used both as the recorder's frame rate and as the value passed to ImageEffects.renderFrame;
     * it is 24 when TEMPLET_FRAMERATE is absent.
     */
    private int frameRate;

    @NonNull
    @Override
    public Result doWork() {
        // Recycles any bitmaps still held in the cache so their pixel memory is freed before the
        // array is replaced further down.
        if (bitmaps != null && bitmaps.length > 0) {
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bitmaps=null;
        }
        int dealType = getInputData().getInt("COMBINE_BITMAP_DEALTYPE", 0);
        templetId = getInputData().getString("TEMPLET_ID");
        frameRate = getInputData().getInt("TEMPLET_FRAMERATE", 24);
        {//一些处理
            // The JSON is kept in SpUtils as a string. An empty value or a JSONException leaves
            // tvContents as the empty map, which turns text overlays off in renderFrame.
            String tvContentsJson = (String) SpUtils.get(getApplicationContext(), "MAKE_TV_CONTENTS_" + templetId, "");
            if (!StringUtils.isEmpty(tvContentsJson)) {
                try {
                    tvContents = JsonUtils.jsonToMap(new JSONObject(tvContentsJson));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The decompress workers write FRAME_COUNT when they extract the template videos. A
        // missing value gives 0, which makes every segment range empty.
        int frameCount = (int) SpUtils.get(getApplicationContext(), "FRAME_COUNT" + templetId, 0);
        // Either object may come back null when its file is missing or unreadable; the null checks
        // below then skip the text merge.
        SnapshotData snapshotData = JsonUtils.fromJson(StorageFileUtils.readFileText(StorageFileUtils.getMakerDir() + templetId + "/snapshot.json"), SnapshotData.class);
        CustomData customData = JsonUtils.fromJson(StorageFileUtils.readFileText(StorageFileUtils.getMakerDir() + templetId + "/custom.json"), CustomData.class);
        int bitmapNum = 0;
        if (snapshotData != null && snapshotData.getSnapshot() != null && snapshotData.getSnapshot().size() > 0) {
            bitmapNum=snapshotData.getSnapshot().size();
            // addAll copies references, so the setters below change the text items inside
            // snapshotData itself. renderFrame later reads font color, size, align and font URL
            // from those items.
            if (customData != null && customData.getText() != null && customData.getText().size() > 0) {//支持替换模板中媒体资源
                for (SnapshotItem snapshotItem : snapshotData.getSnapshot()) {
                    ArrayList<TextItem> eTextItems = new ArrayList<>();
                    eTextItems.addAll(customData.getText());
                    ArrayList<SnapshotTextItem> canevasTextItems = new ArrayList<>();
                    if (snapshotItem.getText() != null && snapshotItem.getText().size() > 0) {
                        canevasTextItems.addAll(snapshotItem.getText());
                        for (SnapshotTextItem canevasTextItem : canevasTextItems) {
                            if (eTextItems.size() > 0) {
                                // The first custom item with an equal name wins, and break stops
                                // the search, so a later custom item with the same name is
                                // ignored.
                                for (TextItem eTextItem : eTextItems) {
                                    if (TextUtils.equals(canevasTextItem.getName(), eTextItem.getName())) {//设置图片和字体资源
                                        canevasTextItem.setContent(eTextItem.getContent());
                                        canevasTextItem.setFontSize(eTextItem.getFontSize());
                                        canevasTextItem.setFontColor(eTextItem.getFontColor());
                                        canevasTextItem.setWordLimit(eTextItem.getWordLimit());
                                        canevasTextItem.setAlign(eTextItem.getAlign());
                                        canevasTextItem.setValign(eTextItem.getValign());
                                        canevasTextItem.setRowLimit(eTextItem.getRowLimit());
                                        canevasTextItem.setDirection(eTextItem.getDirection());
                                        canevasTextItem.setFontUrl(eTextItem.getFontUrl());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // One slot per snapshot item. With no snapshot data this is a zero-length array.
        bitmaps = new Bitmap[bitmapNum];//画布上的超级美女、背景图片等（用户上传的图片所生成的Bitmap）

        int startFrame, endFrame;
        // Integer division splits the frames into four ranges, and the last range takes the
        // remainder. With frameCount 10, single is 2: type 1 renders frames 0 to 1, type 2 renders
        // 2 to 3, type 3 renders 4 to 5, and any other value renders 6 to 9.
        int single = frameCount / 4;
        if (dealType == 1) {//处理第一段帧动画
            startFrame = 0;
            endFrame = single;
        } else if (dealType == 2) {//处理第二段帧动画
            startFrame = single;
            endFrame = single * 2;
        } else if (dealType == 3) {//处理第三段帧动画
            startFrame = single * 2;
            endFrame = single * 3;
        } else {//处理最后一段帧动画
            startFrame = single * 3;
            endFrame = frameCount;
        }
        // Only the range that ends at frameCount reports progress, so among the four segments only
        // the last posts progress events.
        if (endFrame == frameCount) {
            postProgress(1);
        }

        String imgMaskPath;
        String imgFramePath;
        ArrayList<String> maskArray = new ArrayList<>();//智能倒置的掩码图片
        ArrayList<String> coverArray = new ArrayList<>();//情景电影

        String makerDir = StorageFileUtils.getMakerDir();
        String framesDir = makerDir + templetId + "/frames/";
        // maskArray collects the mask_ files and coverArray the cover_ files. renderFrame takes
        // them in that order.
        for (int i = startFrame; i < endFrame; i++) {
            imgMaskPath = framesDir + "mask_" + i + Constants.DEFAULT_JPG_EXTENSION;
            imgFramePath = framesDir + "cover_" + i + Constants.DEFAULT_JPG_EXTENSION;
            maskArray.add(imgMaskPath);//遮罩
            coverArray.add(imgFramePath);//插入内容
        }
        // Each dealType writes its own file, product_<templetId>_<dealType>.mp4. createNewFile
        // runs only when the file is absent; an exception there is printed and the recorder still
        // gets the path.
        String productVideoName = "product_" + templetId + "_" + dealType + ".mp4";
        String productVideo = StorageFileUtils.getMakerDir() + templetId + "/filter_videos/" + productVideoName;
        File videoFile = new File(productVideo);
        try {
            if (!videoFile.exists()) {
                videoFile.createNewFile();
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
        FFmpegFrameRecorder recorder;//视频录制类(安卓)
        OpenCVFrameConverter.ToIplImage converter = new OpenCVFrameConverter.ToIplImage();//以Ipl(IplImage)格式作为中介，把 C++ (cv::Mat) 转换为 Java (Frame)
        try {
            Logger.logError("开始处理单帧图片 "+System.currentTimeMillis());
            AnimationData animationData = JsonUtils.fromJson(StorageFileUtils.readFileText(StorageFileUtils.getMakerDir() + templetId + "/animation.json"), AnimationData.class);
            // An empty range makes get(0) throw IndexOutOfBoundsException, which the outer catch
            // turns into Result.FAILURE.
            String firstMaskPath = maskArray.get(0);//单帧图片
            String firstCoverPath = coverArray.get(0);

            Bitmap frameBmp = renderFrame(firstMaskPath, firstCoverPath, startFrame, animationData, snapshotData);//帧
            // The recorder takes its width and height from this first frame, so later frames are
            // expected to share that size. A null first render makes getWidth throw, and the work
            // then fails.
            recorder = new FFmpegFrameRecorder(videoFile, frameBmp.getWidth(), frameBmp.getHeight());
            recorder.setFormat("mp4");//最终编码格式
            recorder.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);//设置视频编码
            recorder.setFrameRate(frameRate); //设置帧率
            recorder.setPixelFormat(avutil.AV_PIX_FMT_YUV420P);//像素格式 yuv420p
            recorder.setVideoBitrate(4000000);
            recorder.setAudioOption("crf", "0");
            recorder.setAudioQuality(0); // 音质非常高
            recorder.setAudioChannels(2);
            try {
                recorder.start();
                if (endFrame == frameCount) {
                    postProgress(1);
                }
            } catch (FrameRecorder.Exception err) {
                Logger.logError("开始录制异常：" + err.getMessage());
            }
            // This bitmap also sizes the recorder. It is recorded first, and the loop below records
            // from list index 1.
            recorder.record(converter.convert(toIplImage(frameBmp)));//录制视频帧
            if (frameBmp != null && !frameBmp.isRecycled()) {
                frameBmp.recycle();
            }
            // The integer division is truncated before the value is stored as a float. With 100
            // frames, stepProgress is 92 and each loop step posts 0.92; with 30 frames it is 306,
            // and each step posts 3.06.
            float stepProgress = 9200 / maskArray.size();//记录预定义预测占比
            for (int i = 1; i < maskArray.size(); i++) {
                try {
                    String maskPath = maskArray.get(i);
                    String coverPath = coverArray.get(i);
                    // sequence is the absolute frame index in the template, so animation start and
                    // end frames from the JSON line up with this segment. For dealType 2 with
                    // single 2, list index 1 is frame 3.
                    int sequence = i + startFrame;
                    frameBmp = renderFrame(maskPath, coverPath, sequence, animationData, snapshotData);

                } catch (Exception err) {
                    Logger.logError("===========异常=============  " + err.getMessage());
                    frameBmp = null;
                }
                // A null render (missing or empty frame image) or one that throws is skipped, so
                // the video can hold fewer frames than the range.
                if (frameBmp != null) {
                    recorder.record(converter.convert(toIplImage(frameBmp)));//录制视频帧
                }
                // toIplImage has already copied the pixels, so recycling right after record keeps
                // only one rendered frame alive at a time.
                if (frameBmp != null && !frameBmp.isRecycled()) {
                    frameBmp.recycle();
                }
                if (endFrame == frameCount) {
                    postProgress(stepProgress / 100);
                }
            }

            // stop finishes the mp4 and release frees the native recorder. Any Throwable before
            // this point, including one from record, makes the work return FAILURE.
            recorder.stop();
            recorder.release();
        } catch (Throwable t) {
            Logger.logError("Error applying blur" + t.getMessage());
            return Result.FAILURE;
        }
        return Result.SUCCESS;
    }


    private void postProgress(float progress) {
        // Posts the raw value passed in to the default EventBus: 1 when the last segment starts,
        // then stepProgress / 100 after each later frame.
        CombineProgressItem progressModel = new CombineProgressItem();
        progressModel.setProgress(progress);
        EventBus.getDefault().post(progressModel);
    }

    //获取媒体图片（带缓存）
    private Bitmap getMediaBitmap(AnimationData animationData, SnapshotData snapshotData, int sequence) {
        // Finds the first animation item whose inclusive frame range contains sequence. It then
        // finds the first snapshot item whose first media name equals that item's first media name
        // and returns the cached user image at that snapshot's index. If that animation item
        // matches no snapshot item, it returns null without trying later animation items.
        Mat resizeimage = new Mat();
        if (animationData != null && animationData.getAnimation() != null && animationData.getAnimation().size() > 0
                && snapshotData != null && snapshotData.getSnapshot() != null && snapshotData.getSnapshot().size() > 0) {
            for (int i = 0; i < animationData.getAnimation().size(); i++) {
                AnimationItem animationItem = animationData.getAnimation().get(i);
                if (sequence >= animationItem.getStartFrame() && sequence <= animationItem.getEndFrame()) {
                    for (int j = 0; j < snapshotData.getSnapshot().size(); j++) {
                        SnapshotItem snapshotItem = snapshotData.getSnapshot().get(j);
                        if (animationItem.getMedia() != null && animationItem.getMedia().size() > 0 && snapshotItem.getMedia() != null && snapshotItem.getMedia().size() > 0) {
                            if (TextUtils.equals(animationItem.getMedia().get(0).getName(), snapshotItem.getMedia().get(0).getName())) {
                                //查找后做图片缓存，避免重复转换
                                if (bitmaps[j] == null) {
                                    String makePicPath = StorageFileUtils.getMakerDir() + templetId + "/" + j + "user_pic.png";
                                    try {//避免应为IO异常导致的闪退
                                        resizeimage = Imgcodecs.imread(makePicPath, Imgcodecs.IMREAD_COLOR);
                                        // BGR to BGRA gives the four-channel Mat that matToBitmap
                                        // needs to fill an ARGB_8888 bitmap.
                                        Imgproc.cvtColor(resizeimage, resizeimage, Imgproc.COLOR_BGR2BGRA, 4);
                                        Bitmap bitmap = Bitmap.createBitmap(resizeimage.cols(), resizeimage.rows(), Bitmap.Config.ARGB_8888);
                                        org.opencv.android.Utils.matToBitmap(resizeimage, bitmap);
                                        bitmaps[j] = bitmap;//缓存起来，优化处理速度
                                    } catch (Exception err) {
                                        err.printStackTrace();
                                    }
                                    if (resizeimage != null) {
                                        resizeimage.release();
                                    }
                                }
                                return bitmaps[j];//缓存起来，优化处理速度
                            }
                        }
                    }
                    return null;
                }
            }
            return null;
        }
        return null;
    }

    //格式转换
    public IplImage toIplImage(Bitmap bmp) {
        // Allocates an 8-bit, 4-channel image of the bitmap's size and copies the pixels straight
        // in, so the bitmap is expected to use 4 bytes per pixel, like the ARGB_8888 frames
        // renderFrame returns.
        IplImage img = IplImage.create(bmp.getWidth(), bmp.getHeight(), 8, 4);
        bmp.copyPixelsToBuffer(img.getByteBuffer());
        return img;
    }

    /**
     * 渲染单帧图片
     */
    private Bitmap renderFrame(String imgMaskPath, String imgFramePath, int sequence, AnimationData animationData, SnapshotData snapshotData) {

        // Reads the cover and the mask for one frame and turns the mask into a matte.
        // ImageEffects.renderFrame composes media onto the matte, the cover is added on top, red
        // and blue are swapped, and text is overlaid last. Returns null when either image is
        // missing or empty, or when ImageEffects returns null.
        Mat frameMat = new Mat();
        Bitmap maskBitmap = null;
        Bitmap frameBitmap = null;
        try {
            frameMat = Imgcodecs.imread(imgFramePath, Imgcodecs.IMREAD_COLOR);
            // imread returns an empty Mat for a missing or undecodable file. Zero columns is
            // treated as that case and ends the frame with null, which doWork skips.
            if (frameMat.cols() == 0) {
                Logger.logError("帧图片异常或不存在 1");
                return null;
            }
            Imgproc.cvtColor(frameMat, frameMat, Imgproc.COLOR_BGR2BGRA);
            // This bitmap only takes the cover's size here and is filled from the mask below, so
            // the cover and the mask must have the same dimensions for matToBitmap to succeed.
            frameBitmap = Bitmap.createBitmap(frameMat.cols(), frameMat.rows(), Bitmap.Config.ARGB_8888);
        } catch (Exception err) {
            Logger.logError(err.getMessage());
            return null;
        }

        //遮罩图直接变异成掩码图片
        Mat fmask;
        try {
            fmask = Imgcodecs.imread(imgMaskPath, Imgcodecs.IMREAD_COLOR);
            if (fmask.cols() == 0) {
                Logger.logError("帧图片异常或不存在 2");
                return null;
            }
            Imgproc.cvtColor(fmask, fmask, Imgproc.COLOR_BGR2BGRA);
            maskBitmap = Bitmap.createBitmap(fmask.cols(), fmask.rows(), Bitmap.Config.ARGB_8888);
        } catch (Exception err) {
            Logger.logError(err.getMessage());
            return null;
        }
        //下面是遮罩转蒙版
        Mat mask1 = new Mat();
        // Converting to gray and back to BGRA gives four channels: the three color channels all
        // hold the mask's gray value, and the fourth is 255.
        Imgproc.cvtColor(fmask, mask1, Imgproc.COLOR_BGRA2GRAY);

        Mat mask2 = new Mat();
        Imgproc.cvtColor(mask1, mask2, Imgproc.COLOR_GRAY2BGRA);
        org.opencv.android.Utils.matToBitmap(mask2, frameBitmap);

        // The gray copy goes through ImageEffects.swapAlphaRed and is read back into mask2. The
        // AND below keeps only its fourth channel.
        Bitmap frameBitmap2 = ImageEffects.swapAlphaRed(frameBitmap);//R-Bottom G-Middle B-Top
        org.opencv.android.Utils.bitmapToMat(frameBitmap2, mask2);
        // ANDing with (0,0,0,255) zeroes the first three channels and keeps the fourth; NOT then
        // sets the first three to 255 and inverts the fourth. A fourth-channel value of 200
        // becomes (0,0,0,200) and then (255,255,255,55).
        Mat mergeMask1 = new Mat(fmask.rows(), fmask.cols(), CvType.CV_8UC4, new Scalar(0, 0, 0, 255));
        Core.bitwise_and(mergeMask1, mask2, fmask);//new_fore
        Core.bitwise_not(fmask, fmask);//反向
        Utils.matToBitmap(fmask, maskBitmap);
        //下面是遮罩转蒙版

        Bitmap mergeBitmap = ImageEffects.renderFrame(context, maskBitmap, sequence, animationData, snapshotData, frameRate, templetId);
        // A null composite from ImageEffects.renderFrame ends the frame with null, and doWork
        // skips that frame.
        if(mergeBitmap==null){
            return null;
        }
        org.opencv.android.Utils.bitmapToMat(mergeBitmap, mask2);
        // Core.add saturates 8-bit channels, so where the composite and the cover overlap, a sum
        // such as 200 + 100 clips to 255 instead of wrapping.
        Core.add(mask2, frameMat, frameMat);// 将实际场景和遮罩进行叠加
        org.opencv.android.Utils.matToBitmap(frameMat, mergeBitmap);
        if (frameMat != null) {
            frameMat.release();
        }
        if (fmask != null) {
            fmask.release();
        }
        if (mask2 != null) {
            mask2.release();
        }
        if (mergeMask1 != null) {
            mergeMask1.release();
        }
        mergeBitmap = ImageEffects.swapRedBlue(mergeBitmap);//将R与B替换了
        // Text is drawn only when tvContents has entries and the animation data lists text
        // animations.
        if (tvContents != null && tvContents.size() > 0 && animationData.getTextAnimation() != null && animationData.getTextAnimation().size() > 0) {
            for (AnimationItem aeItem : animationData.getTextAnimation()) {
                //AE关键帧控制
                if (sequence >= aeItem.getStartFrame() && sequence <= aeItem.getEndFrame()) {
                    //显示当前字体控件图片
                    if (snapshotData.getSnapshot() != null && snapshotData.getSnapshot().size() > 0) {
                        // For each text animation item that covers sequence, every snapshot text
                        // item whose name equals one of that item's text entries gets a text
                        // bitmap. Several matches are drawn in order, each on top of the previous
                        // result.
                        for (SnapshotItem snapshotItem : snapshotData.getSnapshot()) {
                            if (snapshotItem != null && snapshotItem.getText() != null && snapshotItem.getText().size() > 0) {
                                for (SnapshotTextItem snapshotTextItem : snapshotItem.getText()) {
                                    for (MediaItem mediaItem : aeItem.getText()) {
                                        if (TextUtils.equals(mediaItem.getName(), snapshotTextItem.getName())) {
                                            // The text box size is a fraction of the frame: a
                                            // snapshot text width of 0.5 on a 720-pixel-wide frame
                                            // gives 360 pixels. The string comes from tvContents
                                            // by name, the color comes from fontColor or the
                                            // txt_333333 resource when that is empty, and centreX
                                            // and centreY place the overlay.
                                            mergeBitmap = ImageEffects.overlayAt(mergeBitmap, ImageEffects.createTextBitmap(getApplicationContext(), (String) tvContents.get(mediaItem.getName()), (int) (snapshotTextItem.getWidth() * mergeBitmap.getWidth()), (int) (snapshotTextItem.getHeight() * mergeBitmap.getHeight()), StringUtils.isEmpty(snapshotTextItem.getFontColor()) ? getApplicationContext().getResources().getColor(R.color.txt_333333) : Color.parseColor(snapshotTextItem.getFontColor()), snapshotTextItem.getFontSize(), snapshotTextItem.getAlign(), snapshotTextItem.getFontUrl()), mediaItem.getCentreX(), mediaItem.getCentreY());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return mergeBitmap;
    }

}
