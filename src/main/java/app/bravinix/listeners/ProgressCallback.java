package app.bravinix.listeners;

import app.dialog.ProgressDialog;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

public class ProgressCallback implements g.d.e_2 {
  public final ProgressDialog progressDialog;
  public ProgressCallback(BraviNixActivityOld activity, ProgressDialog progressDialog) {
    this.progressDialog = progressDialog;
  }

  @Override
  public void a(g.d.h_2 progress) {
    // The float cast avoids integer division: o=250, p=1000 gives 25. If p is 0, the result casts
    // to Integer.MAX_VALUE or to 0.
    int percentage = (int) ((float) progress.o / progress.p * 100.0F);
    progressDialog.setProgress(percentage);
  }
}
