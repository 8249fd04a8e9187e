/*
 * Timer task that checks the mini player's state on each tick. Only while it is playing, the task
 * sends an empty message with code 1 to progressHandler; in any other state the tick does nothing.
 */
package app.dialog;

import com.midatia.ezaudiocut_android.ui.common.MiniFilePlayer;

import java.util.TimerTask;

/**
 * Runs on the timer thread while the mini player plays and only posts a message, so the bar and
 * the time labels are updated on the handler's thread.
 */
public class PlaybackProgressTask extends TimerTask {
    public final MiniFilePlayer player;

    public PlaybackProgressTask(MiniFilePlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        if (player.state == MiniFilePlayer.PlayState.play) {
            player.progressHandler.sendEmptyMessage(1);
        }
    }
}
