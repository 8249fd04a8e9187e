/*
 * Applies the choice made in the action sheet for one recycled audio item. The handler is bound to
 * a fragment and to the tapped list position, and a click either deletes or restores that item and
 * then refreshes the list.
 */
package app.setting.recycle;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bigkoo.alertview.OnItemClickListener;

import app.data.AudioListModel;

public class ClipActionHandler implements OnItemClickListener
{
    public final RecycledAudioFragment fragment;
    public final int position;

    public ClipActionHandler(RecycledAudioFragment fragment, int position)
    {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onItemClick(Object view, int index)
    {
        if (index == 0)
        {
            RecycledAudioFragment fragment = this.fragment;
            int position = this.position;
            // The item is read before it is removed, because removal shifts later entries down by
            // one.
            fragment.deleteAudio(fragment.audioFiles.get(position));
            fragment.audioFiles.remove(position);
            fragment.adapter.notifyDataSetChanged();
        }
        else if (index == 1)
        {
            RecycledAudioFragment fragment = this.fragment;
            int position = this.position;
            AudioListModel clip = fragment.audioFiles.get(position);
            // Restoring clears the recycle flag and persists it, then a local broadcast tells
            // other screens that a file came back.
            clip.recycle = false;
            fragment.audioDao.updateAudio(clip);

            fragment.audioFiles.remove(position);
            fragment.adapter.notifyDataSetChanged();
            Intent intent = new Intent("Notice_Insert_RecFile");
            LocalBroadcastManager.getInstance(fragment.getContext()).sendBroadcast(intent);
        }
        // The sheet reference is cleared for every index, including ones that take no action.
        this.fragment.actionSheet = null;
    }
}
