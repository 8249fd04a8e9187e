/*
 * Runs once the ad finishes, building the clip's name from a prefix string plus the current time
 * as yy-MM-dd-HH-mm. If any clip in the fragment's list already has that name, a counter starting
 * at 1 is appended and the check repeats. The model goes in the "model" extra, and "filePath" is
 * added only when the path is not null.
 */
package app.cliplist.callbacks;

import android.content.Intent;

import app.data.ClipListModel;
import app.audio.editor.record.ProjectManager;
import app.ui.ad.AfterAdCallback;

import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;
import com.midatia.ezaudiocut_android.ui.cliplist.ClipListFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Creates a clip model with a unique name, opens it as the project and starts BraviNixActivity.
 */
public class NewClipCallback implements AfterAdCallback {
    final ClipListFragment fragment;
    final String filePath;

    public NewClipCallback(ClipListFragment fragment, String filePath) {
        this.fragment = fragment;
        this.filePath = filePath;
    }

    @Override
    public void onComplete() {
    {
        ClipListModel model = new ClipListModel();
        String item = fragment.getString(R.string.new_clip_name_prefix);
        // The time has minute precision, so two clips created in the same minute share a base name
        // and the second one needs a suffix.
        String name = new SimpleDateFormat("yy-MM-dd-HH-mm").format(new Date(System.currentTimeMillis()));
        String fileName = item + name;
        int n = 1;

        // Example: if "base" and "base1" exist, the first pass finds "base" and tries "base1" (n
        // becomes 2), the second pass finds that too and tries "base2" (n becomes 3), and the
        // third pass finds no match and exits. A null list skips the check.
        while(true) {
            {
                boolean isExist = false;
                if(fragment.clips != null) {
                    int clipCounts = fragment.clips.size();

                    for(int i = 0; i < clipCounts; ++i) {
                        ClipListModel tmpModel = fragment.clips.get(i);
                        if(tmpModel.fileName.compareTo(fileName) == 0) {
                            isExist = true;
                            break;
                        }
                    }
                }

                if(!isExist) {
                    break;
                }

                // The number is appended with no separator, e.g. base + "2".
                fileName = item + name + String.format("%d", n);
                ++n;
            }
        }

        model.fileName = fileName;
        ProjectManager.getInstance().openProject(model);
        Intent intent = new Intent();
        intent.setClass(fragment.getContext(), BraviNixActivity.class);
        intent.putExtra("model", model);
        if(filePath != null) {
            intent.putExtra("filePath", filePath);
        }

        // Request code 1 marks a new clip; OpenClipCallback uses 2 for an existing one.
        fragment.startActivityForResult(intent, 1, null);
    }}
}
