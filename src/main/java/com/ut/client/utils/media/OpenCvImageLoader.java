package com.ut.client.utils.media;

import org.bytedeco.javacpp.opencv_core;
import org.bytedeco.javacpp.opencv_imgcodecs;

public class OpenCvImageLoader {

    /**
     * Throws instead of returning an empty Mat when the file is missing or cannot be decoded.
     */
    public static opencv_core.Mat loadImage(String imagePath) throws Exception {
        new opencv_core.Mat();
        opencv_core.Mat input = opencv_imgcodecs.imread(imagePath);
        if (input == null || input.empty()) {
            throw new Exception("Couldn't open file");
        }
        return input;
    }

}
