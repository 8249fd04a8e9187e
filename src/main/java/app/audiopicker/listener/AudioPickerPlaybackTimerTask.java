/*
 * Periodic timer task that, on each run, posts a message to the picker's progress handler if the
 * picker is playing, so the handler's thread does the progress update.
 */
package app.audiopicker.listener;

import android.os.Message;

import com.midatia.ezaudiocut_android.ui.audiopicker.LocalAudioPicker;

import java.util.TimerTask;

public class AudioPickerPlaybackTimerTask extends TimerTask {
    private final LocalAudioPicker picker;

    public AudioPickerPlaybackTimerTask(LocalAudioPicker localAudioPicker) {
        picker = localAudioPicker;
    }

    @Override
    public void run() {
        // Runs in any other play state send nothing, so progress updates happen only during
        // playback.
        if (picker.playState == LocalAudioPicker.PlayState.play) {
            Message message = new Message();
            message.what = 1;
            picker.progressHandler.sendMessage(message);
        }

    }
}
