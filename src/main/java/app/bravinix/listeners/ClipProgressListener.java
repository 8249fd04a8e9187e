package app.bravinix.listeners;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

import app.dialog.ProgressDialog;

public class ClipProgressListener implements g.d.e_2 {
    private final ProgressDialog progressDialog;

    public ClipProgressListener(BraviNixActivity activity, ProgressDialog dialog) {
        progressDialog = dialog;
    }

    @Override
    public void a(g.d.h_2 progressInfo) {
        // The division is done in float, so o=30 and p=120 gives 25 instead of truncating to 0.
        int percent = (int) (100.0F * (progressInfo.o / (float) progressInfo.p));
        progressDialog.setProgress(percent);
    }
}
