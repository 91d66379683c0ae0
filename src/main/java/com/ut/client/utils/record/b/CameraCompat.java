/*
 * Abstract camera wrapper that tracks whether the camera is open and previewing, and which way it
 * faces, while subclasses make the device calls. The constructor records whether the device
 * reports a flash and has the subclass fill the table that maps each facing to a camera id. start,
 * stop and switchCamera then drive the abstract openCamera, startPreview and stopPreview hooks.
 * start must run on the main looper thread. create returns CameraCompatV21 on API 21 and above and
 * CameraCompatV19 below it.
 */
package com.ut.client.utils.record.b;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Looper;
import android.util.Size;
import android.util.SparseArray;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 摄像机兼容类
 */
public abstract class CameraCompat {

    /**
     * Source-only marker for int parameters that hold FACING_FRONT or FACING_BACK.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FacingDef {
    }

    /** 前置摄像 */
    public static final int FACING_FRONT = 1;
    /** 后置摄像 */
    public static final int FACING_BACK = 2;

    protected static final int PREFERRED_HEIGHT = 720;

    protected Context context;
    /** 闪光灯是否可用 */
    private boolean flashSupported = false;
    /** 预览SurfaceTexture */
    protected SurfaceTexture previewTexture;

    protected boolean opened;
    protected boolean previewing;
    /** 预览分辨率 */
    private PreviewSize previewSize;
    protected int facing = FACING_BACK;
    /** 是否正在切换摄像头 */
    private boolean restarting;
    /**
     * Keyed by FACING_FRONT or FACING_BACK and holding that camera's id as a string; a later put
     * for the same facing replaces the earlier id.
     */
    private SparseArray<String> cameraIds = new SparseArray<>(2);


    public CameraCompat(Context context) {
        this.context = context;
        this.flashSupported = context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH);
        // This runs before the subclass constructor body and field initializers, so an override
        // must not depend on subclass fields.
        collectCameraIds();
    }

    public void setPreviewTexture(SurfaceTexture previewTexture) {
        this.previewTexture = previewTexture;
    }

    protected void setFrontCameraId(String id) {
        cameraIds.put(FACING_FRONT, id);
    }

    protected void setFrontCameraId(int id) {
        cameraIds.put(FACING_FRONT, String.valueOf(id));
    }

    protected void setBackCameraId(int id) {
        cameraIds.put(FACING_BACK, String.valueOf(id));
    }

    protected void setBackCameraId(String id) {
        cameraIds.put(FACING_BACK, id);
    }

    protected int getFrontCameraId() {
        // Parses the stored id; if no front id was stored, Integer.valueOf(null) throws
        // NumberFormatException.
        return Integer.valueOf(cameraIds.get(FACING_FRONT));
    }

    protected int getBackCameraId() {
        return Integer.valueOf(cameraIds.get(FACING_BACK));
    }

    protected String getFrontCameraKey() {
        return cameraIds.get(FACING_FRONT);
    }

    protected String getBackCameraKey() {
        return cameraIds.get(FACING_BACK);
    }

    /**
     * 打开摄像
     */
    public void start() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("you must start camera preview in main thread");
        }
        if (previewing) {
            return;
        }
        // During switchCamera, previewing is set here because the reopen below goes through
        // openFacing, which would otherwise leave it false.
        if (restarting) {
            previewing = true;
        }
        // On the path that opens a closed camera, previewing stays false unless restarting is set.
        if (!opened) {
            openFacing(facing);
        } else {
            // An open camera with no texture has nothing to draw into, so the preview is not
            // started.
            if (previewTexture == null) {
                return;
            }
            previewing = true;
            startPreview();
        }
    }

    /**
     * 关闭摄像
     *
     * @param release 是否释放SurfaceTexture资源
     */
    public void stop(boolean release) {
        if (!previewing) {
            return;
        }
        // Both flags are cleared before stopPreview, so the next start reopens the camera.
        opened = false;
        previewing = false;
        if (release) {
            previewTexture = null;
        }
        stopPreview();
    }

    /**
     * 打开摄像头
     */
    protected void openFacing(@FacingDef int facing) {
        this.facing = facing;
        openCamera(facing);
    }

    protected abstract void openCamera(@FacingDef int facing);

    /**
     * 开始预览
     */
    protected abstract void startPreview();

    /**
     * 结束预览
     */
    public abstract void stopPreview();

    /**
     * 开闭闪光灯
     */
    protected abstract void applyFlash(boolean on);

    /**
     * 采集摄像头
     */
    protected abstract void collectCameraIds();


    /**
     * 预览尺寸
     */
    public static class PreviewSize {

        public PreviewSize(Camera.Size size) {
            width = size.width;
            height = size.height;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public PreviewSize(Size size) {
            width = size.getWidth();
            height = size.getHeight();
        }

        public int width;
        public int height;

    }

    public PreviewSize getPreviewSize() {
        return previewSize;
    }

    public void setPreviewSize(PreviewSize previewSize) {
        this.previewSize = previewSize;
    }

    /**
     * Does nothing when the device lacks FEATURE_CAMERA_FLASH.
     */
    public void setFlashEnabled(boolean enabled) {
        if (!flashSupported) {
            return;
        }
        applyFlash(enabled);
    }

    /**
     * 切换摄像机
     */
    public void switchCamera() {
        if (!previewing) {
            return;
        }
        restarting = true;
        // Flash is turned off while the current camera is still open, because stop closes it.
        setFlashEnabled(false);
        // Passing false keeps the preview texture, so the newly opened camera can draw into it.
        stop(false);
        facing = facing == FACING_FRONT ? FACING_BACK : FACING_FRONT;
        start();
        // Cleared after start returns, so a later start is not treated as a restart.
        restarting = false;
    }

    public static CameraCompat create(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new CameraCompatV21(context);
        } else {
            return new CameraCompatV19(context);
        }
    }

}
