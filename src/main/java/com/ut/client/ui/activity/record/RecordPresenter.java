/*
 * Drives the record screen from its listeners. The record button starts and stops takes through
 * RecordSession, whose video and audio clips arrive on other threads and are collected on the UI
 * thread. Two flags, recording and finishingTake, gate the record, delete and next buttons so that
 * no take overlaps another. Each saved take adds a clip path and a duration at the same list
 * index; delete removes them together, and next sums the durations and concatenates the clips with
 * FFmpegRunner.
 */
package com.ut.client.ui.activity.record;

import android.Manifest;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.os.Build;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.ut.client.R;
import com.ut.client.model.ClipInfo;
import com.ut.client.ui.activity.base.BaseActivityPresenter;
import com.ut.client.utils.StorageFileUtils;
import com.ut.client.utils.media.FfmpegCommands;
import com.ut.client.utils.record.ClipListener;
import com.ut.client.utils.record.DurationListener;
import com.ut.client.utils.record.FFmpegRunner;
import com.ut.client.utils.record.FinishListener;
import com.ut.client.utils.record.PermissionListenerAdapter;
import com.ut.client.utils.record.PermissionRequester;
import com.ut.client.utils.record.RecordButton;
import com.ut.client.utils.record.RecordSession;
import com.ut.client.utils.record.SurfaceReadyListener;
import com.ut.client.utils.record.b.CameraCompat;
import com.ut.client.utils.toast.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the record screen: camera switches, speed, the record button, and the clips. Each take
 * gives a video and an audio clip in the temp files; once both are in, they are moved aside and
 * muxed into one clip file. "Next" joins all clips into one video.
 */
