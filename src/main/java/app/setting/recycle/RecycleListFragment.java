/*
 * Shows the recordings whose recycle flag is set and lets the user act on one at a time.
 * onCreateView loads those rows from the app's clip DAO, builds the list view and its adapter, and
 * on a tap opens an action sheet. That sheet's RecycleActionHandler deletes or restores the row
 * and changes recordings and the adapter directly. The recordings list is shared state: the
 * adapter reads it, the handlers and RecycleConfirmListener change it, and null means no rows.
 */
package app.setting.recycle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.audio.edit.FileUtils;
import app.audio.edit.PathManager;
import app.audio.edit.DateStyle;
import app.data.ClipListDao;
import app.data.ClipListModel;

import com.midatia.ezaudiocut_android.EZAudioCutAPP;
import com.midatia.ezaudiocut_android.R;

import androidx.fragment.app.Fragment;

import com.bigkoo.alertview.AlertView;

import g.e.b.a.g.a.AppHelpers;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;

public class RecycleListFragment extends Fragment
{
    public ListView listView;
    public RecycleAdapter adapter;
    public ClipListDao clipDao;
    public ArrayList<ClipListModel> recordings;
    /**
     * Holds the open action sheet; the action handler resets it to null after a choice.
     */
    public AlertView actionSheet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        clipDao = ((EZAudioCutAPP) EZAudioCutAPP.appContext).getClipListDao();

        ArrayList<ClipListModel> list;
        try
        {
            QueryBuilder<ClipListModel, Integer> builder = clipDao.dao.queryBuilder();
            // Passing false sorts by createDate descending, so the newest recording comes first.
            builder.orderBy("createDate", false);
            Where<ClipListModel, Integer> select = builder.where();
            select.eq("recycle", true);
            list = (ArrayList<ClipListModel>) select.query();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            // A failed query leaves recordings null, which the adapter shows as an empty list.
            list = null;
        }
        this.recordings = list;
        View rootView = inflater.inflate(R.layout.fragment_record_list, container, false);
        this.listView = rootView.findViewById(R.id.listView);
        this.adapter = new RecycleAdapter();
        this.listView.setAdapter(this.adapter);

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                RecycleListFragment fragment = RecycleListFragment.this;
                // The sheet offers one extra action beside its destructive and cancel entries, and
                // shows the file name as its message.
                String[] actions = new String[] { fragment.getString(R.string.clip_action_1) };
                String fileName = recordings.get(position).fileName;
                AlertView.Builder builder = new AlertView.Builder();
                builder.setContext(fragment.getContext());
                builder.setStyle(AlertView.Style.ActionSheet);
                builder.setTitle(fragment.getString(R.string.clip_alert_title));
                builder.setMessage(fileName);
                builder.setDestructive(fragment.getString(R.string.alert_cancel));
                builder.setCancelText(fragment.getString(R.string.clip_alert_info));
                builder.setOthers(actions);
                // The handler captures this position, which indexes recordings as the list stands
                // when the sheet opens.
                builder.setOnItemClickListener(new RecycleActionHandler(fragment, position));
                fragment.actionSheet = new AlertView(builder);
                fragment.actionSheet.show();
            }
        });


        return rootView;
    }

    /**
     * Removes only files. Callers delete the database row themselves through clipDao.dao.delete.
     */
    public void deleteRecording(ClipListModel recording)
    {
        String recordPath = PathManager.getInstance().getAudioDir();
        // For example, an audio directory of audio and a uuid of abc give audio/abc, which is then
        // removed recursively.
        String filePath = recordPath + "/" + recording.uuid;
        FileUtils.deleteRecursively(new File(filePath));
    }

    public class RecycleAdapter extends BaseAdapter
    {
        public View.OnClickListener clickListener;

        public int getCount()
        {
            // Null-safe because recordings is null after a failed query or after the bin is
            // emptied.
            return recordings != null ? recordings.size() : 0;
        }

        public Object getItem(int position)
        {
            return null;
        }

        public long getItemId(int position)
        {
            return 0L;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            RecycleViewHolder holder;
            View view;
            // Rows are recycled: a new row is inflated and its views are cached in a holder kept
            // as the view's tag, and a reused row gets its holder back from that tag.
            if (convertView == null)
            {
                view = getLayoutInflater().inflate(R.layout.cell_record_item, (ViewGroup) null);
                holder = new RecycleViewHolder();
                holder.titleView = view.findViewById(R.id.tv_clip_name);
                holder.durationView = view.findViewById(R.id.tv_clip_date);
                holder.sizeView = view.findViewById(R.id.tv_clip_size);
                holder.deleteButton = view.findViewById(R.id.btn_del);
                // The per-row delete button stays hidden on this screen; actions go through the
                // item tap instead.
                holder.deleteButton.setVisibility(View.GONE);
                view.setTag(holder);
            }
            else
            {
                view = convertView;
                holder = (RecycleViewHolder) convertView.getTag();
            }
            holder.deleteButton.setTag(position);
            ClipListModel recording = recordings.get(position);
            holder.titleView.setText(recording.fileName);
            // The second text view shows modifyDate formatted in Style1, and the third shows the
            // formatted duration.
            String date = AppHelpers.formatDate(recording.modifyDate, DateStyle.Style1);
            holder.durationView.setText(date);
            String size = AppHelpers.formatDuration(recording.duration);
            holder.sizeView.setText(size);

            if (this.clickListener == null)
            {
                this.clickListener = new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        int index = (int) v.getTag();
                    }
                };
            }

            return view;
        }

        /**
         * Caches the row's views so that getView does not search the layout on each reuse.
         */
        public class RecycleViewHolder
        {
            public TextView titleView;
            public TextView durationView;
            public TextView sizeView;
            public ImageButton deleteButton;
        }
    }
}
