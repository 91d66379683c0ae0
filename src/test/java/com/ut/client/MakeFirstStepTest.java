package com.ut.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ut.client.model.TempletItem;
import com.ut.client.model.UriItem;
import com.ut.client.ui.activity.templet.MakeFirstStepActivity;
import com.ut.client.ui.activity.templet.MakeSecondStepActivity;
import com.ut.client.ui.activity.templet.TempletDetailActivity;
import com.ut.client.utils.StorageFileUtils;
import com.ut.client.utils.SugarTask;

import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Make step 1: a prepared template's shots filled with a picked photo, rendered per style. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeFirstStepTest {

    @org.junit.Before
    public void freshProcess() throws Exception {
        AppHost.freshProcess();
    }

    /** The intent that started this screen for this template, if one did (pages of earlier runs may still finish work). */
    private static Intent started(Class<?> screen, long id) {
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())
                    && ((TempletItem) next.getSerializableExtra("data")).getId() == id) {
                return next;
            }
        }
        return null;
    }


    /** Signed in, the template prepared from its detail page: step 1 as the app opens it. */
    private static Activity prepared(long id) throws Exception {
        AppHost.launch();
        AppHost.idleFor(1000);
        AppHost.logIn("13900000000");

        Activity detail = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), TempletDetailActivity.class)
                .putExtra("data", AppHost.templet(id)));
        AppHost.until(() -> detail.findViewById(R.id.nameTv) != null && ((android.widget.TextView) detail.findViewById(R.id.nameTv)).length() > 0, 10000);
        detail.findViewById(R.id.doMake).performClick();
        AppHost.idle();
        Intent[] step = new Intent[1];
        AppHost.until(() -> (step[0] = started(MakeFirstStepActivity.class, id)) != null, 120000);
        // Step one may open while the last frames are still being written (work of earlier pages can report first).
        String frames = StorageFileUtils.getMakerDir() + id + "/frames/";
        AppHost.until(() -> id != 1 || new File(frames + "mask_11.jpg").isFile() && new File(frames + "cover_11.jpg").isFile(), 60000);
        Activity make = AppHost.start(step[0]);
        AppHost.until(() -> shots(make).getItemCount() > 0, 10000);
        AppHost.idleFor(500);
        return make;
    }

    /** A view of the screen's fragment. */
    private static android.view.View find(Activity a, int id) {
        return ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager()
                .findFragmentByTag("MakeFirstStepFragment").getView().findViewById(id);
    }

    private static BaseQuickAdapter<UriItem, ?> shots(Activity make) {
        return (BaseQuickAdapter<UriItem, ?>) ((RecyclerView) find(make, R.id.recyclerView)).getAdapter();
    }

    private static android.widget.TextView textView(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return (android.widget.TextView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.widget.TextView found = textView(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A photo on the phone, as a camera would have left it. */
    private static File photo(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo_" + Integer.toHexString(color) + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The number that the app's workers (SugarTask) give their next task. */
    private static int nextTask() throws Exception {
        java.lang.reflect.Field counter = SugarTask.class.getDeclaredField("requestCounter");
        counter.setAccessible(true);
        return ((java.util.concurrent.atomic.AtomicInteger) counter.get(null)).get();
    }

    /** Whether every task from that number on has reported back. */
    private static boolean tasksDone(int from) throws Exception {
        java.lang.reflect.Method instance = SugarTask.class.getDeclaredMethod("getInstance");
        java.lang.reflect.Field suppliers = SugarTask.class.getDeclaredField("resultSuppliers");
        instance.setAccessible(true);
        suppliers.setAccessible(true);
        return ((java.util.Map<Integer, ?>) suppliers.get(instance.invoke(null))).keySet().stream().noneMatch(id -> id >= from);
    }

    /** Picks a photo of that colour for the current shot, submits, checks step 2 and the video's size; gives the video. */
    private static File pickSubmitAndCheck(Activity make, long id, int width, int height, int color) throws Exception {
        find(make, R.id.inputLin).performClick();
        AppHost.idle();
        int first = nextTask();
        AppHost.pickImage(make, photo(color));
        AppHost.until(() -> shots(make).getItem(0).isSetted(), 10000);
        AppHost.idleFor(1500);
        Thread.sleep(500);
        AppHost.idleFor(500);
        // The pick's picture and thumbnail are written on the app's workers: Next waits until they have reported.
        AppHost.until(() -> tasksDone(first), 60000);

        find(make, R.id.rightTv).performClick();
        AppHost.idle();
        AppHost.until(() -> started(MakeSecondStepActivity.class, id) != null, 180000);

        File video = new File(StorageFileUtils.getMakerDir() + id + "/filter_videos/product_" + id + ".mp4");
        assertTrue(video.isFile());
        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(video);
        grabber.start();
        assertEquals(width, grabber.getImageWidth());
        assertEquals(height, grabber.getImageHeight());
        assertTrue("frames: " + grabber.getLengthInFrames(), grabber.getLengthInFrames() >= 4);
        grabber.stop();
        return video;
    }

    /** Frame number {@code index} of the video (counted from its end when below 0), in the colours a player shows. */
    private static Bitmap frame(File video, int index) throws Exception {
        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(video);
        grabber.setPixelFormat(avutil.AV_PIX_FMT_RGB24);
        grabber.start();
        for (int i = 0; i < (index < 0 ? grabber.getLengthInFrames() + index : index); i++) {
            grabber.grabImage();
        }
        Frame frame = grabber.grabImage();
        ByteBuffer bytes = (ByteBuffer) frame.image[0];
        int[] pixels = new int[frame.imageWidth * frame.imageHeight];
        for (int p = 0; p < pixels.length; p++) {
            int at = p / frame.imageWidth * frame.imageStride + p % frame.imageWidth * 3;
            pixels[p] = Color.rgb(bytes.get(at) & 0xFF, bytes.get(at + 1) & 0xFF, bytes.get(at + 2) & 0xFF);
        }
        grabber.stop();
        return Bitmap.createBitmap(pixels, frame.imageWidth, frame.imageHeight, Bitmap.Config.ARGB_8888);
    }

    /** Whether the two colours are alike in each channel (the video's compression moves them a little). */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40 && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    @Test
    public void style1ComposesTheFramesAndConcatenatesTheSegments() throws Exception {
        Activity make = prepared(1);
        assertEquals(1, shots(make).getItemCount());
        // The text box shows custom.json's word; a tap edits it within the word limit.
        android.widget.TextView box = textView(find(make, R.id.imgRe), "生日快乐");
        ((android.view.View) box.getParent()).performClick();
        android.app.Dialog editor = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.EditText edit = editor.findViewById(R.id.contentEdi);
        edit.setText("新年快乐新年快乐新年快乐新年快乐新年快乐新年快乐");
        assertTrue(edit.getText().length() < 24);
        edit.setText("新年快乐");
        editor.findViewById(R.id.doFinish).performClick();
        AppHost.idleFor(500);
        assertEquals("新年快乐", box.getText().toString());
        int teal = Color.rgb(0, 128, 128);
        Bitmap middle = frame(pickSubmitAndCheck(make, 1, 720, 1280, teal), 6);
        assertTrue(String.valueOf(com.ut.client.utils.SpUtils.get(make, "MAKE_TV_CONTENTS_1", "")).contains("新年快乐"));
        // The photo shows in the template's window; the cover's colour lies round it, the white words near the bottom.
        assertTrue(Integer.toHexString(middle.getPixel(360, 560)), near(teal, middle.getPixel(360, 560)));
        assertTrue(near(Color.rgb(139, 26, 26), middle.getPixel(20, 20)));
        int white = 0;
        for (int y = 1030; y < 1150; y++) {
            for (int x = 100; x < 620; x++) {
                white += near(Color.WHITE, middle.getPixel(x, y)) ? 1 : 0;
            }
        }
        assertTrue("white pixels: " + white, white > 200);
    }

    private static final int TEAL = Color.rgb(0, 128, 128);
    /** Template 1's photo m1, filling the frame. */
    private static final String M1 = "{\"name\":\"m1\",\"locationCentreX\":0.5,\"locationCentreY\":0.5,\"width\":1,\"height\":1}";

    /** Template 1 made with a teal photo; with an item given, as a template whose animation.json holds that one item. */
    private static File made(String item) throws Exception {
        Activity make = prepared(1);
        if (item != null) {
            try (FileOutputStream out = new FileOutputStream(StorageFileUtils.getMakerDir() + "1/animation.json")) {
                out.write(("{\"animation\":[" + item + "]}").getBytes("UTF-8"));
            }
        }
        return pickSubmitAndCheck(make, 1, 720, 1280, TEAL);
    }

    /** The number of pictures in the video. */
    private static int pictures(File video) throws Exception {
        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(video);
        grabber.start();
        int count = 0;
        while (grabber.grabImage() != null) {
            count++;
        }
        grabber.stop();
        return count;
    }

    @Test
    public void style1RecordsTheFirstFrameOfEachSegment() throws Exception {
        // 12 frames, rendered in four segments of three.
        assertEquals(12, pictures(made(null)));
    }

    @Test
    public void style1LeavesOutAMediaThatNoShotHolds() throws Exception {
        // The item also places a picture m2, which is no shot's photo.
        File video = made("{\"type\":0,\"startFrame\":0,\"endFrame\":11,\"media\":[" + M1
                + ",{\"name\":\"m2\",\"locationCentreX\":0.5,\"locationCentreY\":0.5,\"width\":0.5,\"height\":0.5}]}");
        assertTrue(near(TEAL, frame(video, 6).getPixel(360, 560)));
    }

    @Test
    public void style1SkipsOnlyAFrameThatFailsToRender() throws Exception {
        // The photo's places frame by frame: it fills the frame, then shrinks to nothing on the last frame, 11.
        StringBuilder places = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            places.append(i == 0 ? "" : ",").append("{\"locationCentreX\":0.5,\"locationCentreY\":0.5,\"width\":")
                    .append(i < 11 ? 1 : 0).append(",\"height\":").append(i < 11 ? 1 : 0).append("}");
        }
        File video = made("{\"type\":0,\"startFrame\":0,\"endFrame\":11,\"media\":[{\"name\":\"m1\",\"frames\":[" + places + "]}]}");
        assertEquals(11, pictures(video));
    }

    @Test
    public void style1TurnsThePhotoFromTheStartAngleToTheEndAngle() throws Exception {
        // From 90 degrees back to 0: lying across the window's middle first, upright and filling it last.
        File video = made("{\"type\":1,\"startFrame\":0,\"endFrame\":11,\"centreX\":0.5,\"centreY\":0.5,\"startAngle\":90,\"endAngle\":0,\"media\":[" + M1 + "]}");
        assertTrue(near(Color.BLACK, frame(video, 0).getPixel(360, 200)));
        assertTrue(near(TEAL, frame(video, 11).getPixel(360, 200)));
    }

    @Test
    public void style1ZoomsThePhotoAboutItsCentre() throws Exception {
        // To half size about the frame's centre (360, 640): x 180 to 540, y 320 to 960 on the last frame.
        File video = made("{\"type\":2,\"startFrame\":0,\"endFrame\":11,\"centreX\":0.5,\"centreY\":0.5,\"startRatio\":1,\"endRatio\":0.5,\"media\":[" + M1 + "]}");
        Bitmap last = frame(video, 11);
        assertTrue(near(TEAL, last.getPixel(500, 900)) && near(Color.BLACK, last.getPixel(140, 260)));
    }

    @Test
    public void style1MovesThePhotoByTheFrameHeight() throws Exception {
        // From 0.5_0.5 to 0.5_1: up by half the frame's height, 640 pixels, on the last frame.
        File video = made("{\"type\":4,\"startFrame\":0,\"endFrame\":11,\"startCoordinate\":\"0.5_0.5\",\"endCoordinate\":\"0.5_1\",\"media\":[" + M1 + "]}");
        Bitmap last = frame(video, 11);
        assertTrue(near(TEAL, last.getPixel(360, 500)) && near(Color.BLACK, last.getPixel(360, 800)));
    }

    /** A finger's tap on the screen at that fraction of the view's width and height. */
    private static void tap(Activity a, android.view.View view, double x, double y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            a.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action,
                    (float) (at[0] + view.getWidth() * x), (float) (at[1] + view.getHeight() * y), 0));
        }
        AppHost.idle();
    }

    @Test
    public void style2OverlaysTheCroppedPictureOnTheBackground() throws Exception {
        Activity make = prepared(2);
        // A tap on the photo box (centre 0.5, 0.4) opens the gallery; the crop answers.
        android.widget.ImageView preview = (android.widget.ImageView) find(make, R.id.img);
        tap(make, preview, 0.5, 0.4);
        int orange = Color.rgb(255, 140, 0);
        AppHost.pickImage(make, photo(orange));
        AppHost.until(() -> near(orange, ((android.graphics.drawable.BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(360, 512)), 10000);
        // A tap on the words (centre 0.5, 0.85) opens the editor; a re-import through 导入 then replaces the photo.
        tap(make, preview, 0.5, 0.85);
        android.app.Dialog editor = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) editor.findViewById(R.id.contentEdi)).setText("万事如意");
        editor.findViewById(R.id.doFinish).performClick();
        AppHost.idleFor(500);
        int purple = Color.rgb(128, 0, 128);
        pickSubmitAndCheck(make, 2, 720, 1280, purple);
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) preview.getDrawable()).getBitmap();
        Bitmap overlaid = android.graphics.BitmapFactory.decodeFile(StorageFileUtils.getMakerDir() + "2/user_pic.png");
        assertTrue(near(purple, shown.getPixel(360, 512)) && near(purple, overlaid.getPixel(360, 512)));
    }

    @Test
    public void style3RendersThePhotoMovie() throws Exception {
        Activity make = prepared(3);
        assertEquals(2, shots(make).getItemCount());
        // The second shot: a tap on its thumbnail selects it, a second tap opens the gallery.
        RecyclerView list = (RecyclerView) find(make, R.id.recyclerView);
        for (int tap = 0; tap < 2; tap++) {
            AppHost.idleFor(1000);
            list.findViewHolderForAdapterPosition(1).itemView.performClick();
        }
        AppHost.pickImage(make, photo(Color.BLUE));
        AppHost.until(() -> shots(make).getItem(1).isSetted() && shots(make).getItem(1).getPath() != null, 10000);
        AppHost.idleFor(1000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.idleFor(1000);
        File video = pickSubmitAndCheck(make, 3, 1280, 720, Color.RED);
        // Each shot in its photo's own colours: red first, then blue (away from the centre, where the shot's
        // thumbnail holds the picker's mark).
        int first = frame(video, 2).getPixel(320, 200);
        int last = frame(video, -2).getPixel(320, 200);
        assertTrue(Integer.toHexString(first) + " " + Integer.toHexString(last), near(Color.RED, first) && near(Color.BLUE, last));
    }

    @Test
    public void submitWithoutAPhotoForEveryShotAsksForOne() throws Exception {
        Activity make = prepared(3);
        find(make, R.id.rightTv).performClick();
        AppHost.idleFor(1000);
        assertTrue(ShadowToast.showedToast("请选择图片"));
        assertNull(started(MakeSecondStepActivity.class, 3));
        assertTrue(new File(StorageFileUtils.getMakerDir() + "3/filter_videos").list().length == 0);
    }

    @Test
    public void backAndMakeSuccessCloseTheScreen() throws Exception {
        Activity make = prepared(2);
        find(make, R.id.leftIcon).performClick();
        AppHost.idle();
        assertTrue(make.isFinishing());

        Activity again = AppHost.start(new Intent(make, MakeFirstStepActivity.class).putExtra("data", AppHost.templet(2)));
        org.greenrobot.eventbus.EventBus.getDefault().post("MAKE_SUCCESS");
        AppHost.idle();
        assertTrue(again.isFinishing());
    }

    /** Step 1 for a template whose output folder is gone when Next is tapped (the settings' cache clear empties it). */
    private static void failsThenRetries(Activity make, long id, String toast) throws Exception {
        File out = new File(StorageFileUtils.getMakerDir() + id + "/filter_videos");
        StorageFileUtils.deleteRecursively(out);
        find(make, R.id.rightTv).performClick();
        AppHost.until(() -> ShadowToast.showedToast(toast), 60000);
        assertNull(started(MakeSecondStepActivity.class, id));
        // The run has ended: with the folder back, Next makes the video.
        assertTrue(out.mkdir());
        AppHost.idleFor(1000);
        find(make, R.id.rightTv).performClick();
        AppHost.until(() -> started(MakeSecondStepActivity.class, id) != null, 180000);
    }

    @Test
    public void style2FailedOverlayEndsTheRunAndNextRetries() throws Exception {
        failsThenRetries(prepared(2), 2, "制作失败，请稍后重试");
    }

    @Test
    public void style3FailedMovieLetsNextRetry() throws Exception {
        Activity make = prepared(3);
        RecyclerView list = (RecyclerView) find(make, R.id.recyclerView);
        for (int tap = 0; tap < 2; tap++) {
            AppHost.idleFor(1000);
            list.findViewHolderForAdapterPosition(1).itemView.performClick();
        }
        AppHost.pickImage(make, photo(Color.BLUE));
        AppHost.until(() -> shots(make).getItem(1).getPath() != null, 10000);
        AppHost.idleFor(1000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.idleFor(1000);
        find(make, R.id.inputLin).performClick();
        AppHost.idle();
        AppHost.pickImage(make, photo(Color.RED));
        AppHost.until(() -> shots(make).getItem(0).getPath() != null, 10000);
        AppHost.idleFor(1000);
        failsThenRetries(make, 3, "制作失败");
    }

    @Test
    public void style2FirstShotWithoutWordsIsComposed() throws Exception {
        Activity first = prepared(2);
        File config = new File(StorageFileUtils.getMakerDir() + "2/snapshot.json");
        com.google.gson.JsonObject json = new com.google.gson.JsonParser().parse(new String(java.nio.file.Files.readAllBytes(config.toPath()), "UTF-8")).getAsJsonObject();
        json.getAsJsonArray("snapshot").get(0).getAsJsonObject().remove("text");
        java.nio.file.Files.write(config.toPath(), json.toString().getBytes("UTF-8"));
        Activity make = AppHost.start(new Intent(first, MakeFirstStepActivity.class).putExtra("data", AppHost.templet(2)));
        AppHost.until(() -> shots(make).getItemCount() > 0, 10000);
        AppHost.idleFor(500);
        android.widget.ImageView preview = (android.widget.ImageView) find(make, R.id.img);
        assertTrue(preview.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
    }

    @Test
    public void leavingRightAfterAPickDropsThePendingThumbnailSave() throws Exception {
        Activity make = prepared(1);
        find(make, R.id.inputLin).performClick();
        AppHost.idle();
        AppHost.pickImage(make, photo(Color.GREEN));
        android.widget.TextView input = (android.widget.TextView) find(make, R.id.inputTv);
        AppHost.until(() -> "重新导入".equals(input.getText().toString()), 10000);
        make.finish();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(make);
        AppHost.idleFor(1000);
    }
}