public class RecordPresenter extends BaseActivityPresenter<RecordActivity> implements SurfaceReadyListener,
        CompoundButton.OnCheckedChangeListener, RecordButton.OnRecordListener, View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, ClipListener, DurationListener {

    /**
     * Total recording time of all takes together.
     */
    private static final int MAX_RECORD_SECONDS = 15;

    /**
     * Built in init, which must run before any recording starts.
     */
    private RecordSession session;
    private FFmpegRunner ffmpegRunner;
    /**
     * Stays null until the GL surface is ready; startRecording refuses to start while it is null.
     */
    private EGLContext eglContext;
    /**
     * 1..5, see RecordParams.speedForLevel; 3 is normal speed.
     */
    private int speedLevel = 3;
    private boolean recording;
    /**
     * True from the stop of a take until both of its clips have arrived.
     */
    private boolean finishingTake;
    /**
     * The two clips of the current take, which may arrive in either order.
     */
    private ClipInfo takeVideo;
    private ClipInfo takeAudio;
    /**
     * Only grows, so names are never reused: after takes 1 and 2 and a delete, the next take
     * writes take_3 and clip_3.
     */
    private int takeCount;
    /**
     * Parallel to clipDurations: index i of both lists describes the same clip.
     */
    private final List<String> clipPaths = new ArrayList<>();
    private final List<Long> clipDurations = new ArrayList<>();

    public RecordPresenter(RecordActivity activity) {
        super(activity);
    }

    public void init() {
        // Built now, before the activity resumes, so its fragment provider sees the activity come
        // to the front and the camera can ask for its permission from onResume.
        PermissionRequester.getInstance();
        session = new RecordSession(MAX_RECORD_SECONDS, this);
        session.setDurationListener(this);
        ffmpegRunner = new FFmpegRunner();
    }

    @Override
    public void onDestroy() {
        // Below API 18 the runner is not released.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Commands already posted still run to their end.
            ffmpegRunner.release();
        }
    }

    public void onActivityPause() {
        // Pausing ends a running take the same way the button does, so its clips still arrive and
        // get saved.
        if (recording) {
            stopRecording();
        }
    }

    @Override
    public void onSurfaceReady(SurfaceTexture surfaceTexture, EGLContext eglContext) {
        this.eglContext = eglContext;
        // The preview starts only once the GL surface exists.
        activity.startPreview(surfaceTexture);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.cb_flashlight) {
            activity.setFlashlight(isChecked);
        } else if (buttonView.getId() == R.id.cb_camera) {
            activity.switchCamera(isChecked);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The level is the checked button's position plus one, so the third button gives 3; this
        // needs the buttons to be the group's children in order.
        speedLevel = group.indexOfChild(group.findViewById(checkedId)) + 1;
    }

    @Override
    public void onRecordStart() {
        if (recording || finishingTake) {
            // A press while a take is running or finishing is refused, and the button is reset to
            // the true state.
            setRecordButton(recording);
            return;
        }
        // The microphone permission is requested on every start; recording begins only once it is
        // granted.
        PermissionRequester.getInstance().requestPermission(Manifest.permission.RECORD_AUDIO, new PermissionListenerAdapter() {
            @Override
            public void onGranted(String permission) {
                startRecording();
            }

            @Override
            public void onDenied(String permission) {
                setRecordButton(false);
                ToastUtils.showShort(activity, activity.getString(R.string.record_need_audio));
            }
        });
    }

    @Override
    public void onRecordStop() {
        if (recording) {
            stopRecording();
        }
    }

    private void startRecording() {
        // For a 1280x720 preview the session starts at 720 by 1280.
        CameraCompat.PreviewSize size = activity.getPreviewInfo();
        // The view shows the preview upright, so the video takes the preview size turned.
        if (eglContext == null || size == null
                || !session.start(eglContext, size.height, size.width, speedLevel)) {
            setRecordButton(false);
            ToastUtils.showShort(activity, activity.getString(R.string.record_cannot_start));
            return;
        }
        recording = true;
        // Clears clips left from an earlier take before new ones can arrive.
        takeVideo = null;
        takeAudio = null;
        // The session receives camera frames only while a take runs.
        activity.setFrameListener(session);
        activity.hideRecordGroup();
    }

    private void stopRecording() {
        recording = false;
        // Blocks new takes and the delete and next buttons until saveTake has both clips.
        finishingTake = true;
        activity.setFrameListener(null);
        session.stop();
        setRecordButton(false);
        activity.showRecordGroup();
    }

    private void setRecordButton(boolean state) {
        ((RecordButton) activity.findViewById(R.id.btn_record)).setRecording(state);
    }

    @Override
    public void onDurationChanged(long microSeconds) {
        activity.setLoadingProgress(microSeconds / session.getTotalDuration());
    }

    @Override
    public void onClip(final ClipInfo info) {
        // Clips arrive on the encoder threads.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Type 1 is the video clip; any other type is taken as audio.
                if (info.getType() == 1) {
                    takeVideo = info;
                    activity.addProgress(info.getDuration() / session.getTotalDuration());
                    // The video stops by itself when the time is used up.
                    if (recording) {
                        stopRecording();
                    }
                } else {
                    takeAudio = info;
                }
                // The take is saved only when the second of its two clips lands.
                if (takeVideo != null && takeAudio != null) {
                    saveTake();
                }
            }
        });
    }

    /**
     * Moves the take out of the temp files, which the next take reuses, and muxes it into one
     * clip.
     */
    private void saveTake() {
        String dir = StorageFileUtils.getVideosDir();
        // Counting up first makes the first take write take_1.mp4, take_1.aac and clip_1.mp4.
        takeCount++;
        String videoPath = dir + "take_" + takeCount + ".mp4";
        String audioPath = dir + "take_" + takeCount + ".aac";
        String clipPath = dir + "clip_" + takeCount + ".mp4";
        new File(takeVideo.getPath()).renameTo(new File(videoPath));
        new File(takeAudio.getPath()).renameTo(new File(audioPath));
        // The clip is listed as soon as its mux is posted, not when the mux ends.
        clipPaths.add(clipPath);
        clipDurations.add(takeVideo.getDuration());
        takeVideo = null;
        takeAudio = null;
        // Clearing the flag lets the next take and the buttons run again.
        finishingTake = false;
        ffmpegRunner.execute(FfmpegCommands.muxAudioVideo(videoPath, audioPath, clipPath));
    }

    @Override
    public void onClick(View v) {
        // Delete and next are ignored while a take runs or is still being saved.
        if (recording || finishingTake) {
            return;
        }
        if (v.getId() == R.id.btn_delete) {
            deleteLastClip();
        } else if (v.getId() == R.id.btn_next) {
            joinClips();
        }
    }

    private void deleteLastClip() {
        if (clipPaths.isEmpty()) {
            return;
        }
        // Removes the last clip's file and its duration at the same index, plus its progress
        // segment.
        int last = clipPaths.size() - 1;
        new File(clipPaths.remove(last)).delete();
        clipDurations.remove(last);
        activity.deleteLastProgress();
    }

    private void joinClips() {
        // Durations are summed in microseconds, as the clips report them, so the minimum in
        // milliseconds is multiplied by 1000 before the comparison.
        long totalUs = 0;
        for (Long duration : clipDurations) {
            totalUs += duration;
        }
        if (totalUs < RecordConfig.MIN_RECORD_DURATION_MS * 1000L) {
            ToastUtils.showShort(activity, activity.getString(R.string.record_too_short));
            return;
        }
        String dir = StorageFileUtils.getVideosDir();
        StringBuilder list = new StringBuilder();
        for (String clipPath : clipPaths) {
            // Writes one file 'path' line per clip in recording order, the list format the concat
            // command reads.
            list.append("file '").append(clipPath).append("'\n");
        }
        StorageFileUtils.writeTextFile(list.toString(), dir, "clips.txt");
        // The millisecond timestamp keeps each output name distinct from earlier ones.
        final String outputPath = dir + "record_" + System.currentTimeMillis() + ".mp4";
        ffmpegRunner.execute(FfmpegCommands.concatFiles(dir + "clips.txt", outputPath), new FinishListener() {
            @Override
            public void onFinished(boolean success) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success is judged by a non-empty output file, not by the success flag.
                        if (new File(outputPath).length() > 0) {
                            ToastUtils.showShort(activity, activity.getString(R.string.record_saved, outputPath));
                            // Leaves the record screen only when the video was saved; on failure
                            // the user stays and can try again.
                            activity.finish();
                        } else {
                            ToastUtils.showShort(activity, activity.getString(R.string.record_save_failed));
                        }
                    }
                });
            }
        });
    }
}
