/*
 * Gives activities a presenter that follows their lifecycle. Each lifecycle callback first runs
 * the framework method and then calls the presenter's matching method. The presenter is skipped
 * while it is null. Because initView runs inside onCreate before the presenter is checked, a
 * subclass that assigns the presenter there gets every callback from onCreate on. The class also
 * has helpers that load the native libraries and hide the system bars.
 */
package com.ut.client.ui.activity.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.getkeepsafe.relinker.ReLinker;
import com.ut.client.ui.App;
import com.ut.client.utils.Logger;

public abstract class BaseActivity2<T extends BaseActivityPresenter> extends AppCompatActivity {

    /**
     * Null means no lifecycle forwarding. Subclasses are expected to assign it in initView.
     */
    protected T presenter;

    protected abstract void initView();

    public T getPresenter() {
        return presenter;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before the null check below, so a presenter created in initView still receives
        // onCreate. One assigned later misses onCreate but gets each callback after it.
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

    /**
     * Loads two libraries with the plain system loader, then eight more through ReLinker.
     * ReLinker's recursive mode loads each library's own dependencies first, and each one is
     * loaded in the order listed.
     */
    protected void loadNativeLibs() {
        System.loadLibrary("ffmpeg");
        System.loadLibrary("media-handle");

        String HodorCall = "(hold the door) ";
        ReLinker.Logger listener = new ReLinker.Logger() {
            @Override
            public void log(String libName) {
                // Every ReLinker log message goes out at error level under the HODOR tag, with a
                // fixed prefix so it is easy to find.
                Logger.logErrorWithTag("HODOR", HodorCall + libName);
            }
        };

        ReLinker.log(listener).recursively().loadLibrary(App.getInstance(), "opencv_java");
        ReLinker.log(listener).recursively().loadLibrary(App.getInstance(), "avutil");
        ReLinker.log(listener).recursively().loadLibrary(App.getInstance(), "swresample");
        ReLinker.log(listener).recursively().loadLibrary(App.getInstance(), "avcodec");
        ReLinker.log(listener).recursively().loadLibrary(App.getInstance(), "avformat");
        ReLinker.log(listener).recursively().loadLibrary(App.getInstance(), "swscale");
        ReLinker.log(listener).recursively().loadLibrary(App.getInstance(), "avfilter");
        ReLinker.log(listener).recursively().loadLibrary(App.getInstance(), "avdevice");
    }

    protected void hideSystemUi() {
        // Sticky immersive mode hides both bars. A swipe shows them only for a moment, and they
        // hide again without more code.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View
                        .SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
