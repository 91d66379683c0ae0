/*
 * Drives a platform MediaPlayer for the Jzvd player and relays its events back. prepare builds a
 * new player, registers this object as each of its listeners, sets the data source and prepares
 * asynchronously; onPrepared starts playback itself before notifying. Each listener posts to the
 * main-thread handler and looks up the current Jzvd only when the post runs, dropping the event if
 * there is none.
 */
package com.ut.client.widget.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.view.Surface;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.JZMediaManager;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdMgr;

import java.util.Map;

/**
 * Jzvd media engine on the platform MediaPlayer. Player events are handed to the current Jzvd on
 * the main thread.
 */
public class PlayerMediaInterface extends JZMediaInterface implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnVideoSizeChangedListener {

    /**
     * Null before prepare and after release; in that state most control and query methods do
     * nothing or return 0 or false.
     */
    public MediaPlayer mediaPlayer;

    @Override
    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    @Override
    public void prepare() {
        // Any failure from here on, such as a rejected data source, is only printed. The player
        // stays assigned but unprepared, and no Jzvd callback follows.
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(jzDataSource.looping);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            String url = jzDataSource.getCurrentUrl().toString();
            Map<String, String> headers = jzDataSource.headerMap;
            // Headers need the Uri overload, which also needs a Context, taken from the current
            // Jzvd; without headers the plain string overload is used.
            if (headers != null && !headers.isEmpty()) {
                mediaPlayer.setDataSource(JzvdMgr.getCurrentJzvd().getContext(), android.net.Uri.parse(url), headers);
            } else {
                mediaPlayer.setDataSource(url);
            }
            // Returns at once; the outcome arrives later through onPrepared or onError.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long time) {
        try {
            // The long is narrowed to int milliseconds, so values above Integer.MAX_VALUE wrap:
            // 2147483648 becomes -2147483648. Only IllegalStateException is caught, which the
            // player throws when it is in a state that cannot seek.
            mediaPlayer.seekTo((int) time);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            // Clearing the field sends later calls into the null guards, so they become no-ops or
            // return 0.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public void setSurface(Surface surface) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    @Override
    public void setSpeed(float speed) {
        // PlaybackParams exists from API 23 (M); on older systems the requested speed is ignored.
        if (mediaPlayer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PlaybackParams params = mediaPlayer.getPlaybackParams();
            params.setSpeed(speed);
            mediaPlayer.setPlaybackParams(params);
        }
    }

    private static void post(Runnable runnable) {
        // Moves each player event onto the main thread, where Jzvd state is changed.
        JZMediaManager.instance().mainThreadHandler.post(runnable);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback begins as soon as preparation ends, before the Jzvd is told.
        mp.start();
        post(() -> {
            // The lookup happens when the post runs, so the event reaches whichever Jzvd is
            // current at that moment, or none.
            Jzvd jzvd = JzvdMgr.getCurrentJzvd();
            if (jzvd != null) jzvd.onPrepared();
        });
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        post(() -> {
            Jzvd jzvd = JzvdMgr.getCurrentJzvd();
            if (jzvd != null) jzvd.onAutoCompletion();
        });
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        post(() -> {
            Jzvd jzvd = JzvdMgr.getCurrentJzvd();
            if (jzvd != null) jzvd.setBufferProgress(percent);
        });
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        post(() -> {
            Jzvd jzvd = JzvdMgr.getCurrentJzvd();
            if (jzvd != null) jzvd.onSeekComplete();
        });
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        post(() -> {
            Jzvd jzvd = JzvdMgr.getCurrentJzvd();
            if (jzvd != null) jzvd.onError(what, extra);
        });
        // Returning true marks the error handled, so the player does not follow it with
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        post(() -> {
            Jzvd jzvd = JzvdMgr.getCurrentJzvd();
            if (jzvd == null) return;
            // A rendering-start while the Jzvd is still preparing, or preparing after a URL
            // change, is reported as prepared. Any other info, and a rendering-start in any other
            // state, goes to onInfo.
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START
                    && (jzvd.currentState == Jzvd.CURRENT_STATE_PREPARING
                    || jzvd.currentState == Jzvd.CURRENT_STATE_PREPARING_CHANGING_URL)) {
                jzvd.onPrepared();
            } else {
                jzvd.onInfo(what, extra);
            }
        });
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // The size is stored right away on the callback thread, before the post, so the Jzvd reads
        // the new values when its onVideoSizeChanged runs.
        JZMediaManager.instance().currentVideoWidth = width;
        JZMediaManager.instance().currentVideoHeight = height;
        post(() -> {
            Jzvd jzvd = JzvdMgr.getCurrentJzvd();
            if (jzvd != null) jzvd.onVideoSizeChanged();
        });
    }
}
