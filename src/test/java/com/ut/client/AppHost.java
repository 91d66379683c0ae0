package com.ut.client;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.ut.client.ui.activity.StartActivity;
import com.ut.client.utils.http.ApiRequest;
import com.ut.server.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as a phone would do it and no more: SoLoader in test mode before the Application is made,
 * JavaCV's natives loaded, the API setting pointed at the backend stand-in on a free loopback port; then the
 * app runs from its LAUNCHER activity.
 */
public final class AppHost {
    public static BackendServer backend;

    private AppHost() {
    }

    /** Starts the backend stand-in and creates the Application (the runner class defers it). */
    public static Application boot() throws Exception {
        if (backend == null) {
            backend = BackendServer.start(0);
        }
        SoLoader.setInTestMode();
        org.bytedeco.javacpp.Loader.load(org.bytedeco.opencv.opencv_java.class);
        Application app = RuntimeEnvironment.getApplication();
        useBackendAt("http://127.0.0.1:" + backend.port() + "/");
        return app;
    }

    /** The API setting, as the host points it. */
    public static void useBackendAt(String baseUrl) {
        RuntimeEnvironment.getApplication().getSharedPreferences(ApiRequest.PREFS_NAME, 0).edit()
                .putString(ApiRequest.KEY_BASE_URL, baseUrl).commit();
    }

    /** StartActivity's splash, then the activity it starts (MainActivity). */
    public static Activity launch() throws Exception {
        boot();
        return launchFromSplash();
    }

    public static Activity launchFromSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<StartActivity> splash = Robolectric.buildActivity(StartActivity.class).setup();
        idleFor(1600);
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("the splash started nothing");
        }
        return start(next);
    }

    /** Starts the activity that an intent names, as the system would. */
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Runs the main looper for the given time on the clock. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work (HTTP, workers) finish, running the main looper, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        // Counted in real sleeps: the clock of this sandbox stands still between idles.
        for (long waited = 0; ; waited += 20) {
            idle();
            if (condition.call()) {
                return;
            }
            if (waited > timeoutMillis) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** The texts of the visible TextViews below a view, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** A finger pulling the view down from its top, as a person pulls a list to refresh it. */
    public static void pullDown(View view) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 640; y += 60) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 700, android.view.MotionEvent.ACTION_UP, x, 640, 0));
        idle();
    }

    /** Draws the activity's window into a PNG (needs @GraphicsMode(NATIVE)). */
    public static File snapshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The media info a phone's player finds in the file behind a data source (a URL or a path). */
    public static void playable(String source, File file) throws Exception {
        org.bytedeco.javacv.FFmpegFrameGrabber grabber = new org.bytedeco.javacv.FFmpegFrameGrabber(file);
        grabber.start();
        int millis = (int) (grabber.getLengthInTime() / 1000);
        grabber.stop();
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(source),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    /** The display gives every TextureView below the view its surface, as a phone's compositor does once it is shown. */
    public static void showSurfaces(View view) {
        if (view instanceof android.view.TextureView) {
            android.view.TextureView texture = (android.view.TextureView) view;
            if (texture.getSurfaceTextureListener() != null && !texture.isAvailable()) {
                texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0),
                        Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                showSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The gallery app answers the activity's last pick intent with an image file. */
    public static void pickImage(Activity activity, File image) {
        org.robolectric.shadows.ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(image)));
        idle();
    }
}
