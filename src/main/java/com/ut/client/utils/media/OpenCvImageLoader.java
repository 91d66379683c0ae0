/*
 * Loads an image file into an OpenCV Mat with imread, and throws a plain Exception when the result
 * is null or empty.
 */
package com.ut.client.utils.media;

import org.bytedeco.opencv.global.opencv_imgcodecs;
import org.bytedeco.opencv.opencv_core.Mat;

public class OpenCvImageLoader {

    public static Mat loadImage(String imagePath) throws Exception {
        Mat input = opencv_imgcodecs.imread(imagePath);
        if (input == null || input.empty()) {
            throw new Exception("Couldn't open file");
        }
        return input;
    }

}
