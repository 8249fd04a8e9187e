/*
 * Runs once the ad finishes. It opens the clip at a stored list position as the current project,
 * and only if openProject returns true does it start BraviNixActivity with the model extra and
 * request code 2; otherwise it only logs an error.
 */
package app.cliplist.callbacks;

import android.content.Intent;
import android.util.Log;

import app.data.ClipListModel;
import app.audio.editor.record.ProjectManager;
import app.ui.ad.AfterAdCallback;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;
import com.midatia.ezaudiocut_android.ui.cliplist.ClipListFragment;

public class OpenClipCallback implements AfterAdCallback {
    final ClipListFragment fragment;
    final int position;

    public OpenClipCallback(ClipListFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onComplete() {
    {
        // The position must still index the intended clip when the ad completes.
        ClipListModel model = fragment.clips.get(position);
        if(ProjectManager.getInstance().openProject(model)) {
            Intent intent = new Intent();
            intent.setClass(fragment.getContext(), BraviNixActivity.class);
            intent.putExtra("model", model);
            fragment.startActivityForResult(intent, 2, null);
        } else {
            Log.e("error", "Open Clip failed");
        }
    }}
}
