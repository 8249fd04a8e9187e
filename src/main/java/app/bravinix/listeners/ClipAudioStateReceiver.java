/*
 * Broadcast receiver that keeps the activity's effect state and device info in line with
 * output-route and microphone changes. Route changes (becoming noisy, HDMI plug, headset plug)
 * update effect availability at once and device info one second later through the activity's
 * handler. Custom actions update effects when monitoring changes, set the recorder gain from the
 * stored dB value, or reapply the channel mode and update device info, but only while recording.
 */
package app.bravinix.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.midatia.core.RMService.RMRecPlayService;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

import app.audio.encode.AudioRecorder;
import app.audio.editor.record.AppPrefs;
import app.audio.editor.record.ProjectManager;

public class ClipAudioStateReceiver extends BroadcastReceiver {
    private final BraviNixActivity activity;

    public ClipAudioStateReceiver(BraviNixActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY) || action.equals(AudioManager.ACTION_HDMI_AUDIO_PLUG)
                || action.equals(Intent.ACTION_HEADSET_PLUG)) {
            activity.updateEffectEnabled();
            activity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.updateDeviceInfo();
                }
            }, 1000L);
        } else if (action.equals("MIC_MONITOR_STATUS_CHANGE")) {
            activity.updateEffectEnabled();
        } else if (action.equals("MIC_GAIN_VALUE_CHANGE")) {
            RMRecPlayService.PlayBinder player = activity.playService;
            // If there is no play binder or no recorder, the new gain is dropped here.
            if (player != null && player.recorder != null) {
                // Converts decibels to a linear amplitude factor as 10^(dB/20): 0 dB gives 1.0, 6
                // dB gives about 1.995 and -20 dB gives 0.1.
                float gain = (float) Math.pow(10.0, (AppPrefs.get().getMicGainDb() / 20.0F));
                player.recorder.gain = gain;
            }
        } else if (action.equals("MIC_SIMULTOR_STATUS_CHANGE")) {
            // This broadcast is ignored in any state other than RECORD.
            if (activity.getPlayState() == ProjectManager.PlayState.RECORD) {
                RMRecPlayService.PlayBinder playBinder = activity.playService;
                if (playBinder != null && playBinder.recorder != null) {
                    AudioRecorder.ChannelMode channelMode = playBinder.currentChannelMode();
                    playBinder.recorder.channelMode = channelMode;
                }

                activity.updateDeviceInfo();
            }
        }

    }
}
