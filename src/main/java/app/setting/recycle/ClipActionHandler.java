package app.setting.recycle;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bigkoo.alertview.OnItemClickListener;

import app.data.AudioListModel;

/**
 * Applies the chosen action-sheet entry to the clip at the captured position.
 */
public class ClipActionHandler implements OnItemClickListener
{
    public final ClipListFragment2 fragment;
    public final int position;

    public ClipActionHandler(ClipListFragment2 fragment, int position)
    {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onItemClick(Object view, int index)
    {
        // Entry 0 deletes the file and row permanently, then drops the entry by index, not by
        // object.
        if (index == 0)
        {
            ClipListFragment2 fragment = this.fragment;
            int position = this.position;
            fragment.deleteClip(fragment.clips.get(position));
            fragment.clips.remove(position);
            fragment.adapter.notifyDataSetChanged();
        }
        else if (index == 1)
        {
            ClipListFragment2 fragment = this.fragment;
            int position = this.position;
            AudioListModel clip = fragment.clips.get(position);
            clip.recycle = false;
            fragment.clipDao.updateAudio(clip);

            fragment.clips.remove(position);
            fragment.adapter.notifyDataSetChanged();
            Intent intent = new Intent("Notice_Insert_RecFile");
            LocalBroadcastManager.getInstance(fragment.getContext()).sendBroadcast(intent);
        }
        // Cleared for any entry, including cancel.
        this.fragment.actionSheet = null;
    }
}
