/*
 * Lists the active clips from the clip DAO and saves a clip back to the database when an editing
 * screen returns. The clips list is loaded once in onCreateView and drawn by ClipListAdapter;
 * refreshClips reloads it and redraws. Menu items and row taps go through ClickDebouncer (except
 * Settings) and then AppHelpers.showInterstitialThen with a callback object that does the actual
 * work. A local broadcast receiver for three notice actions is registered with the one-time view
 * inflation and unregistered in onDestroy. The per-row action sheet is kept in actionSheet so a
 * back press can close it.
 */
package com.midatia.ezaudiocut_android.ui.cliplist;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bigkoo.alertview.AlertView;

import com.midatia.core.RMPrj;
import com.midatia.ezaudiocut_android.EZAudioCutAPP;
import com.midatia.ezaudiocut_android.R;

import app.data.ClipListDao;
import app.data.ClipListModel;
import app.audio.editor.record.ProjectManager;
import app.cliplist.callbacks.ClipItemActionListener;
import app.cliplist.callbacks.ClipNoticeReceiver;
import app.cliplist.callbacks.NewClipCallback;
import app.cliplist.callbacks.OpenClipCallback;
import app.cliplist.callbacks.OpenSettingsCallback;
import app.dialog.BackHandlingFragment;
import app.audio.edit.ClickDebouncer;
import app.audio.edit.DateStyle;
import g.e.b.a.g.a.AppHelpers;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

public class ClipListFragment extends BackHandlingFragment {
    public ClipListAdapter adapter;
    public static final int DEFAULT_VALUE = 0;
    public View rootView;
    public LocalBroadcastManager broadcastManager;
    public BroadcastReceiver noticeReceiver;
    public ListView listView;


    public ClipListDao clipDao;             // 延迟获取
    /**
     * On first call the DAO is taken from the application object, cast to EZAudioCutAPP, and
     * cached; later calls return the cached instance.
     */
    public final ClipListDao getClipDao() {
        if(clipDao == null) {
            clipDao = ((EZAudioCutAPP) EZAudioCutAPP.appContext).getClipListDao();
        }
        return clipDao;
    }
    /**
     * Filled in onCreateView only while null and replaced by refreshClips. The adapter indexes
     * this list directly by row position, so it must be set before the list is drawn.
     */
    public ArrayList<ClipListModel> clips;  // 剪辑列表数据

    /**
     * Set when a row's more button shows the sheet; consumeBackPress dismisses it and sets it back
     * to null.
     */
    public AlertView actionSheet;                    // more按钮弹出菜单


