/*
 * Toggles playback from the dialog's button: in stop or pause it calls play, which opens or
 * resumes the player, and in play it pauses the player and moves to pause.
 */
package app.audio.dialog;

import android.view.View;

public class PlayPauseClickListener implements View.OnClickListener {
    public final AudioPlayerDialog dialog;

    public PlayPauseClickListener(AudioPlayerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (dialog.playState == AudioPlayerDialog.PlayState.stop || dialog.playState == AudioPlayerDialog.PlayState.pause) {
            dialog.play();
        } else if (dialog.playState == AudioPlayerDialog.PlayState.play) {
            // Without a player the state is left as it is and only the button is refreshed.
            if (dialog.mediaPlayer != null) {
                dialog.mediaPlayer.pause();
                dialog.playState = AudioPlayerDialog.PlayState.pause;
            }
            dialog.updatePlayButton();
        }
    }
}
