/*
 * Robolectric tests that drive the recording screen through its views and check the outcome by
 * reading private fields of the activity, its presenter, camera manager, renderer and progress
 * view by reflection. openRecord boots the app, adds cameras, starts RecordActivity, answers its
 * camera permission request and creates the GL surface, so each test begins with a camera already
 * open. take makes real video and audio files with ffmpeg, hands them to the presenter's session
 * as finished clips, and then waits on the ffmpeg runner so the clip's own work has ended. Because
 * fields are read by name, renaming any of them breaks these tests at run time, not at compile
 * time.
 */
package com.ut.client;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.ut.client.model.ClipInfo;
import com.ut.client.ui.activity.record.RecordActivity;
import com.ut.client.ui.activity.record.RecordConfig;
import com.ut.client.utils.StorageFileUtils;
import com.ut.client.utils.record.FFmpegRunner;
import com.ut.client.utils.record.RecordSession;
import com.ut.client.utils.record.PermissionRequester;
import com.ut.client.utils.record.RecordSurfaceView;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Record screen: RecordActivity started directly, on Robolectric's Camera2 and encoders. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RecordTest {

    /**
     * Runs before every test, so each openRecord sees PermissionRequester with no instance left
     * over from an earlier test's activity.
     */
    @Before
    public void freshProcess() {
        // A phone starts each run in a new process; this host keeps the app's statics between tests.
        ReflectionHelpers.setStaticField(PermissionRequester.class, "instance", null);
    }

    private static CameraDevice openedCamera() {
        // This is the device the camera shadow opened last, so after a facing switch it is the
        // newly opened camera.
        return ReflectionHelpers.getStaticField(ShadowCameraManager.class, "lastDevice");
    }

    private static Object presenter(Activity record) {
        return ReflectionHelpers.getField(record, "presenter");
    }

    private static Object camera(Activity record) {
        return ReflectionHelpers.getField(record, "recordManager");
    }

    /** RecordActivity with the camera permission asked for and granted, and its preview surface made. */
    private static Activity openRecord() throws Exception {
        Application app = AppHost.boot();
        // The first test expects a renderer frame 720 wide and 1280 high, which is the 1280 and
        // 720 values here turned upright.
        AppHost.addCameras(1920, 1080, 1280, 720, 640, 480);
        Activity record = AppHost.start(new Intent(app, RecordActivity.class));
        ShadowActivity.PermissionsRequest asked = shadowOf(record).getLastRequestedPermission();
        // The first request holds only CAMERA, even though audio is granted below.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        // Both permissions are granted on the shadow app, while the result passed to the activity
        // lists only the camera grant, 0 being PERMISSION_GRANTED.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Robolectric shows no permission dialog, so the answer is delivered by calling the
        // callback directly.
        record.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        // Lets the main-looper work queued by the grant run before the surface is created.
        AppHost.idle();
        AppHost.createGlSurface((RecordSurfaceView) record.findViewById(R.id.sv_record));
        // Runs what the surface creation queued, so the preview is set up before the test
        // continues.
        AppHost.idle();
        return record;
    }

    @Test
    public void openShowsBackCameraFullScreenAndTogglesFlashAndFacing() throws Exception {
        Activity record = openRecord();
        // Tests the FLAG_FULLSCREEN bit alone, since other window flags may be set.
        assertTrue((record.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        CameraDevice back = openedCamera();
        assertEquals("0", back.getId());
        Object renderer = ReflectionHelpers.getField(record.findViewById(R.id.sv_record), "renderer");
        assertEquals(720, (int) ReflectionHelpers.getField(renderer, "frameWidth"));
        assertEquals(1280, (int) ReflectionHelpers.getField(renderer, "frameHeight"));

        CheckBox flash = record.findViewById(R.id.cb_flashlight);
        flash.performClick();
        CaptureRequest.Builder request = ReflectionHelpers.getField(camera(record), "requestBuilder");
        // A flash click takes effect on the camera manager's request builder as torch mode.
        assertEquals(CaptureRequest.FLASH_MODE_TORCH, (int) request.get(CaptureRequest.FLASH_MODE));

        record.findViewById(R.id.cb_camera).performClick();
        AppHost.idle();
        // Switching facing reopens the camera, so openedCamera now names the other device.
        assertEquals("1", openedCamera().getId());
        assertFalse(flash.isChecked());
        assertFalse(flash.isEnabled());
        // The builder is read again after the switch rather than reusing the earlier reference.
        request = ReflectionHelpers.getField(camera(record), "requestBuilder");
        assertEquals(CaptureRequest.FLASH_MODE_OFF, (int) request.get(CaptureRequest.FLASH_MODE));
    }

    @Test
    public void recordStartsAtTheChosenSpeedAndStopGivesTheAudioClip() throws Exception {
        // Set up before openRecord, because the activity is created there.
        AppHost.microphoneAndAudioEncoder();
        Activity record = openRecord();
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(record.findViewById(R.id.sv_record), "renderer");
        // The fast speed is checked below as a time scale of 2 on the video recorder and a tempo
        // of 2 on the audio encoder's SoundTouch.
        record.findViewById(R.id.rb_speed_fast).performClick();
        record.findViewById(R.id.btn_record).performClick();
        AppHost.idle();
        // The record group is hidden while recording.
        assertEquals(View.GONE, record.findViewById(R.id.record_group).getVisibility());
        Object session = ReflectionHelpers.getField(presenter(record), "session");
        assertEquals(2f, (float) ReflectionHelpers.getField(ReflectionHelpers.getField(session, "videoRecorder"), "timeScale"), 0f);
        Object soundTouch = ReflectionHelpers.getField(ReflectionHelpers.getField(session, "audioEncoder"), "soundTouch");
        assertEquals(2f, (float) ReflectionHelpers.getField(soundTouch, "tempo"), 0f);
        // Ten frames, 33 ms apart, give about a third of a second at roughly 30 frames per second.
        for (int i = 0; i < 10; i++) {
            renderer.onDrawFrame(null); // the camera's frames reach the recorder
            Thread.sleep(33);
        }

        record.findViewById(R.id.btn_record).performClick();
        assertEquals(View.VISIBLE, record.findViewById(R.id.record_group).getVisibility());
        // The audio clip is finished off the calling thread, so the test polls for up to 10 s
        // until the presenter holds it.
        AppHost.waitFor(() -> ReflectionHelpers.getField(presenter(record), "takeAudio") != null, 10000);
        ClipInfo audio = ReflectionHelpers.getField(presenter(record), "takeAudio");
        assertEquals(RecordConfig.TEMP_AUDIO_PATH, audio.getPath());
        assertTrue(audio.getDuration() > 0);
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(audio.getPath())) {
            assertEquals(2, in.read(head));
        }
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xF9}, head); // ADTS frames
        // The take waits for its video clip, which this host's encoder never gives: delete and next do nothing.
        record.findViewById(R.id.btn_next).performClick();
        // With no toast, next neither joined clips nor warned about the minimum length.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** The device's encoders finish a take: a video and an audio clip of the given length in the temp files. */
    private static void take(Activity record, int seconds) throws Exception {
        // The temp directory must exist before ffmpeg writes into it.
        new File(RecordConfig.TEMP_VIDEO_PATH).getParentFile().mkdirs();
        // Generates a blue 160x288 video at 30 fps that lasts the given seconds.
        AppHost.ffmpeg("-y", "-f", "lavfi", "-i", "color=c=blue:s=160x288:r=30:d=" + seconds, "-c:v", "mpeg4",
                "-f", "mp4", RecordConfig.TEMP_VIDEO_PATH);
        // A silent mono 44.1 kHz AAC track of the same length, written as ADTS.
        AppHost.ffmpeg("-y", "-f", "lavfi", "-i", "anullsrc=r=44100:cl=mono", "-t", "" + seconds, "-c:a", "aac",
                "-f", "adts", RecordConfig.TEMP_AUDIO_PATH);
        RecordSession session = ReflectionHelpers.getField(presenter(record), "session");
        // Durations are in microseconds: 6 s gives 6000000.
        session.onClip(new ClipInfo(RecordConfig.TEMP_VIDEO_PATH, seconds * 1000000L, 1));
        session.onClip(new ClipInfo(RecordConfig.TEMP_AUDIO_PATH, seconds * 1000000L, 2));
        AppHost.idle();
        // The clip's mux runs on the runner's thread; a command posted after it ends after it.
        CountDownLatch muxed = new CountDownLatch(1);
        ((FFmpegRunner) ReflectionHelpers.getField(presenter(record), "ffmpegRunner"))
                .execute(new String[]{"ffmpeg", "-version"}, success -> muxed.countDown());
        // Fails the test if the runner does not reach this command within 60 s.
        assertTrue(muxed.await(60, TimeUnit.SECONDS));
    }

    @Test
    public void aFailedCommandIsReportedAsFailed() throws Exception {
        Activity record = openRecord();
        CountDownLatch ended = new CountDownLatch(1);
        // Starts true, so only a callback that reports false can pass.
        boolean[] result = {true};
        ((FFmpegRunner) ReflectionHelpers.getField(presenter(record), "ffmpegRunner"))
                .execute(new String[]{"ffmpeg", "-i", StorageFileUtils.getVideosDir() + "missing.mp4",
                        StorageFileUtils.getVideosDir() + "out.mp4"}, success -> {
                    result[0] = success;
                    ended.countDown();
                });
        assertTrue(ended.await(60, TimeUnit.SECONDS));
        assertFalse(result[0]);
    }

    private static List<Float> progress(Activity record) {
        // The progress bar's segments, each a fraction of the full bar.
        return ReflectionHelpers.getField(record.findViewById(R.id.record_progress), "segments");
    }

    @Test
    public void clipsGrowTheProgressDeleteDropsTheLastAndNextJoinsThem() throws Exception {
        Activity record = openRecord();
        String dir = StorageFileUtils.getVideosDir();
        take(record, 6);
        take(record, 5);
        // 6 s gives 0.4 and 5 s gives 1/3, both fractions of a 15 s bar.
        assertEquals(Arrays.asList(0.4f, 1f / 3), progress(record));
        // Each clip is muxed into the videos directory, numbered from 1.
        assertTrue(new File(dir + "clip_1.mp4").length() > 0);
        assertTrue(new File(dir + "clip_2.mp4").length() > 0);

        record.findViewById(R.id.btn_delete).performClick();
        assertEquals(Arrays.asList(0.4f), progress(record));
        // Delete drops both the last segment and its file.
        assertFalse(new File(dir + "clip_2.mp4").exists());
        record.findViewById(R.id.btn_next).performClick(); // 6 s are under the 10 s minimum
        // The app's message for takes under the minimum length.
        assertEquals("至少录制10秒", ShadowToast.getTextOfLatestToast());

        // This clip is named clip_3, so numbers are not reused after a delete, and the total of 6
        // plus 5 s passes the minimum.
        take(record, 5);
        // Clearing the log leaves only the join's own command to match.
        ShadowLog.clear();
        record.findViewById(R.id.btn_next).performClick();
        // The activity finishes once the joined video is saved, so this waits up to 60 s for it.
        AppHost.waitFor(record::isFinishing, 60000);
        String saved = ShadowToast.getTextOfLatestToast().replace("视频已保存：", "");
        assertTrue(saved, new File(saved).length() > 0);
        // The join uses ffmpeg's concat demuxer with -safe 0 and stream copy into the saved path.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals(
                "command=ffmpeg -y -f concat -safe 0 -i " + dir + "clips.txt -c copy " + saved)));
        // The list holds the remaining clips in order, in the concat demuxer's format.
        assertEquals("file '" + dir + "clip_1.mp4'\nfile '" + dir + "clip_3.mp4'\n",
                new String(Files.readAllBytes(new File(dir + "clips.txt").toPath()), "UTF-8"));
    }
}
