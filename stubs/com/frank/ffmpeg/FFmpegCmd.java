// Stand-in for FFmpegAndroid's FFmpegCmd (com.frank.ffmpeg): runs the argument list with the ffmpeg program of
// JavaCV's ffmpeg jar on a new thread. As with the native handle, argv[0] is the program name and is not passed
// on as an option. onBegin and onEnd(exit code, 0 = success) are called on that thread.
package com.frank.ffmpeg;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpegCmd {
    private static final String TAG = "FFmpegCmd";

    public interface OnHandleListener {
        void onBegin();

        void onEnd(int resultCode);
    }

    public static void execute(final String[] commands, final OnHandleListener onHandleListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (onHandleListener != null) {
                    onHandleListener.onBegin();
                }
                int result = handle(commands);
                if (onHandleListener != null) {
                    onHandleListener.onEnd(result);
                }
            }
        }).start();
    }

    private static int handle(String[] commands) {
        try {
            String ffmpeg = org.bytedeco.javacpp.Loader.load(org.bytedeco.ffmpeg.ffmpeg.class);
            List<String> argv = new ArrayList<>();
            argv.add(ffmpeg);
            argv.addAll(Arrays.asList(commands).subList(Math.min(1, commands.length), commands.length));
            Process process = new ProcessBuilder(argv).redirectErrorStream(true).start();
            process.getOutputStream().close();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    Log.i(TAG, line);
                }
            }
            return process.waitFor();
        } catch (Throwable t) {
            Log.e(TAG, "ffmpeg failed: " + Arrays.toString(commands), t);
            return 1;
        }
    }
}
