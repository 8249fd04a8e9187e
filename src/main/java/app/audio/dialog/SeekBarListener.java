/*
 * Links the dialog's 0–100 seek bar to playback. Dragging shows the time under the thumb, and
 * releasing it seeks the player, starting playback first if it was paused or stopped.
 */
package app.audio.dialog;

import android.widget.SeekBar;

public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final AudioPlayerDialog dialog;

    public SeekBarListener(AudioPlayerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fires both for user drags and for progressHandler's setProgress: a duration of 200000 ms
        // at progress 25 gives 50000.
        long position = dialog.audioFile.duration * progress / 100L;
        dialog.updateTime(position);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        dialog.seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (dialog.playState == AudioPlayerDialog.PlayState.play) {
            float percent = seekBar.getProgress() / 100F;
            // Progress 40 with a duration of 150000 ms gives 0.4 and a seek to 60000.
            int seekTo = (int) (dialog.audioFile.duration * percent);
            dialog.mediaPlayer.seekTo(seekTo);
        } else if (dialog.playState == AudioPlayerDialog.PlayState.pause || dialog.playState == AudioPlayerDialog.PlayState.stop) {
            // A stopped dialog has no player until play() opens one, so the seek follows it; if
            // play() left no player, as with a missing file, nothing is seeked.
            dialog.play();
            float percent = seekBar.getProgress() / 100F;
            int seekTo = (int) (dialog.audioFile.duration * percent);
            if (dialog.mediaPlayer != null) {
                dialog.mediaPlayer.seekTo(seekTo);
            } else {
                return;
            }
        }
        dialog.seeking = false;
    }
}
