package com.galnero.methods.chat;

import android.media.MediaPlayer;

/**
 * Holds the one MediaPlayer used for chat voice playback, so it can be stopped from anywhere.
 */
public class AudioHelper {

    private static AudioHelper instance;

    private MediaPlayer mediaPlayer;

    private AudioHelper() {
    }

    public static AudioHelper getInstance() {
        if (instance == null) {
            instance = new AudioHelper();
        }
        return instance;
    }

    /**
     * Stops and releases the player; does nothing when none is held.
     */
    public void stopPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
