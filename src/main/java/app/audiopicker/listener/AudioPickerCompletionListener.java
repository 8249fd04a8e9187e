/*
 * Stops the picker's playback when the MediaPlayer this listener is registered on finishes its
 * media, by forwarding the completion event to the wrapped picker.
 */
package app.audiopicker.listener;

import android.media.MediaPlayer;

import com.midatia.ezaudiocut_android.ui.audiopicker.LocalAudioPicker;

public class AudioPickerCompletionListener implements MediaPlayer.OnCompletionListener {
    private final LocalAudioPicker picker;

    public AudioPickerCompletionListener(LocalAudioPicker picker) {
        this.picker = picker;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        picker.stopPlayback();
    }
}
