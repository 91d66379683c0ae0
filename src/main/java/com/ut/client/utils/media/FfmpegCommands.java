/*
 * Builds ffmpeg argument arrays without running anything. Each method formats one command line,
 * logs it and splits it on single spaces, so every path and value must be free of spaces to stay
 * one element. The commands join numbered JPEG frames into MPEG-4 video, cut video into frames,
 * mux video with audio, concatenate listed files and overlay one video on another.
 */
package com.ut.client.utils.media;

import android.annotation.SuppressLint;

import com.ut.client.utils.Constants;
import com.ut.client.utils.Logger;

public class FfmpegCommands {

    /**
     * Joins result_<n> images under src at 24 fps into MPEG-4 with -vb 2000000. src is prefixed
     * directly to the name, so it must end with its separator. The pattern is written with # and
     * turned into % only after String.format, which would otherwise consume %d. Any # in src, dest
     * or filterCmd becomes % too. filterCmd is glued to the bitrate, so it must be empty or start
     * with a space.
     */
    @SuppressLint("DefaultLocale")
    public static String[] combineResultImages(String src, String dest, String filterCmd) {
        String cmd = String.format("ffmpeg -y -f image2 -r 24 -i %sresult_#d%s -vcodec mpeg4 -vb 2000000%s %s", src, Constants.DEFAULT_JPG_EXTENSION, filterCmd, dest).replace("#", "%");
        Logger.logError("combineVideo="+cmd);
        String[] command = cmd.split(" ");
        return command;
    }

    /**
     * Same as combineResultImages, but it reads frame_<n> files through %3d with a literal .jpg
     * extension, at 30 fps.
     */
    @SuppressLint("DefaultLocale")
    public static String[] combineFrameImages(String src, String dest, String filterCmd) {
        String cmd = String.format("ffmpeg -y -f image2 -r 30 -i %sframe_#3d%s -vcodec mpeg4 -vb 2000000%s %s", src, ".jpg", filterCmd, dest).replace("#", "%");
        Logger.logError("combineVideo="+cmd);
        String[] command = cmd.split(" ");
        return command;
    }

    /**
     * Passes its arguments on to extractFrames in order as src, dest and namePrefix, with resizing
     * off.
     */
    public static String[] videoToImages(String src, String dest, String namePrefix) {
        return extractFrames(src, dest, namePrefix, false, "");
    }

    /**
     * Takes two frames per second. Output names join dest, namePrefix and a sequence number, e.g.
     * dest "/f/" and namePrefix "12" give /f/121 and /f/122 plus the extension. scale reaches -s
     * only when hasResize is true.
     */
    public static String[] extractFrames(String src, String dest, String namePrefix, boolean hasResize, String scale) {
        String cmd;
        // scale goes to -s as the output size, in ffmpeg's WIDTHxHEIGHT form such as 640x480.
        if(hasResize) {
            cmd = String.format("ffmpeg -y -i %s -r 2 -s %s -f image2 %s%s#d%s", src, scale, dest, namePrefix, Constants.DEFAULT_JPG_EXTENSION);
        } else {
            cmd = String.format("ffmpeg -y -i %s -r 2 -f image2 %s%s#d%s", src, dest, namePrefix, Constants.DEFAULT_JPG_EXTENSION);
        }
        Logger.logError("command="+cmd.replace("#", "%"));
        String[] command = cmd.replace("#", "%").split(" ");
        return command;
    }

    /**
     * Copies the video stream unchanged, while ffmpeg encodes the audio with its default for
     * dest's container.
     */
    public static String[] muxAudioVideo(String videoPath, String audioPath, String outputPath) {
        String cmd = String.format("ffmpeg -y -i %s -i %s -vcodec copy %s", videoPath, audioPath, outputPath);
        Logger.logError("command="+cmd);
        String[] command = cmd.split(" ");
        return command;
    }

    public static String[] trimMuxAudioVideo(String videoPath, String audioPath, String outputPath, String duration) {
        String cmd = String.format("ffmpeg -y -i %s -i %s -t %s -vcodec copy %s", videoPath, audioPath, duration, outputPath);
        Logger.logError("command="+cmd);
        String[] command = cmd.split(" ");
        return command;
    }

    /**
     * src is a concat list file, not media. -safe 0 lets its entries use absolute paths, and -c
     * copy needs the listed files to share codecs.
     */
    public static String[] concatFiles(String src, String dest) {
        String cmd = String.format("ffmpeg -y -f concat -safe 0 -i %s -c copy %s", src, dest);
        Logger.logError("command="+cmd);
        String[] command = cmd.split(" ");
        return command;
    }

    public static String[] concatFiles2(String src, String dest) {
        String cmd = String.format("ffmpeg -y -f concat -safe 0 -i %s -c copy %s", src, dest);
        Logger.logError("command="+cmd);
        String[] command = cmd.split(" ");
        return command;
    }

    /**
     * backVideoPath is input 0 and overlayVideoPath input 1, so overlay=0:0 draws the overlay
     * video over the back video from the top-left corner.
     */
    public static String[] overlayVideo(String overlayVideoPath, String backVideoPath, String dest, int outWidth , int outHeight) {
        String cmd = String.format("ffmpeg -i %s -i %s -filter_complex overlay=0:0 -b 2000000 -y %s",backVideoPath,overlayVideoPath,dest);
        Logger.logError("command="+cmd);
        String[] command = cmd.split(" ");
        return command;
    }
}
