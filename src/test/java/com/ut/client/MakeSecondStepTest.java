/*
 * Robolectric tests that drive the second make step from a real template. openStepTwo downloads
 * the template zip from the local backend, unzips it into the maker folder, renders a 6 s blue
 * video with ffmpeg at the path the step reads, and fetches the template JSON. It then sets the
 * detail screen's static size fields and builds MakeSecondStepActivity. The tests reach the
 * screen's fragment, its private MediaPlayer fields by reflection, and its filter and music tab
 * lists, then tap rows and buttons, advancing the looper and real time together so the ffmpeg
 * export can finish. A save is judged by the next started activity or by the failure toast, and
 * the output is read back with FFmpegFrameGrabber, while Events collects what the screens post on
 * the default EventBus.
 */
package com.ut.client;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonParser;
import com.tencent.mmkv.MMKV;
import com.ut.client.model.FilterItem;
import com.ut.client.model.TempletItem;
import com.ut.client.model.UriItem;
import com.ut.client.ui.activity.templet.MakeSecondStepActivity;
import com.ut.client.ui.activity.templet.MakeSuccessActivity;
import com.ut.client.ui.bitmap.UserSession;
import com.ut.client.ui.fragment.templet.TempletDetailFragment;
import com.ut.client.ui.fragment.templet.maker.FilterListFragment;
import com.ut.client.ui.fragment.templet.maker.MusicListFragment;
import com.ut.client.utils.StorageFileUtils;
import com.ut.client.utils.http.JsonUtils;
import com.ut.client.widget.gpuimage.VideoSurfaceView;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Make step 2 and success: preview and strip, filters, music, save, the saved work. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MakeSecondStepTest {

    /** Step 1's rendered video: 6 s of solid blue, 2 frames a second. */
    private static final long VIDEO_MS = 6000;

    /** Events the screens post, as the other screens would receive them. */
    public static class Events {
        /**
         * Filled in post order; the filter tests read the last element to find the pick that was
         * posted most recently.
         */
        final List<Object> posted = new ArrayList<>();

        /**
         * EventBus routes by parameter type, so FilterItem posts land here and String posts in the
         * other overload; events of any other type are not recorded.
         */
        @Subscribe
        public void on(FilterItem item) {
            posted.add(item);
        }

        /**
         * String events such as MAKE_SUCCESS arrive here, so a test can check with contains that
         * the save announced itself.
         */
        @Subscribe
        public void on(String event) {
            posted.add(event);
        }
    }

    /**
     * A fresh instance per test object, registered in openStepTwo and unregistered after the test.
     */
    private final Events events = new Events();
    /**
     * Kept so a test can drive the lifecycle of the step screen it opened, e.g. pause, stop and
     * destroy to check the clean-up.
     */
    private ActivityController<MakeSecondStepActivity> stepTwo;
    /**
     * The rendered video's file; tests compare it byte for byte with the saved copy, or wait for
     * it to be deleted once the screen is left.
     */
    private File video;

    @After
    public void unregister() {
        // The default bus is process-wide, so without this the subscriber of an earlier test would
        // stay registered and keep collecting.
        EventBus.getDefault().unregister(events);
    }

    /**
     * From the app's start, step 2 opened as step 1 opens it, with what step 1 leaves: the template's folder from
     * the backend's zip and the rendered video.
     */
    private Activity openStepTwo() throws Exception {
        return openStepTwo(true);
    }

    /**
     * With templateMusic false, the unzipped music.mp3 is deleted before the screen opens, so the
     * step starts with no template track.
     */
    private Activity openStepTwo(boolean templateMusic) throws Exception {
        AppHost.launch();
        String base = "http://127.0.0.1:" + AppHost.backend.port() + "/";
        // REPLACE_EXISTING lets a zip left in the zips folder by an earlier test be overwritten
        // instead of making Files.copy throw.
        File zip = new File(StorageFileUtils.getZipsDir(), "1.zip");
        try (InputStream in = new URL(base + "templets/1.zip").openStream()) {
            Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Unzipping under the maker folder with the template id 1 gives the layout the step reads:
        // music.mp3 and the filter_videos folder below it.
        StorageFileUtils.unzip(zip, StorageFileUtils.getMakerDir() + "1/");
        if (!templateMusic) {
            // Asserting the delete makes a missing music file fail the setup, rather than quietly
            // testing the path with music.
            assertTrue(new File(StorageFileUtils.getMakerDir() + "1/music.mp3").delete());
        }
        video = new File(StorageFileUtils.getMakerDir() + "1/filter_videos/product_1.mp4");
        // ffmpeg does not create parent folders, so filter_videos is made first; mkdirs returns
        // false without error when it already exists.
        video.getParentFile().mkdirs();
        // lavfi's color source gives 72x128 frames at 2 fps for 6 s, matching VIDEO_MS; at one
        // thumbnail per 500 ms that is the 12 strip items asserted later.
        AppHost.ffmpeg("-y", "-f", "lavfi", "-i", "color=c=blue:s=72x128:r=2:d=6", "-c:v", "mpeg4", video.getPath());
        AppHost.readsMediaFiles(video);
        TempletItem templet;
        try (InputStream in = new URL(base + "templet/1").openStream()) {
            String json = new String(readAll(in), "UTF-8");
            // The backend wraps the template in a data field, so only that object is re-serialized
            // and mapped to TempletItem.
            templet = JsonUtils.fromJson(new JsonParser().parse(json).getAsJsonObject().get("data").toString(), TempletItem.class);
        }
        // As the template's detail screen leaves them for the make steps.
        TempletDetailFragment.templetWidth = templet.getWidth();
        TempletDetailFragment.templetHeight = templet.getHeight();
        TempletDetailFragment.isVertical = true;
        // Registered before the activity is built, so events the screen posts while it sets up are
        // caught as well.
        EventBus.getDefault().register(events);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", templet);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MakeSecondStepActivity.class).putExtras(bundle);
        // setup takes the activity through create, start and resume; the idle after it gives the
        // screen's delayed start-up work time to run before any assertion.
        stepTwo = Robolectric.buildActivity(MakeSecondStepActivity.class, intent).setup();
        AppHost.idleFor(1500);
        return stepTwo.get();
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reads in 8 KB chunks until read returns -1 at the end of the stream; with a non-empty
        // buffer read blocks rather than returning 0, so the loop ends only there.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own class, so a field inherited from a
        // superclass throws NoSuchFieldException here.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static Fragment screen(Activity activity) {
        // The first fragment of the activity's support manager is taken as the screen; the helpers
        // below all reach the views through it.
        return ((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(0);
    }

    private static MediaPlayer player(Activity activity, String name) throws Exception {
        // name is one of the fragment's private fields, videoPlayer or musicPlayer; the cast fails
        // if the field holds anything else.
        return (MediaPlayer) field(screen(activity), name);
    }

    /** The filter or music tab's list. */
    private static RecyclerView tab(Activity activity, Class<? extends Fragment> type) {
        // Scans the screen's child fragments, the tabs, for the first of the given class and
        // returns its recyclerView; if none matches, the test fails with AssertionError.
        for (Fragment f : screen(activity).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError("no tab " + type);
    }

    private static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // scrollToPosition only requests a layout, so the looper must run it before
        // findViewHolderForAdapterPosition, which returns null for a row that is not laid out.
        AppHost.idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Taps a view of the activity's screen (its fragment; the activity's own title bar is hidden). */
    private static void click(Activity activity, int id) {
        screen(activity).getView().findViewById(id).performClick();
        AppHost.idle();
    }

    private static File saved() {
        // Matches the export by its name prefix in the videos folder; listFiles returns null when
        // the folder is missing, and with several matches the first in listing order wins.
        File[] files = new File(StorageFileUtils.getVideosDir()).listFiles((d, n) -> n.startsWith("product_1_final_"));
        return files == null || files.length == 0 ? null : files[0];
    }

    private static void save(Activity activity) throws Exception {
        // rightTv is the screen's save button; a save counts as done once it starts the next
        // activity, which peek looks at without consuming, so tests can still take it later.
        click(activity, R.id.rightTv);
        // The export's steps wait for each other on the clock and on ffmpeg.
        for (int waited = 0; shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; waited += 100) {
            assertTrue("saving timed out", waited < 30000);
            AppHost.idleFor(100);
            Thread.sleep(100);
        }
    }

    @Test
    public void previewPlaysWithTheMusicAndTheStripSeeksWhereADragSettles() throws Exception {
        Activity step = openStepTwo();
        MediaPlayer video = player(step, "videoPlayer");
        MediaPlayer music = player(step, "musicPlayer");
        assertTrue(video.isPlaying());
        assertTrue(music.isPlaying());
        // The music player's source must be the unzipped template music, compared as a Robolectric
        // DataSource.
        assertEquals(DataSource.toDataSource(StorageFileUtils.getMakerDir() + "1/music.mp3"), shadowOf(music).getDataSource());

        // One thumbnail per 500 ms, extracted by ffmpeg into the template's sample_frames folder.
        BaseQuickAdapter strip = (BaseQuickAdapter) ((RecyclerView) step.findViewById(R.id.recyclerView)).getAdapter();
        // 6000 ms of video at one thumbnail per 500 ms gives 12 items.
        assertEquals(12, strip.getData().size());
        // Thumbnails are written in the background; the wait passes once every item's file exists,
        // or fails after 20 s.
        AppHost.waitFor(() -> {
            for (Object item : strip.getData()) {
                if (!new File(((UriItem) item).getUri().getPath()).isFile()) {
                    return false;
                }
            }
            return true;
        }, 20000);

        // doPlay toggles: the first tap pauses both players, the second resumes both, and 300 ms
        // of idle lets the restart run.
        click(step, R.id.doPlay);
        assertFalse(video.isPlaying());
        assertFalse(music.isPlaying());
        click(step, R.id.doPlay);
        AppHost.idleFor(300);
        assertTrue(video.isPlaying());
        assertTrue(music.isPlaying());

        // A finger drags the strip to the left: playback pauses; where it settles the video seeks.
        RecyclerView list = step.findViewById(R.id.recyclerView);
        long t = SystemClock.uptimeMillis();
        // The drag starts at x 300 and moves left in 20 px steps down to 40, with 10 ms of event
        // time per pixel, so the strip scrolls toward later thumbnails.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 30, 0));
        for (int x = 280; x >= 40; x -= 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + (300 - x) * 10, MotionEvent.ACTION_MOVE, x, 30, 0));
        }
        assertFalse(video.isPlaying());
        assertFalse(music.isPlaying());
        // UP comes 3.5 s after DOWN at x 40, a slow release; the 1 s of idle after it lets any
        // remaining scroll settle before the state is read.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 3500, MotionEvent.ACTION_UP, 40, 30, 0));
        AppHost.idleFor(1000);
        assertEquals(RecyclerView.SCROLL_STATE_IDLE, list.getScrollState());
        int first = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        // The drag must have carried the strip past its first thumbnail, or the seek check below
        // would prove nothing.
        assertTrue(first > 0);
        assertFalse(video.isPlaying());
        // Seek position is the first visible item times 500 ms, e.g. item 3 seeks to 1500 ms; the
        // video stays paused after the seek.
        assertEquals(first * 500, video.getCurrentPosition());
    }

    @Test
    public void aChosenFilterIsOnThePreviewAndTheVideoIsSavedWithTheTemplateMusic() throws Exception {
        Activity step = openStepTwo();
        // The filter tab lists 6 filters; position 2 is expected to be 怀旧.
        assertEquals(6, tab(step, FilterListFragment.class).getAdapter().getItemCount());
        tap(tab(step, FilterListFragment.class), 2);
        AppHost.idle();
        // The pick reaches subscribers through EventBus, so the last posted object is the chosen
        // FilterItem.
        FilterItem sepia = (FilterItem) events.posted.get(events.posted.size() - 1);
        assertEquals("怀旧", sepia.getName());
        View preview = ((ViewGroup) step.findViewById(R.id.videoRe)).getChildAt(0);
        // The chosen filter sits at index 1 of the preview's pending filter group.
        GPUImageFilterGroup group = (GPUImageFilterGroup) field((VideoSurfaceView) preview, "pendingFilter");
        assertTrue(group.getFilters().get(1) instanceof GPUImageSepiaFilter);

        // The filtered export (GpuVideoExporter) needs GL and MediaCodec surfaces, which this host lacks: back to
        // "正常", the save copies the video as it is.
        tap(tab(step, FilterListFragment.class), 0);
        AppHost.idle();
        // Going back to position 0 posts 正常, the filter under which the save copies the video
        // unchanged.
        assertEquals("正常", ((FilterItem) events.posted.get(events.posted.size() - 1)).getName());
        save(step);
        File out = saved();
        // The grabber opens the saved file to read its streams; try-with-resources closes it even
        // if an assertion fails.
        try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(out)) {
            grabber.start();
            assertTrue("the template's music", grabber.getAudioChannels() > 0);
            // The 1 s template music is shorter than the video: nothing is cut.
            assertEquals(VIDEO_MS, grabber.getLengthInTime() / 1000, 300);
        }
    }

    @Test
    public void aDownloadedTrackIsCutToTheVideoAndTheWorkIsSavedAndShared() throws Exception {
        Activity step = openStepTwo();
        RecyclerView tracks = tab(step, MusicListFragment.class);
        // The music rows come from the backend; the wait ends at 5 rows or fails after 10 s.
        AppHost.waitFor(() -> tracks.getAdapter().getItemCount() == 5, 10000);
        List<String> texts = AppHost.texts(tracks);
        assertEquals("无音乐", texts.get(0));
        assertEquals("原生", texts.get(1));
        assertEquals("轻快", texts.get(2));

        tap(tracks, 4);
        AppHost.idle();
        // Row 4 has no file behind it, so tapping it shows the data error toast and starts no
        // download.
        assertEquals("数据异常，请尝试其他音乐", ShadowToast.getTextOfLatestToast());

        // "温柔" (16 s) is not on disk: it downloads under a progress ring, then plays with the video.
        File track = new File(StorageFileUtils.getMusicDir(), com.ut.client.utils.FileNameUtils.getFileName(
                "http://127.0.0.1:" + AppHost.backend.port() + "/files/music_2.mp3") + ".mp3");
        // Tapping row 3 starts the download of music_2 into the music folder under the name
        // FileNameUtils gives its URL.
        tap(tracks, 3);
        // Measuring and laying out by hand makes the list rebind the changed row, so its holder
        // shows the progress ring's new visibility.
        tracks.measure(View.MeasureSpec.makeMeasureSpec(tracks.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(tracks.getHeight(), View.MeasureSpec.EXACTLY));
        tracks.layout(tracks.getLeft(), tracks.getTop(), tracks.getRight(), tracks.getBottom());
        assertEquals(View.VISIBLE, tracks.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.circleProgressBar).getVisibility());
        MediaPlayer music = player(step, "musicPlayer");
        AppHost.waitFor(() -> music.isPlaying(), 10000);
        // The downloaded file must equal the backend's stub byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/com/ut/server/data/files/music_2.mp3").toPath()), Files.readAllBytes(track.toPath()));
        assertEquals(DataSource.toDataSource(track.getPath()), shadowOf(music).getDataSource());
        AppHost.idleFor(300);
        assertTrue(player(step, "videoPlayer").isPlaying());

        save(step);
        File out = saved();
        try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(out)) {
            grabber.start();
            assertTrue(grabber.getAudioChannels() > 0);
            // VIDEO_MS + 500: the 16 s track is cut near the video's end, so the saved file runs
            // about 6.5 s, within 300 ms.
            assertEquals(VIDEO_MS + 500, grabber.getLengthInTime() / 1000, 300);
        }
        // The export must also be inserted into the media store under its file name.
        try (android.database.Cursor row = step.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Video.Media.DISPLAY_NAME + "=?", new String[]{out.getName()}, null)) {
            assertEquals("in the media store", 1, row.getCount());
        }
        // The save announces itself as the String event MAKE_SUCCESS and closes the step screen.
        assertTrue(events.posted.contains("MAKE_SUCCESS"));
        assertTrue(step.isFinishing());

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MakeSuccessActivity.class.getName(), next.getComponent().getClassName());
        // The success screen is built from the intent the save left, as the system would start it.
        ActivityController<MakeSuccessActivity> screen = Robolectric.buildActivity(MakeSuccessActivity.class, next).setup();
        AppHost.idleFor(200);
        assertTrue(AppHost.texts(screen.get().getWindow().getDecorView()).contains("视频已保存到相册"));
        List<TempletItem> works = savedWorks();
        assertEquals(1, works.size());
        // The saved work points at the exported file and carries a creation time.
        assertEquals(out.getPath(), works.get(0).getVideoLocalPath_pri());
        assertTrue(works.get(0).getCreateTime() > 0);
        // recreate runs the screen's creation again; the saved works list must not gain a second
        // copy of the work.
        screen.recreate();
        AppHost.idleFor(200);
        assertEquals("a recreated screen adds the work once", 1, savedWorks().size());

        Activity success = screen.get();

        click(success, R.id.doShare);
        // WeChat is not installed on the host, so sharing to it shows the can't-find toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.shareToWx).performClick();
        assertEquals(success.getString(R.string.cantfind_weixin), ShadowToast.getTextOfLatestToast());
        // rightTv on the success screen closes it.
        click(success, R.id.rightTv);
        assertTrue(success.isFinishing());
    }

    private static List<TempletItem> savedWorks() {
        // My works are stored in MMKV as a JSON list under MY_PRODUCTS plus the user id.
        return JsonUtils.fromJsonList(MMKV.defaultMMKV().decodeString("MY_PRODUCTS" + UserSession.getUserId()), TempletItem.class);
    }

    @Test
    public void aTemplateWithoutMusicIsSavedAsItsVideo() throws Exception {
        Activity step = openStepTwo(false);
        save(step);
        // Without music the saved file is the rendered video byte for byte.
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(saved().toPath()));
    }

    @Test
    public void withoutMusicTheVideoIsCopiedAndLeavingCleansUp() throws Exception {
        Activity step = openStepTwo();
        RecyclerView tracks = tab(step, MusicListFragment.class);
        // Row 0 is 无音乐, which stops the music player.
        tap(tracks, 0);
        AppHost.idle();
        assertFalse(player(step, "musicPlayer").isPlaying());
        // Pause and play again: the video goes on without the music.
        click(step, R.id.doPlay);
        click(step, R.id.doPlay);
        AppHost.idleFor(300);
        assertTrue(player(step, "videoPlayer").isPlaying());
        assertFalse(player(step, "musicPlayer").isPlaying());

        save(step);
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(saved().toPath()));
        // Destroying the screen deletes the rendered video; the wait fails if the file is still
        // there after 10 s.
        stepTwo.pause().stop().destroy();
        AppHost.waitFor(() -> !video.exists(), 10000);
    }

    /** Taps Save and runs the export until its failure toast shows; no success screen opens. */
    private static void saveFails(Activity activity) throws Exception {
        click(activity, R.id.rightTv);
        // The failure toast ends the wait; after 30 s without it the test fails.
        AppHost.waitFor(() -> "数据异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()), 30000);
        // A failed save starts no activity and leaves the step screen open.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aFailedFilterExportIsNotSavedAsTheWork() throws Exception {
        Activity step = openStepTwo();
        // "无音乐" and "怀旧": the save copies the filtered video, which the failed export (no GL here) did not write.
        tap(tab(step, MusicListFragment.class), 0);
        // Row 2 of the filter tab is 怀旧, which makes the save go through the filtered export.
        tap(tab(step, FilterListFragment.class), 2);
        AppHost.idle();
        saveFails(step);
    }

    @Test
    public void aFailedMergeWithTheMusicIsNotSavedAsTheWork() throws Exception {
        Activity step = openStepTwo();
        // The template's music file is damaged: ffmpeg cannot read it.
        Files.write(new File(StorageFileUtils.getMakerDir() + "1/music.mp3").toPath(), "not audio".getBytes("UTF-8"));
        saveFails(step);
    }

    @Test
    public void leavingReleasesTheVideoAndAScreenWithoutItsVideoOpens() throws Exception {
        Activity step = openStepTwo();
        MediaPlayer video = player(step, "videoPlayer");
        stepTwo.pause().stop().destroy();
        // Destroying the screen releases the video player, leaving its shadow in END.
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(video).getState());
        AppHost.waitFor(() -> !this.video.exists(), 10000);

        // Step 2 again while the rendered video is gone: the screen opens with no preview, and Play does nothing.
        Activity again = Robolectric.buildActivity(MakeSecondStepActivity.class, step.getIntent()).setup().get();
        AppHost.idleFor(1500);
        // No preview view is added to videoRe when the video is missing.
        assertEquals(0, ((ViewGroup) again.findViewById(R.id.videoRe)).getChildCount());
        // Play with no video must not throw; nothing else is checked after it.
        click(again, R.id.doPlay);
        AppHost.idleFor(300);
    }

    @Test
    public void aTrackTappedAgainAfterItsDownloadFailedIsDownloadedAgain() throws Exception {
        Activity step = openStepTwo();
        RecyclerView tracks = tab(step, MusicListFragment.class);
        AppHost.waitFor(() -> tracks.getAdapter().getItemCount() == 5, 10000);
        int port = AppHost.backend.port();
        File track = new File(StorageFileUtils.getMusicDir(), com.ut.client.utils.FileNameUtils.getFileName(
                "http://127.0.0.1:" + port + "/files/music_2.mp3") + ".mp3");
        // The backend is gone while "温柔" downloads; once it is back, a second tap fetches the track.
        AppHost.backend.stop();
        tap(tracks, 3);
        AppHost.idleFor(1000);
        // Two seconds of real and looper time let the failed request's callbacks run before the
        // server comes back.
        for (int waited = 0; waited < 2000; waited += 100) {
            Thread.sleep(100);
            AppHost.idleFor(100);
        }
        // Restarted on the same port, so the track URL, which carries the port, and the local file
        // name derived from it stay the same.
        AppHost.backend = com.ut.server.BackendServer.start(port);
        tap(tracks, 3);
        MediaPlayer music = player(step, "musicPlayer");
        AppHost.waitFor(() -> music.isPlaying(), 10000);
        assertArrayEquals(Files.readAllBytes(new File("stubs/com/ut/server/data/files/music_2.mp3").toPath()), Files.readAllBytes(track.toPath()));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w240dp")
    public void onANarrowPhoneATracksDownloadProgressShowsOnItsOwnRing() throws Exception {
        Activity step = openStepTwo();
        RecyclerView tracks = tab(step, MusicListFragment.class);
        AppHost.waitFor(() -> tracks.getAdapter().getItemCount() == 5, 10000);
        // The last track (no file) is scrolled to first, so the rows' holders are made out of order.
        tap(tracks, 4);
        // Row 3 is 温柔, downloaded while row 4's holder was made first.
        tap(tracks, 3);
        MediaPlayer music = player(step, "musicPlayer");
        AppHost.waitFor(() -> music.isPlaying(), 10000);
        // The download went to its own row: the rings of the tracks beside it show none of it.
        assertEquals(0, ring(tracks, 2));
        assertEquals(0, ring(tracks, 4));
    }

    private static int ring(RecyclerView list, int position) {
        // Reads the QMUIProgressBar progress of the row at that adapter position; the row must be
        // laid out, or the holder is null.
        return ((com.qmuiteam.qmui.widget.QMUIProgressBar) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.circleProgressBar)).getProgress();
    }
}
