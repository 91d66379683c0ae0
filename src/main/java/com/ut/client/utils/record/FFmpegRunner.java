/*
 * Runs FFmpeg commands one after another on a private HandlerThread named "ffmpeg". Each execute
 * call posts a task that starts FFmpegCmd.execute and then blocks the thread until onEnd, so
 * commands run in the order they were posted. The optional FinishListener hears success when the
 * result code is 0. release ends the thread.
 */
package com.ut.client.utils.record;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.RequiresApi;

import com.frank.ffmpeg.FFmpegCmd;

import java.util.concurrent.CountDownLatch;

public class FFmpegRunner {
    private Handler handler = new Handler();

    public FFmpegRunner() {
        HandlerThread thread = new HandlerThread("ffmpeg");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void release() {
        if (handler == null) {
            return;
        }
        // quitSafely still runs messages that are already due, so commands posted before release
        // complete; the handler is then dropped.
        handler.getLooper().quitSafely();
        handler = null;
    }

    public void execute(final String[] command, final FinishListener listener) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // execute() runs the command on a thread of its own; waiting for its end keeps the
                // commands one at a time.
                final CountDownLatch done = new CountDownLatch(1);
                FFmpegCmd.execute(command, new FFmpegCmd.OnHandleListener() {
                    @Override
                    public void onBegin() {

                    }

                    @Override
                    public void onEnd(int resultCode) {
                        if (listener != null) {
                            listener.onFinished(resultCode == 0);
                        }
                        done.countDown();
                    }
                });
                try {
                    done.await();
                } catch (InterruptedException e) {
                    // Restoring the interrupt flag lets the looper thread see it; the task then
                    // ends without waiting for the command to finish.
                    Thread.currentThread().interrupt();
                }
            }
        });
    }

    public void execute(String[] command) {
        execute(command, null);
    }
}
