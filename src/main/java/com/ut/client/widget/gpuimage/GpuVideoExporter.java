package com.ut.client.widget.gpuimage;

import android.content.Context;

import com.frank.ffmpeg.FFmpegCmd;
import com.ut.client.utils.Logger;
import com.ut.client.utils.StorageFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/**
 * Writes a copy of a video with a filter applied to every frame, at the strength the preview uses
 * (50 %). The frame work is done by the ffmpeg program; export blocks until it has finished.
 */
public class GpuVideoExporter {

    private Context context;
    private String sourcePath;
    private FilterTools.FilterType filterType = FilterTools.FilterType.NORMAL;

    public GpuVideoExporter(Context context) {
        this.context = context;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void setFilterType(FilterTools.FilterType filterType) {
        this.filterType = filterType;
    }

    /**
     * Writes <maker>/<templetId>/filter_videos/product_<templetId>_filter.mp4 and throws when
     * ffmpeg fails.
     */
    public void export(String templetId) throws IOException, InterruptedException {
        String outputPath = StorageFileUtils.getMakerDir() + templetId + "/filter_videos/" + "product_" + templetId + "_filter.mp4";
        File output = new File(outputPath);
        if (output.exists()) {
            output.delete();
        }
        String[] cmd = {"ffmpeg", "-y", "-i", sourcePath, "-vf", filterGraph(filterType) + ",format=yuv420p",
                "-c:v", "mpeg4", "-q:v", "2", "-c:a", "copy", outputPath};
        final int[] result = {-1};
        final CountDownLatch done = new CountDownLatch(1);
        FFmpegCmd.execute(cmd, new FFmpegCmd.OnHandleListener() {
            @Override
            public void onBegin() {
                Logger.logError("开始导出滤镜视频 " + filterType);
            }

            @Override
            public void onEnd(int resultCode) {
                result[0] = resultCode;
                done.countDown();
            }
        });
        done.await();
        if (result[0] != 0 || !output.exists()) {
            throw new IOException("滤镜视频导出失败：" + result[0]);
        }
    }

    private static String filterGraph(FilterTools.FilterType type) {
        if (type == null) {
            return "null";
        }
        switch (type) {
            case BEAUTY:
                // Edge-preserving smoothing, as the bilateral filter of the preview.
                return "bilateral=sigmaS=7.5:sigmaR=0.1";
            case SEPIA:
                return "colorchannelmixer=.393:.769:.189:0:.349:.686:.168:0:.272:.534:.131";
            case GRAYSCALE:
                return "hue=s=0";
            case SKETCH:
                // Dark edges on white.
                return "format=gray,edgedetect=low=0.1:high=0.3,negate";
            case SMOOTH_TOON:
                // Blur, then quantize each colour channel to 10 levels.
                return "gblur=sigma=1.5,lutrgb=r=trunc(val/26)*26:g=trunc(val/26)*26:b=trunc(val/26)*26";
            default:
                return "null";
        }
    }
}
