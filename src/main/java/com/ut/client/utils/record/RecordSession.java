/*
 * Runs recording clips that pair an AudioEncoder with a VideoRecorder against one time budget in
 * microseconds. Each start recreates the temp audio and video files, gives both recorders the
 * remaining budget as their limit, configures them and starts them. stop stops both, and each
 * recorder later reports its clip through onClip, which forwards it to the listener. Only video
 * clips shrink the budget, so start returns false once video has used it up. Frames from onFrame
 * go straight to the video recorder.
 */
package com.ut.client.utils.record;

import android.opengl.EGLContext;
import android.os.Build;
import android.support.annotation.Nullable;

import com.ut.client.model.ClipInfo;
import com.ut.client.ui.activity.record.RecordConfig;
import com.ut.client.ui.activity.record.RecordConfig.AudioEncodeConfig;
import com.ut.client.ui.activity.record.RecordConfig.VideoEncodeConfig;
import com.ut.client.utils.StorageFileUtils;
import com.ut.client.utils.record.a.FileSegment;
import com.ut.client.utils.record.video.VideoConfig;

public class RecordSession implements FrameListener, ClipListener {

    private int remainingUs;
    private long totalDurationUs;
    private boolean audioEnabled = true;

    private AudioEncoder audioEncoder;
    private VideoRecorder videoRecorder;

    private ClipListener listener;

    /**
     * The session registers itself with both recorders, so every clip passes through onClip before
     * the outer listener.
     */
    public RecordSession(int seconds, @Nullable ClipListener listener) {
        this.listener = listener;
        this.audioEncoder = new AudioEncoder();
        this.videoRecorder = new VideoRecorder();

        this.remainingUs = seconds * RecordConfig.MICROS_PER_SECOND;
        this.totalDurationUs = this.remainingUs;
        this.audioEncoder.setListener(this);
        this.videoRecorder.setListener(this);
    }

    /**
     * Returns false without recording when the budget is spent or either configure throws; in the
     * latter case both recorders are released.
     */
    public boolean start(EGLContext context, int width, int height, int speedLevel) {
        if(this.remainingUs <= 0) {
            return false;
        }

        // The same temp paths serve every clip, so the listener must take each clip's files before
        // the next start overwrites them.
        StorageFileUtils.recreateFile(RecordConfig.TEMP_VIDEO_PATH);
        StorageFileUtils.recreateFile(RecordConfig.TEMP_AUDIO_PATH);

        FileSegment audioParams = new FileSegment(RecordConfig.TEMP_AUDIO_PATH, AudioEncodeConfig.SAMPLE_RATE, AudioEncodeConfig.SAMPLES_PER_FRAME);
        audioParams.setSpeedLevel(speedLevel);
        audioParams.setMaxDuration(this.remainingUs);

        VideoConfig videoConfig = new VideoConfig(RecordConfig.TEMP_VIDEO_PATH, context, width, height, VideoEncodeConfig.BIT_RATE);
        videoConfig.setSpeed(RecordParams.speedForLevel(speedLevel));
        videoConfig.setDuration(this.remainingUs);

        this.audioEncoder.prepare(audioParams);
        this.videoRecorder.prepare(videoConfig);

        try {
            this.audioEncoder.configure();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                this.videoRecorder.configure();
            }
        } catch (Throwable error) {
            this.audioEncoder.release();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                this.videoRecorder.release();
            }
            return false;
        }

        if(audioEnabled) {
            this.audioEncoder.start();
        }
        this.videoRecorder.start();

        return true;
    }

    /**
     * Clips arrive later and asynchronously; the audio clip comes from the encoder's encode
     * thread.
     */
    public void stop() {
        if(audioEnabled) {
            this.audioEncoder.stop();
        }
        this.videoRecorder.stop();
    }

    @Override
    public void onFrame(FrameData frameData) {
        this.videoRecorder.encodeFrame(frameData);
    }

    @Override
    public void onClip(ClipInfo info) {
        // only video clips consume the remaining recording time
        if(info.getType() == 1) {
            this.remainingUs -= info.getDuration();
        }
        if(this.listener != null) {
            this.listener.onClip(info);
        }
    }

    /**
     * The starting budget in microseconds; recorded clips don't change it.
     */
    public float getTotalDuration() {
        return this.totalDurationUs;
    }

    public void setDurationListener(DurationListener durationListener) {
        this.videoRecorder.setProgressListener(durationListener);
    }

    private void cleanup() {
    }
}
