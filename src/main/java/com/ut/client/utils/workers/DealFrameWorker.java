/*
 * Blends one half of a template's frames. For each index i in its range it reads frames/mask_i and
 * frames/cover_i, combines them in applyMaskBlend and saves the output as frames/result_i. The
 * count comes from SpUtils under "FRAME_COUNT" plus the id. "COMBINE_BITMAP_DEALTYPE" picks the
 * half, so two runs, one with type 1 and one with another type, write disjoint files that together
 * cover all frames for CombineVideoWorker. A Throwable raised during blending or saving ends the
 * work as FAILURE.
 */
package com.ut.client.utils.workers;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ut.client.ui.bitmap.ImageEffects;
import com.ut.client.utils.Constants;
import com.ut.client.utils.Logger;
import com.ut.client.utils.SpUtils;
import com.ut.client.utils.StorageFileUtils;

import java.util.ArrayList;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class DealFrameWorker extends Worker {
    private static final String TAG = "DealFrameWorker";

    /**
     * @param context      The application {@link Context}
     * @param workerParams Parameters to setup the internal state of this worker
     */
    public DealFrameWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        Data inputData = getInputData();
        int combineDealType = inputData.getInt("COMBINE_BITMAP_DEALTYPE", 0);

        String templetId = getInputData().getString("TEMPLET_ID");
        int count = (Integer) SpUtils.get(getApplicationContext(), "FRAME_COUNT" + templetId, 0);
        // With a count of 7 the default range is 3 to 6, since the end of 7 is exclusive, and type
        // 1 gives 0 to 2, so an odd frame goes to the second half. A count of 0 leaves both ranges
        // empty and succeeds without writing.
        int endFrame = count;
        int startFrame = count / 2;

        // Type 1 handles the first half of the frames, any other type the second half
        if (combineDealType == 1) {
            endFrame = startFrame;
            startFrame = 0;

        }

        ArrayList<String> imageMasks = new ArrayList<>();
        ArrayList<String> imageCovers = new ArrayList<>();


        String framesDir = StorageFileUtils.getMakerDir() + templetId + "/frames/";

        for (int i = startFrame; i < endFrame; i++) {
            imageMasks.add(framesDir + "mask_" + i + Constants.DEFAULT_JPG_EXTENSION);
            imageCovers.add(framesDir + "cover_" + i + Constants.DEFAULT_JPG_EXTENSION);
        }
        try {
            Logger.logError("开始处理单帧图片 "+System.currentTimeMillis());
            Mat mat = new Mat();
            Bitmap userImgBitmap = null;
            try {
                // Errors while decoding user_pic.png are only printed, which leaves userImgBitmap
                // null.
                mat = Imgcodecs.imread(StorageFileUtils.getMakerDir() + templetId + "/user_pic.png", Imgcodecs.IMREAD_COLOR);
                Imgproc.cvtColor(mat, mat, Imgproc.COLOR_BGR2BGRA, 4);
                //转化为bitmap
                userImgBitmap = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(mat, userImgBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mat != null) {
                mat.release();
            }

            for (int i = 0; i < imageMasks.size(); i++) {
                Bitmap bitmap = applyMaskBlend(imageMasks.get(i), imageCovers.get(i), userImgBitmap);
                // Adding startFrame back keeps file names absolute, so the two halves never
                // overwrite each other; list index 0 of the second half becomes result_3.
                StorageFileUtils.saveBitmap(bitmap, framesDir, "result_" + (i + startFrame) + Constants.DEFAULT_JPG_EXTENSION);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            return ListenableWorker.Result.SUCCESS;
        } catch (Throwable throwable) {
            Logger.logError("Error applying blur" + throwable.getMessage());
            return ListenableWorker.Result.FAILURE;
        }

    }


    // Adds the processed mask frame onto the cover frame
    private Bitmap applyMaskBlend(String maskPath, String coverPath, Bitmap userPic) {
        Bitmap mCoverBitmap = null;
        Mat mat = new Mat();
        try {
            mat = Imgcodecs.imread(coverPath, Imgcodecs.IMREAD_COLOR);
            Imgproc.cvtColor(mat, mat, Imgproc.COLOR_BGR2BGRA, 4);
            //转化为bitmap
            mCoverBitmap = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(mat, mCoverBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Mat mat22 = new Mat();
        mat22 = Imgcodecs.imread(maskPath, Imgcodecs.IMREAD_COLOR);
        Imgproc.cvtColor(mat22, mat22, Imgproc.COLOR_BGR2BGRA, 4);
        Bitmap mTempBitmap = Bitmap.createBitmap(mat22.cols(), mat22.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mat22, mTempBitmap);
        Mat mat3 = new Mat();
        // Going to gray and back leaves B, G and R equal to the mask's luminance with alpha 255.
        // For example, a pure red mask pixel (BGR 0,0,255) becomes about 76 on each colour
        // channel, from 0.299 × 255.
        Imgproc.cvtColor(mat22, mat3, Imgproc.COLOR_BGRA2GRAY, 4);
        Mat matResult = new Mat();
        Imgproc.cvtColor(mat3, matResult, Imgproc.COLOR_GRAY2BGRA, 4);
        // From here the cover image lives only in mat, because its bitmap is overwritten with the
        // gray mask; matToBitmap needs matching sizes, so mask and cover must have the same
        // dimensions.
        Utils.matToBitmap(matResult, mCoverBitmap);// 被遮罩的资源转化成mat并转化成bitmap
        Bitmap newMBitmap = ImageEffects.swapAlphaRed(mCoverBitmap);
        Utils.bitmapToMat(newMBitmap, matResult);
        // 1
        mat3 = new Mat(mat22.rows(), mat22.cols(), CvType.CV_8UC4, new Scalar(0, 0, 0, 255));
        Core.bitwise_and(mat3, matResult, mat22);// 遮罩黑色区域
        Core.bitwise_not(mat22, mat22);
        Utils.matToBitmap(mat22, mTempBitmap);// 透明背景，得到遮罩后的mask区域
        // 2
        Utils.bitmapToMat(newMBitmap, matResult);
        // Core.add clips at 255 for 8-bit data, so bright mask values push the cover channel
        // toward full intensity, while zeros leave it unchanged.
        Core.add(matResult, mat, mat);

        // 输出
        Utils.matToBitmap(mat, newMBitmap);
        mat.release();
        mat22.release();
        matResult.release();
        mat3.release();
        return ImageEffects.swapRedBlue(newMBitmap);
    }

}
