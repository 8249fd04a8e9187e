/*
 * Handles a dialog button by doing nothing: the activity passed in is not kept, and the click's
 * only visible effect is the dialog closing, as AlertDialog buttons do.
 */
package app.bravinix.listeners;

import android.content.DialogInterface;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

public class CancelClickListener implements DialogInterface.OnClickListener {
  public CancelClickListener(BraviNixActivity activity) {
  }
  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Do nothing
  }
}
