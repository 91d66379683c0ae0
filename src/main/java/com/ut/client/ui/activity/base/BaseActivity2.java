package com.ut.client.ui.activity.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.b.a.e_2;
import com.ut.client.ui.App;
import com.ut.client.utils.Logger;

public abstract class BaseActivity2<T extends BaseActivityPresenter> extends AppCompatActivity {

    protected T presenter;

    protected abstract void initView();

    public T getPresenter() {
        return presenter;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        if (presenter == null) {
            return;
        }
        presenter.onCreate();

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (presenter == null) {
            return;
        }
        presenter.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter == null) {
            return;
        }
        presenter.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter == null) {
            return;
        }
        presenter.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (presenter == null) {
            return;
        }
        presenter.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter == null) {
            return;
        }
        presenter.onDestroy();

    }

    protected void loadNativeLibs() {
        System.loadLibrary("ffmpeg");
        System.loadLibrary("media-handle");

        String HodorCall = "(hold the door) ";
        e_2.d_2 listener = new e_2.d_2() {
            @Override
            public void a(String libName) {
                Logger.logErrorWithTag("HODOR", HodorCall + libName);
            }
        };

        e_2.a(listener).b().a(App.getInstance(), "opencv_java");
        e_2.a(listener).b().a(App.getInstance(), "avutil");
        e_2.a(listener).b().a(App.getInstance(), "swresample");
        e_2.a(listener).b().a(App.getInstance(), "avcodec");
        e_2.a(listener).b().a(App.getInstance(), "avformat");
        e_2.a(listener).b().a(App.getInstance(), "swscale");
        e_2.a(listener).b().a(App.getInstance(), "avfilter");
        e_2.a(listener).b().a(App.getInstance(), "avdevice");
    }

    protected void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View
                        .SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
