/*
 * Gives AdHelper the step that follows an ad: when the ad closes, the held audio list fragment
 * opens its settings.
 */
package app.audio.dialog;

import com.midatia.ezaudiocut_android.ui.audiolist.AudiolistFragment;

import app.ui.ad.AdHelper;

/**
 * AdHelper callback whose onDismiss only opens the fragment's settings.
 */
public class SettingsAfterAdCallback implements AdHelper.AdCallback {
    public final AudiolistFragment fragment;

    public SettingsAfterAdCallback(AudiolistFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss() {
        fragment.openSettings();
    }
}
