/*
 * Plays a sound resource by id through one shared MediaPlayer held in a lazily created singleton.
 * play() does nothing when the ringer is silent or vibrate, restarts the same id from the
 * beginning, and swaps in a new player for a different id; clear() stops and releases it.
 */
package org.caldanor.android.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class MediaPlayerHelper {

    private static MediaPlayerHelper instance = null;
    /**
     * Id the current player was created for.
     */
    private int id = 0;
    private MediaPlayer mediaPlayer = null;
    private AudioManager audioManager = null;

    public static void play(Context context, int id) {
        MediaPlayerHelper helper = getInstance();
        helper.playit(context, id);
    }

    public static void clear() {
        MediaPlayerHelper helper = getInstance();
        helper.stopit();
    }

    private MediaPlayerHelper() {

    }

    private static synchronized MediaPlayerHelper getInstance() {
        if (instance == null) {
            instance = new MediaPlayerHelper();
        }
        return instance;
    }

    private synchronized void playit(Context context, int id) {

        // A failure in the ringer check is only printed; playback still goes on.
        try {
            if (null == audioManager) {
                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            }
            int ringerMode = audioManager.getRingerMode();
            if(ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                return;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        try {
            if (this.id == id && null != mediaPlayer) {
                // Stop then prepare rewinds the player so start() replays it from the beginning.
                mediaPlayer.stop();
                mediaPlayer.prepare();
            } else if (this.id != id && null != mediaPlayer) {
                // A different id releases the old player, so the block below creates a new one.
                clearit();
            }
            if (null == mediaPlayer) {
                mediaPlayer = MediaPlayer.create(context, id);
                this.id = id;
            }
            mediaPlayer.start();
        } catch (Exception exception) {
            clearit();
            exception.printStackTrace();
        }
    }

    private synchronized void stopit() {
        clearit();
    }

    /**
     * Runs only inside the synchronized callers; a failing stop is printed so release still runs.
     */
    private void clearit() {
        if (null != mediaPlayer) {
            try {
                mediaPlayer.stop();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            try {
                mediaPlayer.release();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            mediaPlayer = null;
        }
    }

}
