/*
 * Camera backend built on the android.hardware.Camera API. collectCameraIds fills the facing table
 * by walking the system camera list. openCamera asks for the CAMERA permission; once it is
 * granted, it opens the camera for the requested facing and configures it, starting the preview if
 * a texture is already set. stopPreview releases the camera and resets the torch flag, so each
 * open starts with the torch off. Camera errors in opening, configuring and starting the preview
 * are logged, not thrown.
 */
package com.ut.client.utils.record.b;

import android.Manifest;
import android.content.Context;
import android.hardware.Camera;

import com.ut.client.utils.Logger;
import com.ut.client.utils.record.PermissionListenerAdapter;
import com.ut.client.utils.record.PermissionRequester;

/**
 * API level < 21
 */
public class CameraCompatV19 extends CameraCompat {

    private static final String TAG = "CameraCompatV19";

    private Camera camera;
    private boolean torchOn;

    public CameraCompatV19(Context context) {
        super(context);
    }

    @Override
    protected void collectCameraIds() {
        // 枚举摄像头
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // Each camera that does not report front facing is stored as the back camera, and a later
        // index replaces an earlier one with the same facing, so the highest index of each facing
        // wins.
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                setFrontCameraId(i);
            } else {
                setBackCameraId(i);
            }
        }
    }

    @Override
    protected void startPreview() {
        try {
            camera.setPreviewTexture(previewTexture);
            camera.startPreview();
        } catch (Throwable e) {
            Logger.logErrorWithTag(TAG, e.getMessage());
        }
    }

    @Override
    public void stopPreview() {
        camera.stopPreview();
        camera.release();
        camera = null;
        opened = false;
        // The next camera opens with its torch off.
        torchOn = false;
    }

    @Override
    protected void openCamera(@FacingDef final int facing) {

        PermissionRequester.getInstance().requestPermissions(new String[]{Manifest.permission.CAMERA}, new PermissionListenerAdapter() {
            @Override
            public void onGranted(String permission) {
                try {
                    // The camera is opened and configured only inside onGranted; exceptions from
                    // Camera.open, such as a camera already in use, are logged and leave camera
                    // unchanged.
                    camera = Camera.open(
                            facing == FACING_FRONT ? getFrontCameraId() : getBackCameraId());
                    configureCamera();
                } catch (Throwable e) {
                    Logger.logErrorWithTag(TAG, e.getMessage());
                }
            }
        });

    }

    @Override
    protected void applyFlash(boolean on) {
        // Skips the parameter round trip when the torch is already in the requested state.
        if (torchOn == on) {
            return;
        }
        torchOn = on;
        final Camera.Parameters params = camera.getParameters();
        params.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(params);
    }

    private void configureCamera() {
        if (camera == null) {
            return;
        }
        try {
            // Rotates the preview 90 degrees for a portrait display.
            camera.setDisplayOrientation(90);
            Camera.Parameters params = camera.getParameters();
            // focusMode, only where the camera has it (many front cameras do not), since
            // setParameters throws on an unsupported mode.
            if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            // preview size
            setPreviewSize(PreviewSizes.pickPreviewSize(PREFERRED_HEIGHT, params.getSupportedPreviewSizes()));
            // Applies the size just picked: the widest supported size that is no taller than
            // PREFERRED_HEIGHT.
            params.setPreviewSize(getPreviewSize().width, getPreviewSize().height);
            camera.setParameters(params);
            if (previewTexture != null) {
                startPreview();
            }
            // opened becomes true only after every step above succeeds; any exception leaves it
            // false.
            opened = true;
        } catch (Throwable e) {
            Logger.logError(e.getMessage());
            opened = false;
        }
    }

}
