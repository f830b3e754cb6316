/*
 * One static MediaPlayer serves all voice playback. playSound resets and reuses it, so a new sound
 * cuts off the current one. stop halts playback, and release frees the player so the next
 * playSound creates a new one.
 */
package mw.libs.com.widget.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Plays one voice message at a time.
 */
public class MediaManager {

    private static MediaPlayer mPlayer;

    public static void playSound(String path, MediaPlayer.OnCompletionListener listener) {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        } else {
            mPlayer.reset();
        }
        try {
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setOnCompletionListener(listener);
            mPlayer.setDataSource(path);
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            // If setup fails, the player is reset and the listener runs at once, as if playback
            // had ended.
            mPlayer.reset();
            if (listener != null) listener.onCompletion(mPlayer);
        }
    }

    public static void stop() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
        }
    }

    public static void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
