/*
 * When the platform MediaPlayer reports the end of its media, calls stop on the MiniFilePlayer it
 * was given.
 */
package app.dialog;

import android.media.MediaPlayer;

import com.midatia.ezaudiocut_android.ui.common.MiniFilePlayer;

/**
 * At the end of the file, puts the mini player back to stop.
 */
public class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final MiniFilePlayer player;

    public PlaybackCompletionListener(MiniFilePlayer player) {
        this.player = player;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        player.stop();
    }
}
