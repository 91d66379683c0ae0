/*
 * Holds the recording constants: minimum length, temporary output paths, recorder state codes,
 * camera facing values, and the video and audio encoder settings.
 */
package com.ut.client.ui.activity.record;

import android.media.MediaCodecInfo;

import com.ut.client.utils.StorageFileUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RecordConfig {
    /**
     * 10 * 1000 = 10000 ms, which is ten seconds.
     */
    public static final int MIN_RECORD_DURATION_MS = 10 * 1000; // 最小录制时长。单位ms
    /**
     * Both temp paths are built once, when the class is first loaded, from the videos directory as
     * it is at that moment.
     */
    public static final String TEMP_AUDIO_PATH = StorageFileUtils.getVideosDir() + "tmp.aac";
    public static final String TEMP_VIDEO_PATH = StorageFileUtils.getVideosDir() + "tmp.mp4";
    public static final int MICROS_PER_SECOND = 1000000;
    /**
     * State codes are distinct plain ints from 1 to 5, and nothing restricts a variable to these
     * values.
     */
    public static final int STATE_READY = 1;
    public static final int STATE_RECORDING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_STOPPED = 4;
    public static final int STATE_FINISHED = 5;
    public static final int FACING_BACK = 1;
    public static final int FACING_FRONT = 2;

    /**
     * The constructor is private, so the class only serves as a holder of constants.
     */
    private RecordConfig() {

    }

    public static final class VideoEncodeConfig {
        public static final String MIME_TYPE = "video/avc";
        public static final int FRAME_RATE = 30;
        /**
         * 15000000 bit/s is 15 Mbit/s, which at 30 frames per second is about 500 kbit per frame.
         */
        public static final int BIT_RATE = 15000000;
        public static final int I_FRAME_INTERVAL = 0;
    }

    public static final class AudioEncodeConfig {
        public static final int AUDIO_BIT_RATE = 64000;
        /**
         * At 44100 Hz, 1024 samples make one frame of about 23.2 ms. At 16 bits in mono, that
         * frame is 2048 bytes of PCM.
         */
        public static final int SAMPLES_PER_FRAME = 1024;
        public static final int BITS_PER_SAMPLE = 16;
        public static final String MIME_TYPE = "audio/mp4a-latm";
        public static final int CHANNEL_MONO = 1;
        public static final int AAC_PROFILE = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
        public static final int SAMPLE_RATE = 44100;
    }

    /**
     * These are marker annotations with no members and source retention, so they are dropped at
     * compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FacingMode {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface FlashMode {
    }
}
