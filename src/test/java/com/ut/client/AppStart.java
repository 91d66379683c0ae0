package com.ut.client;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;

/**
 * The README's start: runs the app from its LAUNCHER activity against the backend stand-in, prints the texts of
 * the home screen and writes a PNG of it (target/home.png). Left out of the test run; started by name.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Activity home = AppHost.launch();
        AppHost.waitFor(() -> AppHost.texts(home.getWindow().getDecorView()).size() > 3, 15000);
        AppHost.idleFor(500);
        System.out.println("== " + home.getClass().getSimpleName() + " (backend on port " + AppHost.backend.port() + ")");
        for (String text : AppHost.texts(home.getWindow().getDecorView())) {
            System.out.println(text);
        }
        // Drawee fades a new image in from its first draw: draw once, move the clock on, then write the screen.
        AppHost.snapshot(home, new File("target/home.png"));
        AppHost.idleFor(1000);
        File png = AppHost.snapshot(home, new File("target/home.png"));
        System.out.println("== screen written to " + png.getAbsolutePath());
    }
}
