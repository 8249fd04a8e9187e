/*
 * A rename callback that only carries the fragment; RenameDismissListener reaches the fragment's
 * clip dao through it.
 */
package app.cliplist.callbacks;

import com.midatia.ezaudiocut_android.ui.cliplist.ClipListFragment;

public class RenameCallback implements RenameClipDialog.Callback {
    final ClipListFragment fragment;

    public RenameCallback(ClipListFragment fragment) {
        this.fragment = fragment;
    }
}
