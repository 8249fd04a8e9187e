/*
 * Handles the choice made in a clip's action sheet, for the clip at a fixed list position. Index 0
 * marks the clip as recycled, removes it from the fragment's list, saves it and refreshes the
 * adapter. Index 1 opens a rename dialog, sized to 90% of the screen width and filled from the
 * clip; the rename is saved when that dialog is dismissed. Every index, including unhandled ones,
 * clears the fragment's actionSheet reference.
 */
package app.cliplist.callbacks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.data.ClipListModel;

import com.bigkoo.alertview.OnItemClickListener;

import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.cliplist.ClipListFragment;

public class ClipItemActionListener implements OnItemClickListener {
    final ClipListFragment fragment;
    /**
     * An index into fragment.clips; it must still point at the same clip when the item is clicked.
     */
    final int position;

    public ClipItemActionListener(ClipListFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onItemClick(Object item, int index) {
        if(index == 0) {
            {
                ClipListModel clip = fragment.clips.get(position);
                clip.recycle = true;
                // The clip is read before removal, so the same object is saved with recycle set.
                // Removal shifts every later position down by one.
                fragment.clips.remove(position);
                fragment.clipDao.saveClip(clip);
                fragment.adapter.notifyDataSetChanged();
            }
        }

        else if(index == 1) {
            {
                ClipListModel clip = fragment.clips.get(position);
                Context context = fragment.getContext();
                RenameCallback listener = new RenameCallback(fragment);
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                RenameClipDialog dialog = new RenameClipDialog(context, R.style.AppDialog);
                dialog.addContentView(inflater.inflate(R.layout.dialog_rename_clip, null), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
                // 90% of the screen width, e.g. 1000 px → 900.
                p.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9F);
                dialog.getWindow().setAttributes(p);

                if (clip != null) {
                    dialog.clip = clip;
                }

                // RenameDismissListener casts this callback to RenameCallback to reach the
                // fragment's clip dao; without it, a rename changes the model but is not saved.
                dialog.callback = listener;
                dialog.show();
            }
        }

        fragment.actionSheet = null;
    }
}
