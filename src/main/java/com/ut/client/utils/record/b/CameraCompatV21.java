/*
 * Implements CameraCompat over Camera2. collectCameraIds sorts the device's cameras into front and
 * back ids. openCamera picks one, fixes the preview size, asks for the CAMERA permission, then
 * opens the device. stateCallback stores the opened device and starts the preview if a texture is
 * already set. startPreview builds a capture request aimed at a Surface over that texture and
 * creates a session, and the repeating request runs once the session is configured. The opening
 * flag and the shared base fields opened, previewing and previewTexture track this sequence across
 * the asynchronous callbacks.
 */
package com.ut.client.utils.record.b;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.view.Surface;

import com.ut.client.utils.Logger;
import com.ut.client.utils.record.PermissionListenerAdapter;
import com.ut.client.utils.record.PermissionRequester;

import java.util.Collections;

/**
 * API level >= 21, Camera2. The camera opens asynchronously; the preview starts once it is open
 * and a preview texture is set.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CameraCompatV21 extends CameraCompat {

    private static final String TAG = "CameraCompatV21";

    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private CaptureRequest.Builder requestBuilder;
    private Surface previewSurface;
    private boolean opening;
    private boolean torchOn;

    public CameraCompatV21(Context context) {
        super(context);
    }

    private CameraManager getCameraManager() {
        return (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    @Override
    protected void collectCameraIds() {
        // Runs inside the super constructor, so only the context may be used here.
        try {
            CameraManager manager = getCameraManager();
            // Every camera that is not front-facing is stored as the back camera. When several
            // cameras share a facing, the last one wins.
            for (String id : manager.getCameraIdList()) {
                Integer lensFacing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
                    setFrontCameraId(id);
                } else {
                    setBackCameraId(id);
                }
            }
        } catch (Throwable e) {
            Logger.logErrorWithTag(TAG, e.getMessage());
        }
    }

    @Override
    protected void openCamera(@FacingDef int facing) {
        // A second call while an open is pending or a device is held does nothing, so at most one
        // device is open at a time.
        if (opening || cameraDevice != null) {
            return;
        }
        // The key is null when collectCameraIds found no camera of that facing.
        final String cameraId = facing == FACING_FRONT ? getFrontCameraKey() : getBackCameraKey();
        if (cameraId == null) {
            Logger.logErrorWithTag(TAG, "no camera for facing " + facing);
            return;
        }
        final CameraManager manager = getCameraManager();
        try {
            // The preview size is known before the camera opens, so callers can read it at once.
            StreamConfigurationMap map = manager.getCameraCharacteristics(cameraId)
                    .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // The size is taken from the sizes the camera offers for SurfaceTexture output; any
            // failure here aborts the open before a permission is asked for.
            setPreviewSize(PreviewSizes.pickPreviewSize(PREFERRED_HEIGHT, map.getOutputSizes(SurfaceTexture.class)));
        } catch (Throwable e) {
            Logger.logErrorWithTag(TAG, e.getMessage());
            return;
        }

        // The flag is set before the permission prompt, so repeat calls during the prompt return
        // early. Denial, a failed open and the open callbacks all clear it.
        opening = true;
        PermissionRequester.getInstance().requestPermissions(new String[]{Manifest.permission.CAMERA}, new PermissionListenerAdapter() {
            @SuppressLint("MissingPermission")
            @Override
            public void onGranted(String permission) {
                try {
                    // With a null handler, Camera2 delivers stateCallback on the calling thread's
                    // Looper.
                    manager.openCamera(cameraId, stateCallback, null);
                } catch (Throwable e) {
                    opening = false;
                    Logger.logErrorWithTag(TAG, e.getMessage());
                }
            }

            @Override
            public void onDenied(String permission) {
                opening = false;
            }
        });
    }

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            opening = false;
            cameraDevice = camera;
            // The camera is marked opened, but previewing is set only when a texture exists.
            opened = true;
            // Without a texture the camera stays open but idle, and start() begins the preview
            // later.
            if (previewTexture != null) {
                previewing = true;
                startPreview();
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // The disconnected and error paths both go through closeCamera, which resets all state
            // flags.
            closeCamera(camera);
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            Logger.logErrorWithTag(TAG, "camera error " + error);
            closeCamera(camera);
        }
    };

    private void closeCamera(CameraDevice camera) {
        camera.close();
        // The field is cleared only if it holds this same device, so a late callback for an older
        // device leaves a newer one alone.
        if (cameraDevice == camera) {
            cameraDevice = null;
        }
        opening = false;
        opened = false;
        previewing = false;
    }

    @Override
    protected void startPreview() {
        if (cameraDevice == null || previewTexture == null) {
            return;
        }
        try {
            // The texture's buffer size is set to the chosen preview size, so the frames it
            // receives have that size.
            previewTexture.setDefaultBufferSize(getPreviewSize().width, getPreviewSize().height);
            previewSurface = new Surface(previewTexture);
            // TEMPLATE_RECORD with continuous-video autofocus suits a preview that is also being
            // recorded.
            requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            requestBuilder.addTarget(previewSurface);
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
            // The stored torch state is reapplied here, so a flash change made before the preview
            // started still takes effect.
            requestBuilder.set(CaptureRequest.FLASH_MODE,
                    torchOn ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
            cameraDevice.createCaptureSession(Collections.singletonList(previewSurface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // If stopPreview ran while the session was being configured, the device is
                    // gone, so the new session is closed at once.
                    if (cameraDevice == null) {
                        session.close();
                        return;
                    }
                    captureSession = session;
                    applyRequest();
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    // On failure captureSession stays null, so applyRequest and later flash
                    // changes do nothing.
                    Logger.logErrorWithTag(TAG, "preview session configure failed");
                }
            }, null);
        } catch (Throwable e) {
            // Failures are only logged, so the preview may simply not run.
            Logger.logErrorWithTag(TAG, e.getMessage());
        }
    }

    private void applyRequest() {
        if (captureSession == null || requestBuilder == null) {
            return;
        }
        try {
            // The repeating request keeps frames flowing until the session closes. It is also
            // resent after each flash change so the new flash mode applies.
            captureSession.setRepeatingRequest(requestBuilder.build(), null, null);
        } catch (CameraAccessException | IllegalStateException e) {
            Logger.logErrorWithTag(TAG, e.getMessage());
        }
    }

    @Override
    public void stopPreview() {
        // Closes the session and the camera, so a fresh open is needed before previewing again.
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (previewSurface != null) {
            previewSurface.release();
            previewSurface = null;
        }
        // Dropping the builder means applyFlash only records torchOn until the next startPreview
        // builds a new request.
        requestBuilder = null;
        opening = false;
        opened = false;
    }

    @Override
    protected void applyFlash(boolean on) {
        // Repeating the current state is ignored, which avoids resending the request.
        if (torchOn == on) {
            return;
        }
        torchOn = on;
        // Before a request exists the value is only remembered; startPreview reads torchOn when it
        // builds one.
        if (requestBuilder != null) {
            requestBuilder.set(CaptureRequest.FLASH_MODE,
                    on ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
            applyRequest();
        }
    }
}
