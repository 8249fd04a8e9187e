package app.cliplist.callbacks;

import android.content.Intent;

import com.midatia.ezaudiocut_android.ui.cliplist.ClipListFragment;
import com.midatia.ezaudiocut_android.ui.setting.SettingActivity;

import app.ui.ad.AfterAdCallback;

/**
 * Builds an intent for SettingActivity and starts it from the fragment, with no extras.
 */
public class OpenSettingsCallback implements AfterAdCallback {
    final ClipListFragment fragment;

    public OpenSettingsCallback(ClipListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete() {
        Intent intent = new Intent();
        intent.setClass(fragment.getContext(), SettingActivity.class);
        fragment.startActivity(intent);
    }
}
