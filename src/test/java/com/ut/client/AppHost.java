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
        // The phone is on WiFi (Robolectric's default network is mobile data).
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                        android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0,
                        true, android.net.NetworkInfo.State.CONNECTED));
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
        // The sandbox's clock moves only when the looper is run: it is moved on with the real time waited.
        for (long waited = 0; ; waited += 20) {
            idleFor(20);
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

    /**
     * FileProvider keeps the roots it read per authority in a static cache; a phone's process has one
     * files folder, but each test here has its own: forget the roots of the test before.
     */
    public static void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        synchronized (cache.get(null)) {
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        }
    }

    /** The phone's cameras (Camera2): a back one "0" and a front one "1", each offering these preview sizes. */
    public static void addCameras(int... widthHeight) {
        android.hardware.camera2.params.StreamConfiguration[] sizes =
                new android.hardware.camera2.params.StreamConfiguration[widthHeight.length / 2];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = new android.hardware.camera2.params.StreamConfiguration(
                    android.graphics.ImageFormat.PRIVATE, widthHeight[2 * i], widthHeight[2 * i + 1], false);
        }
        android.hardware.camera2.params.StreamConfigurationDuration[] none =
                new android.hardware.camera2.params.StreamConfigurationDuration[0];
        android.hardware.camera2.params.StreamConfigurationMap map = new android.hardware.camera2.params.StreamConfigurationMap(
                sizes, none, none, null, null, null, null, null, null, null, null, null, null, null, null, null, null, false);
        android.hardware.camera2.CameraManager manager = (android.hardware.camera2.CameraManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CAMERA_SERVICE);
        String[] ids = {"0", "1"};
        int[] facings = {android.hardware.camera2.CameraCharacteristics.LENS_FACING_BACK,
                android.hardware.camera2.CameraCharacteristics.LENS_FACING_FRONT};
        for (int i = 0; i < 2; i++) {
            android.hardware.camera2.CameraCharacteristics characteristics =
                    org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics();
            org.robolectric.shadows.ShadowCameraCharacteristics shadow = org.robolectric.shadow.api.Shadow.extract(characteristics);
            shadow.set(android.hardware.camera2.CameraCharacteristics.LENS_FACING, facings[i]);
            shadow.set(android.hardware.camera2.CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map);
            shadowOf(manager).addCamera(ids[i], characteristics);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_FLASH, true);
    }

    /**
     * The display surface of a GLSurfaceView comes into being, as on a phone: its renderer is told on the
     * calling thread (this host has no display surface nor GL thread of its own).
     */
    public static android.opengl.GLSurfaceView.Renderer createGlSurface(android.opengl.GLSurfaceView view) {
        android.opengl.GLSurfaceView.Renderer renderer = org.robolectric.util.ReflectionHelpers.getField(view, "mRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        return renderer;
    }

    /**
     * The phone's microphone (silence, delivered in real time) and AAC encoder (input buffers of 4096 bytes; this
     * host encodes nothing, so each output packet carries its input as is).
     */
    public static void microphoneAndAudioEncoder() {
        org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size * 1000L / 2 / 44100);
                } catch (InterruptedException e) {
                    return 0;
                }
                java.util.Arrays.fill(data, offset, offset + size, (byte) 0);
                return size;
            }
        });
        org.robolectric.shadows.ShadowMediaCodec.addEncoder(android.media.MediaFormat.MIMETYPE_AUDIO_AAC,
                new org.robolectric.shadows.ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
    }

    /** Runs the ffmpeg program of JavaCV's ffmpeg jar (to make placeholder media) and waits for its end. */
    public static void ffmpeg(String... args) throws Exception {
        List<String> argv = new ArrayList<>();
        argv.add(org.bytedeco.javacpp.Loader.load(org.bytedeco.ffmpeg.ffmpeg.class));
        argv.addAll(java.util.Arrays.asList(args));
        Process process = new ProcessBuilder(argv).redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
        if (process.waitFor() != 0) {
            throw new AssertionError("ffmpeg failed: " + argv);
        }
    }

    /**
     * The phone's media framework, as far as MediaPlayer and MediaMetadataRetriever need it: a player finds the
     * length of whatever file it is given in the file itself (read with JavaCV); the retriever knows the given files'
     * durations. A source that is no readable file fails as on a phone.
     */
    public static void readsMediaFiles(File... retrieved) throws Exception {
        java.lang.reflect.Field source = org.robolectric.shadows.util.DataSource.class.getDeclaredField("dataSource");
        source.setAccessible(true);
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            try {
                String path = ((String) source.get(dataSource)).replaceFirst("^file://", "");
                return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo((int) lengthMillis(new File(path)), 0);
            } catch (Exception e) {
                return null;
            }
        });
        for (File file : retrieved) {
            org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(),
                    android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(lengthMillis(file)));
        }
    }

    /** A media file's length in ms, as its container tells it. */
    public static long lengthMillis(File file) throws Exception {
        try (org.bytedeco.javacv.FFmpegFrameGrabber grabber = new org.bytedeco.javacv.FFmpegFrameGrabber(file)) {
            grabber.start();
            return grabber.getLengthInTime() / 1000;
        }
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

    public interface ApiCall {
        void run(ApiRequest.ParamsCallback callback);
    }

    /** A POST through the app's API client, waited for; the parsed answer. */
    public static Object post(ApiCall call, String... fields) throws Exception {
        Object[] out = new Object[1];
        call.run(new ApiRequest.ParamsCallback() {
            @Override
            public java.util.HashMap buildParams(java.util.HashMap params) {
                for (int i = 0; i < fields.length; i += 2) {
                    params.put(fields[i], fields[i + 1]);
                }
                return params;
            }

            @Override
            public void onSuccess(Object response) {
                out[0] = response;
            }

            @Override
            public void onError(int errorCode, String msg, Object response) {
                out[0] = new AssertionError(msg);
            }
        });
        waitFor(() -> out[0] != null, 10000);
        if (out[0] instanceof AssertionError) {
            throw (AssertionError) out[0];
        }
        return out[0];
    }

    /** The mobile login as the app does it: check code, login, session saved, LOGIN_SUCCESS. */
    public static void logIn(String mobile) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        post(cb -> com.ut.client.utils.http.ApiRequests.sendCheckCode(app,
                com.ut.client.model.response.BaseResponse.class, cb), "mobile", mobile);
        com.ut.client.model.response.LoginResponse login = (com.ut.client.model.response.LoginResponse) post(
                cb -> com.ut.client.utils.http.ApiRequests.loginMobile(app, com.ut.client.model.response.LoginResponse.class, cb),
                "mobile", mobile, "checkcode", backend.lastCheckCode(mobile));
        com.ut.client.ui.bitmap.UserSession.saveLoginData(login.getData());
        org.greenrobot.eventbus.EventBus.getDefault().post("LOGIN_SUCCESS");
    }

    /** The list item of a template of the backend's data, as a card carries it. */
    public static com.ut.client.model.TempletItem templet(long id) throws Exception {
        String json = new String(java.nio.file.Files.readAllBytes(new File("stubs/com/ut/server/data/templets.json").toPath()), "UTF-8");
        for (com.google.gson.JsonElement e : new com.google.gson.JsonParser().parse(json).getAsJsonObject().getAsJsonArray("templets")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return new com.google.gson.Gson().fromJson(e, com.ut.client.model.TempletItem.class);
            }
        }
        throw new AssertionError("no templet " + id);
    }

    /** The gallery app answers the activity's last pick intent with an image file. */
    public static void pickImage(Activity activity, File image) {
        org.robolectric.shadows.ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(image)));
        idle();
    }

    /** A fresh process, as each run of the app on a phone: no tap counts as a repeat of one from an earlier run. */
    public static void freshProcess() throws Exception {
        java.lang.reflect.Field last = com.ut.client.utils.ClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, Long.MIN_VALUE / 2);
        java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    /** Runs the clock faster than waitFor, as well as the background work, until the condition holds. */
    public static void until(Callable<Boolean> condition, long millis) throws Exception {
        for (long waited = 0; !condition.call(); waited += 100) {
            if (waited > millis) {
                throw new AssertionError("timed out waiting");
            }
            AppHost.idleFor(100);
            Thread.sleep(20);
        }
    }
}
