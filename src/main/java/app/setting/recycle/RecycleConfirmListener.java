/*
 * Empties the recycle bin after the user confirms. The radio button checked in the activity's mode
 * group picks which fragment is cleared: the audio fragment for button1 or the recording fragment
 * for button2, while any other selection does nothing. Each path deletes every listed item and
 * then refreshes that fragment's adapter.
 */
package app.setting.recycle;

import android.content.DialogInterface;

import app.data.ClipListModel;

import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.setting.recycle.RecycleActivity;

import java.sql.SQLException;

public class RecycleConfirmListener implements DialogInterface.OnClickListener
{
    public final RecycleActivity activity;

    public RecycleConfirmListener(RecycleActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (activity.modeGroup.getCheckedRadioButtonId() == R.id.button1)
        {
            RecycledAudioFragment fragment = activity.audioFragment;
            // The count is read once. deleteAudio does not shrink audioFiles, so indices stay valid
            // through the loop.
            int count = fragment.audioFiles.size();
            if (count > 0)
            {
                for (int i = 0; i < count; ++i)
                    fragment.deleteAudio(fragment.audioFiles.get(i));
                // Instead of being cleared, the list is reloaded from the DAO so it shows whatever
                // is still marked recycled; with an empty list this step is skipped.
                fragment.audioFiles = fragment.audioDao.getRecycled();
                fragment.adapter.notifyDataSetChanged();
            }
        }
        else if (activity.modeGroup.getCheckedRadioButtonId() == R.id.button2)
        {
            RecycleListFragment fragment = activity.recordingFragment;
            if (fragment.recordings != null)
            {
                for (ClipListModel clip : fragment.recordings)
                {
                    fragment.deleteRecording(clip);
                    try
                    {
                        fragment.clipDao.dao.delete(clip);
                    }
                    catch (SQLException e)
                    {
                        e.printStackTrace();
                    }
                }
                // Setting the list to null makes the adapter's getCount report 0, which empties
                // the view.
                fragment.recordings = null;
                fragment.adapter.notifyDataSetChanged();
            }
        }
    }
}
