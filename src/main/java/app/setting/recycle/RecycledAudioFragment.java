/*
 * Shows the recycled clips from the audio database in a list, one row per AudioListModel. Tapping
 * a row opens an action sheet, and the choice is handled by a ClipActionHandler given the fragment
 * and the tapped position. The rows are read once at creation into audioFiles, which the adapter,
 * the tap handler and ClipActionHandler all index by position. deleteAudio removes a clip's
 * recorded file from the record directory, then its database row.
 */
package app.setting.recycle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import app.audio.edit.PathManager;
import app.audio.edit.DateStyle;
import app.data.AudioListDao;
import app.data.AudioListModel;

import com.midatia.ezaudiocut_android.EZAudioCutAPP;
import com.midatia.ezaudiocut_android.R;

import androidx.fragment.app.Fragment;

import com.bigkoo.alertview.AlertView;

import g.e.b.a.g.a.AppHelpers;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * List of recycled AudioListModel rows. Tapping a row opens an action sheet for that clip.
 */
public class RecycledAudioFragment extends Fragment
{
    public static final int DEFAULT_FLAG = 0;
    public ListView listView;
    public AudioListDao audioDao;
    public ClipAdapter adapter;
    /**
     * Null until the first tap; each tap replaces it with a new sheet.
     */
    public AlertView actionSheet;
    public ArrayList<AudioListModel> audioFiles;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View rootView = inflater.inflate(R.layout.fragment_clip_list, container, false);
        this.listView = rootView.findViewById(R.id.listView);
        // The DAO comes from the application object, so appContext must be an EZAudioCutAPP or
        // this cast throws.
        this.audioDao = ((EZAudioCutAPP) EZAudioCutAPP.appContext).getAudioListDao();
        // The list is loaded once here. Later changes must edit audioFiles and call
        // notifyDataSetChanged to show up.
        this.audioFiles = this.audioDao.getRecycled();
        // The adapter reads audioFiles through the outer fragment, so it is created after the list
        // is loaded.
        this.adapter = new ClipAdapter();
        this.listView.setAdapter(this.adapter);

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The outer fragment is captured once, both for the builder calls and for
                // ClipActionHandler.
                RecycledAudioFragment fragment = RecycledAudioFragment.this;
                String[] actions = new String[] { fragment.getString(R.string.clip_action_1) };
                // position indexes audioFiles directly, which holds because getCount equals
                // audioFiles.size().
                AudioListModel clip = audioFiles.get(position);
                // Display name with the extension lowercased, e.g. fileName "take1" and fileType
                // "MP3" give "take1.mp3".
                String fileName = clip.fileName + "." + clip.fileType.toLowerCase();

                // A new builder and sheet are built on every tap; nothing here reuses or closes an
                // earlier sheet.
                AlertView.Builder builder = new AlertView.Builder();
                builder.setContext(fragment.getContext());
                builder.setStyle(AlertView.Style.ActionSheet);
                builder.setTitle(fragment.getString(R.string.clip_alert_title));
                builder.setMessage(fileName);
                builder.setDestructive(fragment.getString(R.string.alert_cancel));
                builder.setCancelText(fragment.getString(R.string.clip_alert_info));
                builder.setOthers(actions);
                // The handler captures position at tap time, so audioFiles must not change before the
                // sheet is answered.
                builder.setOnItemClickListener(new ClipActionHandler(fragment, position));
                // Kept on the fragment so the handler can clear it once a choice is made.
                fragment.actionSheet = new AlertView(builder);
                fragment.actionSheet.show();
            }
        });

        return rootView;
    }

    /**
     * Removes the clip's file and its row. The result is always true, even when either step fails.
     */
    public boolean deleteAudio(AudioListModel clip)
    {
        // Only the disk and the database change here; audioFiles and the adapter are left as they
        // were.
        String recordPath = PathManager.getInstance().getRecordDir();
        // On disk the name is uuid plus fileType in its stored case, e.g. recordDir + "/abc.MP3",
        // unlike the display name.
        String filePath = recordPath + "/" + clip.uuid + "." + clip.fileType;
        File file = new File(filePath);
        // A missing file is not an error; the row is still deleted. The result of File.delete is
        // ignored.
        if (file.exists())
        {
            file.delete();
        }
        try
        {
            this.audioDao.dao.delete(clip);
        }
        catch (SQLException e)
        {
            // A failed row delete is only printed, and by then the file may already be gone while
            // the row stays.
            e.printStackTrace();
        }
        return true;
    }


    /**
     * Reads audioFiles through the outer fragment on every call, so after notifyDataSetChanged the
     * rows match the current list.
     */
    public class ClipAdapter extends BaseAdapter
    {
        public int getCount()
        {
            // Null-safe, so an unloaded list shows as empty.
            return RecycledAudioFragment.this.audioFiles != null ? RecycledAudioFragment.this.audioFiles.size() : 0;
        }

        /**
         * Callers read audioFiles directly, so getItem and getItemId are never relied on.
         */
        public Object getItem(int position)
        {
            return null;
        }

        public long getItemId(int position)
        {
            return 0L;
        }

        /**
         * Called only for positions below getCount, so audioFiles is non-null and the index is in
         * range.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view;
            ClipViewHolder holder;
            // Recycled row views keep their holder in the tag, so lookups happen only on first
            // inflation.
            if (convertView == null)
            {
                // Inflating with a null parent means the row root's layout params from the XML are
                // not applied.
                view = RecycledAudioFragment.this.getLayoutInflater().inflate(R.layout.cell_clip_item, (ViewGroup) null);
                holder = new ClipViewHolder();
                holder.nameView = view.findViewById(R.id.tv_clip_name);
                holder.durationView = view.findViewById(R.id.tv_clip_date);
                holder.extensionView = view.findViewById(R.id.tv_clip_extension);
                holder.infoView = view.findViewById(R.id.tv_clip_info);
                holder.sizeView = view.findViewById(R.id.tv_clip_size);
                holder.checkBox = view.findViewById(R.id.checkbox);
                view.setTag(holder);
            }
            else
            {
                view = convertView;
                holder = (ClipViewHolder) convertView.getTag();
            }
            AudioListModel clip = RecycledAudioFragment.this.audioFiles.get(position);
            holder.nameView.setText(clip.fileName);
            // The date goes into durationView (tv_clip_date) and the formatted duration into
            // sizeView (tv_clip_size).
            String date = AppHelpers.formatDate(clip.createDate, DateStyle.Style1);
            holder.durationView.setText(date);
            String size = AppHelpers.formatDuration(clip.duration);
            holder.sizeView.setText(size);
            // The extension is shown uppercased, e.g. fileType mp3 shows MP3; fileType must be
            // non-null, as the tap handler also assumes.
            String type = clip.fileType.toUpperCase();
            holder.extensionView.setText(type);
            holder.infoView.setText(clip.sourceType);


            // The checkbox mirrors the list's checked state but is hidden on every row.
            holder.checkBox.setChecked(RecycledAudioFragment.this.listView.isItemChecked(position));
            holder.checkBox.setVisibility(View.GONE);
            return view;
        }

        /**
         * Caches the row's views; one holder is created per inflated row and travels with it in
         * the view's tag.
         */
        public class ClipViewHolder
        {
            public TextView nameView;
            public TextView durationView;
            public TextView extensionView;
            public TextView infoView;
            public TextView sizeView;
            public CheckBox checkBox;
        }
    }
}
