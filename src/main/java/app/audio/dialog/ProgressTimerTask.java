/*
 * Runs on the Timer's thread every 20 ms and posts a message to progressHandler only while
 * playing; the handler updates the views and does not read the message's what.
 */
package app.audio.dialog;

import android.os.Message;

import java.util.TimerTask;

public class ProgressTimerTask extends TimerTask {
    public final AudioPlayerDialog dialog;

    public ProgressTimerTask(AudioPlayerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (dialog.playState == AudioPlayerDialog.PlayState.play) {
            Message msg = new Message();
            msg.what = 1;
            dialog.progressHandler.sendMessage(msg);
        }
    }
}
