/*
 * Lists audio records from the DAO in a ListView that uses modal multi-choice selection. Tapping a
 * row opens AudioPlayerDialog for that row. Checking rows starts an action mode that shows the
 * delete/share bar and hides the activity's bottom navigation. Delete flags the checked records as
 * recycled, saves them and drops them from the list. Share passes them to a share sheet.
 * audioFiles is shared by the adapter, the click handlers and the receivers: every ListView
 * position is an index into it, so changes must be followed by notifyDataSetChanged. A
 * "Notice_Insert_RecFile" local broadcast goes to a RecordInsertReceiver bound to this fragment;
 * it is registered in onCreateView and unregistered in onDestroy.
 */
package com.midatia.ezaudiocut_android.ui.audiolist;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.midatia.ezaudiocut_android.EZAudioCutAPP;
import com.midatia.ezaudiocut_android.MainActivity;
import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.setting.SettingActivity;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import g.e.b.a.g.a.AppHelpers;
import app.data.AudioListDao;
import app.data.AudioListModel;
import app.audio.dialog.AudioPlayerDialog;
import app.audio.dialog.RecordInsertReceiver;
import app.audio.dialog.ItemActionListener;
import app.audio.dialog.SettingsAfterAdCallback;
import app.audio.edit.PermissionHelper;
import app.audio.edit.ShareDialogHelper;
import app.audio.edit.DateStyle;
import app.ui.ad.AdManager;
import app.billing.AppSettings;

import java.util.ArrayList;

public class AudiolistFragment extends Fragment {

    public static final int REQUEST_CODE = 0;
    /**
     * Read directly by the adapter and by all click handlers, so it must always match what the
     * list shows.
     */
    public ArrayList<AudioListModel> audioFiles;
    public ListView listView;

    public AudiolistFragment.AudioListAdapter listAdapter;
    public AudiolistFragment.ChoiceModeCallback choiceModeCallback;
    public AudioListDao repository;
    public BroadcastReceiver insertReceiver;
    public LocalBroadcastManager broadcastManager;

    public AudioSeletedTool selectedTool;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without this, onCreateOptionsMenu would not be called and the settings and select items
        // would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.audiolist_option_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        repository = ((EZAudioCutAPP)EZAudioCutAPP.appContext).getAudioListDao();
        // Loaded once when the view is created. Later changes reach the screen only by editing
        // this list.
        audioFiles = repository.getActive();
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        View view = inflater.inflate(R.layout.audiolist_fragment, container, false);
        listView = view.findViewById(R.id.listview);
        selectedTool = view.findViewById(R.id.tool_box);
        // Hidden until onCreateActionMode shows it.
        selectedTool.setVisibility(View.GONE);

