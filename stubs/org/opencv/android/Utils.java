// Stand-in for OpenCV's org.opencv.android.Utils (its own one needs Android's bitmap natives): bridges Bitmap and
// Mat in Java through Bitmap pixels and Mat.put/get of 8-bit channel bytes.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

    /** Fills mat (re-created as CV_8UC4, bitmap size) with the bitmap's pixels as R, G, B, A bytes. */
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] bytes = new byte[pixels.length * 4];
        for (int p = 0, b = 0; p < pixels.length; p++) {
            int color = pixels[p];
            bytes[b++] = (byte) (color >> 16);
            bytes[b++] = (byte) (color >> 8);
            bytes[b++] = (byte) color;
            bytes[b++] = (byte) (color >>> 24);
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, bytes);
    }

    /**
     * Writes mat into bmp, which must have the mat's size. CV_8UC4 is copied as R, G, B, A; CV_8UC3 as R, G, B
     * (opaque); CV_8UC1 as gray (opaque).
     */
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int width = mat.cols();
        int height = mat.rows();
        if (width != bmp.getWidth() || height != bmp.getHeight()) {
            throw new IllegalArgumentException("Mat " + width + "x" + height + " does not match Bitmap "
                    + bmp.getWidth() + "x" + bmp.getHeight());
        }
        if (CvType.depth(mat.type()) != CvType.CV_8U) {
            throw new IllegalArgumentException("Mat type " + CvType.typeToString(mat.type()) + " is not 8-bit");
        }
        int channels = mat.channels();
        if (channels != 1 && channels != 3 && channels != 4) {
            throw new IllegalArgumentException("Mat has " + channels + " channels");
        }
        Mat source = mat.isContinuous() ? mat : mat.clone();
        byte[] bytes = new byte[width * height * channels];
        source.get(0, 0, bytes);
        int[] pixels = new int[width * height];
        for (int p = 0, b = 0; p < pixels.length; p++) {
            int r, g, bl, a = 255;
            if (channels == 1) {
                r = g = bl = bytes[b++] & 0xFF;
            } else {
                r = bytes[b++] & 0xFF;
                g = bytes[b++] & 0xFF;
                bl = bytes[b++] & 0xFF;
                if (channels == 4) {
                    a = bytes[b++] & 0xFF;
                }
            }
            pixels[p] = (a << 24) | (r << 16) | (g << 8) | bl;
        }
        bmp.setPixels(pixels, 0, width, 0, 0, width, height);
        if (source != mat) {
            source.release();
        }
    }
}