    // 返回后保存工程中的剪辑并关闭工程
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean saved = true;
        // Only request codes 1 and 2 are handled, and only while a project is open. Saving happens
        // only when the project is modified, but the project is closed below in every handled
        // case.
        if ((requestCode == 1 || requestCode == 2) && ProjectManager.getInstance().isProjectOpen()) {
            if (ProjectManager.getInstance().isModified()) {
                // The clip takes the project's current length before it is written, so the list
                // shows the edited duration.
                long duration = ProjectManager.getInstance().getDurationMs();
                ClipListModel clip = ProjectManager.getInstance().clip;
                clip.duration = duration;
                // A new clip goes through dao.create first. If that throws SQLException, saved becomes
                // false and both update and refresh are skipped. newItem is cleared before the call,
                // so it stays false even when the call fails.
                if (clip.newItem) {
                    clip.newItem = false;
                    clip.modifyDate = new Date();
                    ClipListDao clipListDao = getClipDao();
                    try {
                        clipListDao.dao.create(clip);
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                        saved = false;
                    }
                    if (saved) {
                        getClipDao().saveClip(clip);
                        refreshClips();
                    }
                } else {
                    // An existing clip skips create: saved is still true here, so saveClip and
                    // refreshClips always run.
                    clip.modifyDate = new Date();
                    getClipDao().saveClip(clip);
                    refreshClips();
                }
            }
            // Cleanup clears the manager's clip, project and filter. The native project is closed
            // only when its handle is non-zero, and the handle is zeroed so it is not closed
            // twice.
            ProjectManager manager = ProjectManager.getInstance();
            manager.clip = null;
            RMPrj project = manager.project;
            if (project != null) {
                long handle = project.handle;
                if (handle != 0L) {
                    project.ClosePrj(handle);
                    project.handle = 0L;
                }
                manager.project = null;
            }
            if (manager.filter != null) {
                manager.filter = null;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment gets no onCreateOptionsMenu or onOptionsItemSelected calls.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.cliplist_menu,menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every branch returns false, even for items handled here.
        switch (item.getItemId()) {
            case R.id.menu_new_clip: {
                // A tap that comes too soon after the previous one is dropped; break leaves the
                // switch without opening anything.
                if(ClickDebouncer.isFastClick()) {
                    break;
                }
                AppHelpers.showInterstitialThen(getActivity(),new NewClipCallback(this, null));

            }
            break;
            case R.id.select: {

            }
            break;
            case R.id.settings: {
                AppHelpers.showInterstitialThen(getActivity(),new OpenSettingsCallback(this));
            }
            break;
        }
        return false;

    }

    @Override
    public View onCreateView(LayoutInflater
            inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept across view recreation, so a recreated view shows the list as it was until
        // refreshClips runs.
        if(clips == null) {

             clips = getClipDao().getActive();
        }

        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        // The view tree, adapter, receiver and click listener are set up only once per fragment
        // instance; later calls return the same rootView.
        if(rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_clip_list, container, false);

            listView = rootView.findViewById(R.id.listView);

            adapter = new ClipListAdapter();
            listView.setAdapter(adapter);


            IntentFilter filter = new IntentFilter();

            // ClipNoticeReceiver gets these three actions, sent through LocalBroadcastManager
            // within this app.
            filter.addAction("Notice_New_Clip");
            filter.addAction("Notice_Rapid_Edit_Audio_Step1");
            filter.addAction("Notice_Clip_Save_change");

            noticeReceiver = new ClipNoticeReceiver(this);


            broadcastManager.registerReceiver(noticeReceiver,filter);



            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    if(ClickDebouncer.isFastClick()) {
                        return;
                    }
                    // The tapped position is handed on as the index into clips.
                    AppHelpers.showInterstitialThen(getActivity(),new OpenClipCallback(ClipListFragment.this,position));
                }
            });
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration done in the one-time setup in onCreateView.
        broadcastManager.unregisterReceiver(noticeReceiver);
    }


    @Override
    public boolean consumeBackPress()
    {
        // Returning true tells the base class the back press was used to close the sheet; false
        // lets normal back handling go on.
        if(actionSheet != null) {
            actionSheet.dismiss();
            actionSheet = null;
            return true;
        }
        return false;
    }

    // 基本的列表值
    public class ClipListAdapter extends BaseAdapter {
        /**
         * One listener shared by all rows, created on the first getView; it reads the row from the
         * button's tag at click time instead of capturing a position.
         */
        public View.OnClickListener moreClickListener;

        @Override
        public int getCount() {
            // The row count follows clips, so the list must be replaced and notifyDataSetChanged
            // called for changes to show.
            return clips.size();
        }

        @Override
        public Object getItem(int i) {
            // Rows are read from clips by position in this fragment, not through getItem or
            // getItemId.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row view is inflated only when no recycled view is offered; its child views
            // are cached in a ViewHolder stored as the view's tag.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.cell_clip_list_item, null);
                holder = new ViewHolder();
                holder.titleView = convertView.findViewById(R.id.clip_item_title);
                holder.dateView = convertView.findViewById(R.id.clip_item_date);
                holder.durationView = convertView.findViewById(R.id.clip_item_duration);
                holder.moreButton = convertView.findViewById(R.id.clip_item_more);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Set on every bind because a recycled row can now show a different position.
            holder.moreButton.setTag(position);

            ClipListModel model = clips.get(position);

            holder.titleView.setText(model.fileName);

            // The modify date set on save is shown here, formatted with DateStyle.Style1.
            String dateText = AppHelpers.formatDate(model.modifyDate,DateStyle.Style1);
            holder.dateView.setText(dateText);

            holder.durationView.setText(AppHelpers.formatDuration(model.duration));

            if(moreClickListener == null) {
                moreClickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The Integer stored by getView is unboxed to find the clip.
                        int position = (int) view.getTag();

                        ClipListFragment fragment = ClipListFragment.this;

                        // The sheet shows the clip name as message, Rename as the one other item
                        // and Delete as the destructive button; ClipItemActionListener gets the
                        // row position to act on.
                        String[] items = {fragment.getString(R.string.clip_sheet_rename)};
                        String name = clips.get(position).fileName;
                        String title = fragment.getString(R.string.clip_sheet_title);
                       String confirmText = fragment.getString(R.string.clip_sheet_delete);
                        String cancelText = fragment.getString(R.string.clip_sheet_cancel);
                        AlertView.Builder sheetConfig  = new AlertView.Builder();
                        sheetConfig.setContext(getContext());
                        sheetConfig.setStyle(AlertView.Style.ActionSheet);
                        sheetConfig.setTitle(title);
                        sheetConfig.setMessage(name);
                        sheetConfig.setDestructive(new String[] {confirmText});
                        sheetConfig.setCancelText(cancelText);
                        sheetConfig.setOthers(items);
                        sheetConfig.setOnItemClickListener(new ClipItemActionListener(fragment,position));

                        // 弹出菜单
                        actionSheet = new AlertView(sheetConfig);
                        actionSheet.show();
                    }
                };
            }

            holder.moreButton.setOnClickListener(moreClickListener);

            return convertView;
        }

        public class ViewHolder {
            public TextView titleView;
            public TextView dateView;
            public TextView durationView;
            public ImageButton moreButton;
        }
    };



    // 重新读取剪辑列表并刷新
    public void refreshClips() {
        // This reads the clipDao field directly. That field is set once onCreateView has called getClipDao.
        clips = clipDao.getActive();
        // The adapter reads the clips field, which was just replaced, so this redraw shows the new
        // list.
        adapter.notifyDataSetChanged();
    }

}
