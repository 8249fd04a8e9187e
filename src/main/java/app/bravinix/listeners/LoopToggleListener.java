/*
 * Flips the stored loop-play flag on each click. It reads the current value through AppPrefs,
 * writes its negation under "isPrjLoopPlay" with a synchronous commit, then has the activity
 * redraw its transport buttons.
 */
package app.bravinix.listeners;

import android.content.SharedPreferences;
import android.view.View;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

import app.audio.editor.record.AppPrefs;

public class LoopToggleListener implements View.OnClickListener {
  public final BraviNixActivity activity;
  public LoopToggleListener(BraviNixActivity activity) {
    this.activity = activity;
  }
  @Override
  public void onClick(View view) {
    boolean loopPlay = !AppPrefs.get().isPrjLoopPlay();
    SharedPreferences.Editor editor = AppPrefs.get().prefs.edit();
    editor.putBoolean("isPrjLoopPlay", loopPlay);
    editor.commit();
    activity.updateTransportButtons();
  }
}