        selectedTool.toolOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Integer> checkedPositions = getCheckedPositions();
                if (checkedPositions == null) return;
                // Walks the checked positions from highest to lowest, because each removal shifts
                // later items down. For checked [1, 3], 3 is removed first and then 1. Going
                // upward would remove 1 and then hit the old item 4 at index 3.
                for (int i = checkedPositions.size() - 1; i >= 0; i--) {
                    int position = checkedPositions.get(i);
                    AudioListModel file = audioFiles.get(position);
                    // The record is kept but flagged and saved, and only the in-memory copy leaves
                    // the list.
                    file.recycle = true;
                    repository.updateAudio(file);
                    audioFiles.remove(position);
                }
                listView.clearChoices();
                // With choices cleared, unchecking position 0 reports a change while the checked
                // count is zero, and in modal choice mode that finishes the action mode.
                listView.setItemChecked(0, false);
                choiceModeCallback.updateTitle();
                listView.clearChoices();
                // Redraws rows so the removed items disappear and the checkboxes match the cleared
                // choices.
                listAdapter.notifyDataSetChanged();
            }
        });

        selectedTool.toolTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The storage permission request runs on every share tap, before the checked rows
                // are read.
                PermissionHelper.requestStorage(getActivity());
                ArrayList<Integer> checkedPositions = getCheckedPositions();
                if (checkedPositions == null) return;
                // Nothing is shared when no row is checked.
                if (checkedPositions.size() == 0) return;

                ArrayList<AudioListModel> shareFiles = new ArrayList<AudioListModel>();
                // Positions come in ascending order, so the shared files keep their list order.
                for (int i = 0; i < checkedPositions.size(); i++) {
                    int position = checkedPositions.get(i);
                    AudioListModel file = audioFiles.get(position);
                    shareFiles.add(file);
                }
                ShareDialogHelper.showShareSheet(getActivity(),shareFiles);
            }
        });

        listAdapter = new AudioListAdapter();
        listView.setAdapter(listAdapter);
        IntentFilter filter = new IntentFilter();
        filter.addAction("Notice_Insert_RecFile");
        // Unregistered in onDestroy. The receiver is given this fragment.
        insertReceiver = new RecordInsertReceiver(this);
        broadcastManager.registerReceiver(insertReceiver,filter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // The position indexes audioFiles directly, and the ItemActionListener gets the
                // same position so it can act on this row.
                AudioListModel currentFile = audioFiles.get(position);

                AudioPlayerDialog.Builder dialogBuilder =
                        new AudioPlayerDialog.Builder(getActivity());
                dialogBuilder.audioFile   = currentFile;
                dialogBuilder.listener    = new ItemActionListener(AudiolistFragment.this,position);
                dialogBuilder.create().show();
            }
        });
        choiceModeCallback = new ChoiceModeCallback();
        // In modal mode, checking a row starts an action mode whose callbacks are
        // choiceModeCallback.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(choiceModeCallback);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.settings) {
            if (AppSettings.getInstance().purchased == false) {
                 // For non-purchased users the interstitial comes first. When showAd
                 // returns false, settings open at once.
                 if (AdManager.getInterstitialController().showAd(getActivity(), new SettingsAfterAdCallback(this)) == false) { openSettings(); }
            } else { openSettings(); }
        } else if (item.getItemId() ==  R.id.select) {
            // Checking position 0 starts the action mode, and clearing choices right after leaves
            // it open with nothing selected.
            listView.setItemChecked(0, true);
            listView.clearChoices();
            choiceModeCallback.updateTitle();
        }
        // Returns false in every case, so the menu event keeps being dispatched after this
        // handler.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView.
        broadcastManager.unregisterReceiver(insertReceiver);
    }

    /**
     * Drives the contextual action bar. It sets the adapter's selection flag, swaps the bottom
     * navigation for the tool bar, keeps the "checked/total" title current and flips the
     * select-all label.
     */
    public class ChoiceModeCallback implements AbsListView.MultiChoiceModeListener {

        public View actionView;
        public TextView titleText;

        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The adapter shows row checkboxes only while this flag is true, and reads it on the
            // next getView.
            listAdapter.inSelectionMode = true;
            // Inflate the menu for the CAB
            getActivity().getMenuInflater()
                    .inflate(R.menu.audiolist_cab_menu, menu);
            // The custom title view is inflated once and reused for later action modes. titleText
            // is what updateTitle writes to.
            if (actionView == null) {
                actionView = LayoutInflater.from(getActivity()).inflate(R.layout.toolbar_custom_layout, null);
                titleText = actionView.findViewById(R.id.custom_title_view);
            }
            mode.setCustomView(actionView);
            ((MainActivity)getActivity()).setBottomNavHidden(true);
            selectedTool.setVisibility(View.VISIBLE);
            return true;
        }

        // called when the action mode is destroyed
        public void onDestroyActionMode(ActionMode mode) {
            listAdapter.inSelectionMode = false;
            // Drops the checks so the next action mode starts with none.
            listView.clearChoices();
            ((MainActivity)getActivity()).setBottomNavHidden(false);
            selectedTool.setVisibility(View.GONE);
        }

        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            updateTitle();
            // syncing up checkboxes state with selection state
            mode.invalidate();
            // Rebinds rows so each checkbox picks up the new check state from the ListView.
            listAdapter.notifyDataSetChanged();
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            if (actionView == null) {
                // A local view is set on the mode here, and the actionView field is left
                // unchanged.
                ViewGroup actionView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.toolbar_custom_layout, null);
                mode.setCustomView(actionView);
                titleText = actionView.findViewById(R.id.custom_title_view);
            }

            MenuItem item = menu.findItem(R.id.select_all);
            // mode.invalidate in onItemCheckedStateChanged reruns this. With 5 of 5 rows checked
            // the item reads "unselect all"; with 4 of 5 it reads "select all".
            if (listView.getCheckedItemCount() == listAdapter.getCount()) {
                item.setTitle(R.string.unselect_all);
            } else {
                item.setTitle(R.string.select_all);
            }
            return true;
        }

        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.select_all) {
                if (listView.getCheckedItemCount() == listAdapter.getCount()) {
                    // Same ending as delete: clearing and then unchecking position 0 with zero
                    // checked finishes the action mode.
                    listView.setItemChecked(0, false);
                    listView.clearChoices();
                    choiceModeCallback.updateTitle();
                } else {
                    // Each setItemChecked call fires onItemCheckedStateChanged, so the title and
                    // menu update once per row.
                    for (int i=0;i<listAdapter.getCount();i++) {
                        listView.setItemChecked(i,true);
                    }
                    choiceModeCallback.updateTitle();
                }
                listAdapter.notifyDataSetChanged();
            }
            return true;
        }

        /**
         * Builds the title from the selected-items string plus the counts. For example, 2 of 7
         * checked gives that string followed by "(2/7)". Both tools are enabled only when at least
         * one row is checked.
         */
        public void updateTitle() {
            String title = getString(R.string.select_items);
            title = title + "(" + Integer.toString(listView.getCheckedItemCount()) + "/"
                    + Integer.toString(audioFiles.size() ) + ")";
            titleText.setText(title);
            if (listView.getCheckedItemCount() > 0) {
                selectedTool.toolOne.setEnabled(true);
                selectedTool.toolTwo.setEnabled(true);
            } else {
                selectedTool.toolOne.setEnabled(false);
                selectedTool.toolTwo.setEnabled(false);
            }
        }
    }

    /**
     * Returns null when the list has no check states. The sparse array can hold false entries for
     * rows that were unchecked, so only true entries are kept. Its keys are ascending, which the
     * delete loop depends on.
     */
    public ArrayList<Integer> getCheckedPositions() {
        SparseBooleanArray selectedItems = listView.getCheckedItemPositions();
        if (selectedItems == null) return null;
        ArrayList<Integer> checkedPositions  = new ArrayList<Integer>();
        for (int i = 0; i < selectedItems.size(); i++) {
            final int position  = selectedItems.keyAt(i);
            if (selectedItems.get(position)) {
                checkedPositions.add(position);
            }
        }
        return checkedPositions;
    }

    /**
     * Starts SettingActivity with an explicit intent. It is called directly, or after the
     * interstitial through SettingsAfterAdCallback.
     */
    public final void openSettings() {
        Intent settings = new Intent();
        settings.setClass(getContext(), SettingActivity.class);
        startActivity(settings);
    }

    /**
     * getItem returns null and getItemId returns 0, so nothing can rely on them. Rows are bound
     * straight from audioFiles by position.
     */
    public class AudioListAdapter extends BaseAdapter {

        public boolean inSelectionMode  = false;

        @Override
        public int getCount() {
            return audioFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view; AudioListItem row;
            // Reuses a recycled row when one is given. The cast holds because this adapter only
            // ever creates AudioListItem rows.
            if (convertView == null) {
                row = new AudioListItem(getContext());
                view = row;
            } else {
                view = convertView;
                row = (AudioListItem) convertView;
            }
            AudioListModel currentFile = audioFiles.get(position);
            row.titleView.setText(currentFile.fileName);
            String date = AppHelpers.formatDate(currentFile.createDate, DateStyle.Style1);
            row.dateView.setText(date);

            String duration = AppHelpers.formatDuration(currentFile.duration);
            row.durationView.setText(duration);
            String format = currentFile.fileType.toUpperCase();
            row.formatView.setText(format);
            row.sourceView.setText(currentFile.sourceType);
            // The checkbox mirrors the ListView's check state at bind time, which is why check
            // changes are followed by notifyDataSetChanged.
            row.checkBox.setChecked(listView.isItemChecked(position));
            row.checkBox.setVisibility(inSelectionMode ? View.VISIBLE : View.GONE);
            // The selection card is shown only for records flagged newItem.
            row.selectionCard.setVisibility(currentFile.newItem ? View.VISIBLE:View.GONE);
            return view;
        }
    }
}
