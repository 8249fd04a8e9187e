/*
 * Applies the choice made in the action sheet for one recycled recording in RecycleListFragment:
 * index 0 deletes it for good and index 1 restores it. Any index clears the fragment's stored
 * sheet afterwards, and the position is the one tapped when the sheet opened.
 */
package app.setting.recycle;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bigkoo.alertview.OnItemClickListener;

import app.data.ClipListModel;

import java.sql.SQLException;

public class RecycleActionHandler implements OnItemClickListener
{
    public final RecycleListFragment fragment;
    public final int position;

    public RecycleActionHandler(RecycleListFragment fragment, int position)
    {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onItemClick(Object view, int index)
    {
        if (index == 0)
        {
            RecycleListFragment fragment = this.fragment;
            int position = this.position;
            ClipListModel recording = fragment.recordings.get(position);
            // Files go first, then the database row; if the row delete throws, the error is
            // printed and the item still leaves the list.
            fragment.deleteRecording(recording);
            try
            {
                fragment.clipDao.dao.delete(recording);
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
            fragment.recordings.remove(position);
            fragment.adapter.notifyDataSetChanged();
        }
        else if (index == 1)
        {
            RecycleListFragment fragment = this.fragment;
            int position = this.position;
            ClipListModel recording = fragment.recordings.get(position);
            recording.recycle = false;
            fragment.clipDao.saveClip(recording);
            fragment.recordings.remove(position);
            fragment.adapter.notifyDataSetChanged();
            // After the restored clip is saved without the recycle flag, this broadcast lets other
            // screens pick it up.
            Intent intent = new Intent("Notice_New_Clip");
            LocalBroadcastManager.getInstance(fragment.getContext()).sendBroadcast(intent);
        }
        this.fragment.actionSheet = null;
    }
}
