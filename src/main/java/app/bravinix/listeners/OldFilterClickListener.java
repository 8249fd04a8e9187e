/*
 * Click handler for the filter button. Unless the activity is recording, it passes an
 * OldOpenFilterListener, whose run opens FilterActivity, to AppHelpers.showRewardedThen.
 */
package app.bravinix.listeners;

import android.view.View;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

import g.e.b.a.g.a.AppHelpers;

public class OldFilterClickListener implements View.OnClickListener {

  public final BraviNixActivityOld activity;
  public OldFilterClickListener(BraviNixActivityOld activity) {
    this.activity = activity;
  }
  @Override
  public void onClick(View view) {
    // Mode switching is ignored while recording.
    if (activity.playState == BraviNixActivityOld.PlayState.record) {
      return;
    }
    AppHelpers.showRewardedThen(activity, new OldOpenFilterListener(activity));
  }
}
