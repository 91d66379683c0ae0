/*
 * Drives a full-screen camera recording screen by wiring every control and the surface-created
 * callback to a RecordPresenter. It exposes small methods the presenter calls back to steer the
 * camera, the flash and the progress bar. The camera wrapper is started in onResume and stopped in
 * onPause, in step with the preview surface's own resume and pause.
 */
package com.ut.client.ui.activity.record;

import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.ut.client.R;
import com.ut.client.ui.activity.base.BaseBlankActivity;
import com.ut.client.utils.record.FrameListener;
import com.ut.client.utils.record.ProgressView;
import com.ut.client.utils.record.RecordButton;
import com.ut.client.utils.record.RecordSurfaceView;
import com.ut.client.utils.record.b.CameraCompat;

public class RecordActivity extends BaseBlankActivity<RecordPresenter> {
    private RecordSurfaceView surfaceView;
    private CameraCompat recordManager;
    private CameraCompat.PreviewSize previewInfo;
    private CheckBox flashlightBox;
    private RecordButton recordButton;
    private RadioGroup speedGroup;
    private ProgressView progressView;


    @Override
    protected void initView() {
        presenter = new RecordPresenter(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The full-screen flag is set before super.onCreate and setContentView, so the layout is
        // inflated into a window that is already full screen.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);

        // presenter must be non-null at this point; it is assigned in initView, not in this
        // method.
        presenter.init();

        recordManager = CameraCompat.create(this);

        surfaceView = findViewById(R.id.sv_record);
        surfaceView.setOnSurfaceCreatedCallback(presenter);

        flashlightBox = findViewById(R.id.cb_flashlight);
        flashlightBox.setOnCheckedChangeListener(presenter);
        ((CheckBox) findViewById(R.id.cb_camera)).setOnCheckedChangeListener(presenter);

        recordButton = findViewById(R.id.btn_record);
        recordButton.setOnRecordListener(presenter);

        findViewById(R.id.btn_next).setOnClickListener(presenter);

        speedGroup = findViewById(R.id.rg_speed);
        speedGroup.setOnCheckedChangeListener(presenter);

        findViewById(R.id.btn_delete).setOnClickListener(presenter);

        progressView = findViewById(R.id.record_progress);

        loadNativeLibs();
    }

    @Override
    protected void onResume() {
        super.onResume();
        surfaceView.onResume();
        // The camera is started before its preview size is read, so the size comes from the opened
        // camera rather than a default.
        recordManager.start();
        previewInfo = recordManager.getPreviewSize();
        surfaceView.setPreviewSize(previewInfo.height, previewInfo.width); // 长宽交换
        hideSystemUi();
    }

    /**
     * Asks the camera wrapper on each call rather than returning the previewInfo field cached in
     * onResume.
     */
    public CameraCompat.PreviewSize getPreviewInfo() {
        return recordManager.getPreviewSize();
    }

    @Override
    protected void onPause() {
        // Teardown runs in the reverse order of onResume: the presenter is told first, then the
        // camera is stopped, then the surface is paused, and super.onPause runs last.
        presenter.onActivityPause();
        recordManager.stop(true);
        surfaceView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    public void setFrameListener(FrameListener listener) {
        surfaceView.setFrameListener(listener);
    }

    /**
     * The caller may be on another thread, so the camera calls are posted to the UI thread. The
     * texture is attached before start so that preview frames go to it.
     */
    public void startPreview(final SurfaceTexture texture) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                recordManager.setPreviewTexture(texture);

                recordManager.start();
            }
        });
    }

    public void switchCamera(boolean front) {
        // The flash checkbox is locked while the front camera is chosen and is always left unchecked.
        flashlightBox.setEnabled(!front);
        recordManager.switchCamera();
        flashlightBox.setChecked(false);
    }

    public void setFlashlight(boolean on) {
        if (on) {
            recordManager.setFlashEnabled(true);
        } else {
            recordManager.setFlashEnabled(false);
        }
    }

    public void hideRecordGroup() {
        findViewById(R.id.record_group).setVisibility(View.GONE);
    }

    public void showRecordGroup() {
        findViewById(R.id.record_group).setVisibility(View.VISIBLE);
    }

    public void setLoadingProgress(float progress) {
        // These progress calls forward to the view bound in onCreate, so they must not run before
        // onCreate has finished.
        progressView.setLoadingProgress(progress);
    }

    public void addProgress(float progress) {
        progressView.addProgress(progress);
    }

    public void deleteLastProgress() {
        progressView.deleteProgress();
    }
}
