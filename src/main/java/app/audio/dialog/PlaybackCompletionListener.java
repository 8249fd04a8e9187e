/*
 * When the player reaches the end, stopPlayback releases it, cancels the progress timer and resets
 * the bar, the times and the state to stop.
 */
package app.audio.dialog;

import android.media.MediaPlayer;

public class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final AudioPlayerDialog dialog;

    public PlaybackCompletionListener(AudioPlayerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        dialog.stopPlayback();
    }
}
