/*
 * Receives audio that other apps share or open with this app. Each item is copied into the
 * recording directory, and the copy is kept only if it decodes as audio and is added to the audio
 * library. handleIntent dispatches by action to importUri, either directly or through
 * handleMultipleUris. A successful import sends a local broadcast, shows a toast and reloads the
 * active-items list drawn by ImportAdapter. Tapping a row opens an AudioPlayerDialog for that
 * item, and dialogShowing blocks further taps while it is set. Both the launch intent and intents
 * from onNewIntent go through handleIntent, which skips the Intent object it handled last.
 */
package com.midatia.ezaudiocut_android.ui.shareprovider;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.documentfile.provider.DocumentFile;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.midatia.ezaudiocut_android.EZAudioCutAPP;
import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.audiolist.AudioListItem;
import com.midatia.ezaudiocut_android.ui.common.BaseActicity;

import app.data.AudioListDao;
import app.data.AudioListModel;
import app.audio.dialog.AudioPlayerDialog;
import app.share.listeners.AudioImportListener;
import app.audio.edit.FileUtils;
import app.audio.edit.PathManager;
import app.audio.edit.DateStyle;
import app.audio.playback.AudioFile;

import g.e.b.a.g.a.AppHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

public class AudioImportActivity extends BaseActicity {

    public ListView listView;
    public ImageButton backButton;
    public TextView titleView;
    public ImportAdapter importAdapter;

    /**
     * App-wide DAO taken from the application object; reloadModels reads the active list through
     * it.
     */
    public AudioListDao audioLibrary;
    /**
     * Rows backing ImportAdapter; list positions index directly into this list.
     */
    public ArrayList<AudioListModel> audioItems;
    /**
     * Set when a row opens the player dialog. While it is true, further row taps are ignored and
     * onDestroy dismisses the dialog.
     */
    public boolean dialogShowing=false;
    public AudioPlayerDialog detailDialog;
    public Handler handler = null;
    /**
     * Holds the Intent object handled most recently, compared by reference in handleIntent.
     */
    public Intent lastIntent;

    /**
     * Returns true only when the content was copied, decoded as valid audio with at least 11025
     * frames, and inserted into the library. Once the copy exists, any of these failing deletes
     * it. A URI that cannot be opened returns false and nothing is written.
     */
    public final boolean importUri(Uri  uri){

        if(uri==null)
            return false;

        ParcelFileDescriptor descriptor;
        try {
            descriptor = getContentResolver().openFileDescriptor(uri, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        String fileNameWithoutExt="";
        String fileExtension="";
        String contentFileName="";

        String uriPath = uri.getPath();

        // The name comes from the document provider's display name, which may include an
        // extension.
        contentFileName = DocumentFile.fromSingleUri(this, uri).getName();

        // The name source is picked in order: the display name, then the last segment of the URI
        // path, then a random UUID with ".unk".
        if(contentFileName != null && contentFileName.length() > 0){
            int index = contentFileName.lastIndexOf(".");
            fileExtension = PathManager.getInstance().getExtension(contentFileName);
            // Only a dot after the first character splits the name. "song.mp3" gives "song", while
            // ".hidden" keeps the whole name.
            if(index > 0)
                fileNameWithoutExt = contentFileName.substring(0, index);
            else
                fileNameWithoutExt = contentFileName;
        }
        else if(uriPath != null){
            fileExtension = PathManager.getInstance().getExtension(uriPath);
            // This branch keeps the whole last segment, so "/x/y/clip.wav" gives "clip.wav".
            fileNameWithoutExt = uriPath.substring(uriPath.lastIndexOf("/") + 1);
        }
        else{
            fileExtension = ".unk";
            fileNameWithoutExt = UUID.randomUUID().toString();
        }

        FileDescriptor fd = descriptor.getFileDescriptor();
        FileInputStream fileStream = new FileInputStream(fd);

        // The stored file is named by a fresh UUID unrelated to the display name, so two imports
        // with the same name never overwrite each other on disk.
        String uuid = UUID.randomUUID().toString();
        String filePath = PathManager.getInstance().getRecordDir() + "/" + uuid + fileExtension;
        FileUtils.saveStreamToFile(fileStream, filePath);
        try {
            descriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The existence of the target file is what decides whether the copy succeeded before
        // validation continues.
        if(new File(filePath).exists()){
            // Strips everything up to the last dot when a character follows it: ".mp3" becomes
            // "mp3". A value without a dot, or ending in a dot, is used unchanged.
            int index = fileExtension.lastIndexOf(".");
            String extension=fileExtension;
            if(index >= 0 && index < (fileExtension.length() - 1)) {
                extension = fileExtension.substring(index + 1);

                if(extension.length() <= 0)
                    extension = "unk";
            }

            boolean imported = false;
            AudioFile audioFile = new AudioFile(filePath);
            if(audioFile.isValid()){
                long duration = audioFile.getFrameCount();
                if(duration >= 11025L){
                    // A separate DAO bound to this activity does the insert; the audioLibrary
                    // field is left untouched.
                    AudioListDao audioLibrary = new AudioListDao(this);
                    AudioListModel audioItem = new AudioListModel();
                    long fileSize = FileUtils.getFileLength(filePath);

                    audioItem.uuid = uuid;
                    audioItem.fileName = fileNameWithoutExt;
                    // The stored duration comes from the format's "durationUs" converted to ms,
                    // not from getFrameCount. For example, 12500000 us becomes 12500. Without a
                    // format it is 0.
                    audioItem.duration = (audioFile.format != null ? audioFile.format.getLong("durationUs") : 0L) / 1000L;
                    audioItem.fileSize = fileSize;
                    audioItem.fileType = extension;
                    // "IMPT" marks the row's source; the list adapters show it in the source
                    // column.
                    audioItem.sourceType = "IMPT";

                    if(audioLibrary.insertAudio(audioItem))
                        imported = true;
                }
            }

            if(imported)
                return true;
            else
            {
                // Removes the copied file so rejected or unrecorded imports leave nothing in the
                // recording directory.
                File file= new File(filePath);
                file.delete();
                return false;
            }
        }

        return false;
    }

    /**
     * Imports every URI in the EXTRA_STREAM list and skips failures without a message. The
     * broadcast, toast and reload happen once, and only if at least one import succeeded. A
     * missing list does nothing.
     */
    public void handleMultipleUris(Intent intent){
        ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if(uris==null)
            return;

        Log.d("Audio Paths", uris.toString());

        boolean hasImported = false;
        for(Uri uri: uris){
            if(importUri(uri))
                hasImported = true;
        }

        if(hasImported){
            notifyImported();
            reloadModels();
        }
    }

    /**
     * SEND needs a MIME type, reads one EXTRA_STREAM URI and shows a toast on failure.
     * SEND_MULTIPLE and VIEW_LOCUS read a URI list, while VIEW uses the intent data and fails
     * silently. The duplicate check compares references, so an equal but distinct Intent is
     * processed again.
     */
    public void handleIntent(Intent intent) {
        //If intent had been handle, do nothing
        if(lastIntent != null && lastIntent == intent)
            return;

        //Record last intent
        lastIntent = intent;

        String action = intent.getAction();
        String type = intent.getType();

        if ("android.intent.action.SEND".equals(action) && type != null) {

            Uri streamUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

            if(streamUri != null){
                Log.d("Audio Path", streamUri.getPath());
                if(importUri(streamUri)){
                    notifyImported();
                    reloadModels();
                }
                else
                    Toast.makeText(this, R.string.alert_invalid_file, Toast.LENGTH_SHORT).show();
            }
        }else if(Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null){
            handleMultipleUris(intent);
        }else if("android.intent.action.VIEW".equals(action)){
            Uri uri = intent.getData();

            if(uri != null){
                Log.d("Audio Path", uri.getPath());

                if(importUri(uri)){
                    notifyImported();
                    reloadModels();
                }
            }
        }
        else if("android.intent.action.VIEW_LOCUS".equals(action)){
            handleMultipleUris(intent);
        }
    }
    
    /**
     * Sends the broadcast through LocalBroadcastManager, so only receivers in this process that
     * are registered for this action see it.
     */
    public final void notifyImported(){
        Intent intent = new Intent("Notice_Insert_RecFile");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        Toast.makeText(this, R.string.msg_import_complete, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The custom bar view is installed before setContentView, and its back button and title
        // are looked up from that bar.
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.detail_action_bar);
        }
        View view = actionBar.getCustomView();
        backButton = view.findViewById(R.id.backButton);
        titleView = view.findViewById(R.id.titleText);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        titleView.setText(R.string.title_import_audio);

        // The list is loaded before the adapter is attached, so getCount has rows to count from
        // the start.
        audioLibrary = ((EZAudioCutAPP) EZAudioCutAPP.appContext).getAudioListDao();
        audioItems = audioLibrary.getActive();

        setContentView(R.layout.activity_audio_import);
        listView = this.findViewById(R.id.listView);

        importAdapter = new ImportAdapter();
        listView.setAdapter(importAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){ //響應listView的點擊事件
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                if(dialogShowing)
                    return;

                dialogShowing = true;
                AudioListModel audioItem = audioItems.get(position);

                int orientation = getResources().getConfiguration().orientation;
                // Portrait orientation selects the dialog's full layout; landscape uses the other
                // layout.
                boolean portrait = (orientation == Configuration.ORIENTATION_PORTRAIT);

                AudioPlayerDialog.Builder dialogBuilder = new AudioPlayerDialog.Builder(AudioImportActivity.this);
                dialogBuilder.audioFile = audioItem;
                dialogBuilder.showControls = true;
                dialogBuilder.fullLayout = portrait;
                // The listener receives this activity and the tapped row's position.
                dialogBuilder.listener = new AudioImportListener(AudioImportActivity.this, position);
                AudioPlayerDialog dialog = dialogBuilder.create();

                dialog.show();
                detailDialog = dialog;
            }

        });

        // The launching intent is handled here, once: an activity recreated from saved state (e.g.
        // after a rotation) has already imported it. Intents delivered to a reused instance arrive
        // through onNewIntent.
        if (savedInstanceState == null)
            handleIntent(getIntent());
    }
    
    /**
     * Dismisses an open player dialog so it does not outlive the activity's window.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();

        if(dialogShowing){
            if(detailDialog != null){
                detailDialog.dismiss();
                detailDialog = null;
            }

        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);

    }

    /**
     * Replaces the list with a fresh query and redraws. Row positions then refer to the new list,
     * which is the same list the tap handler reads.
     */
    public void reloadModels(){
        audioItems = audioLibrary.getActive();
        importAdapter.notifyDataSetChanged();
    }

    /**
     * Reads audioItems directly, so reloadModels only needs notifyDataSetChanged. getItem and
     * getItemId return placeholders because the tap handler looks rows up by position.
     */
    public class ImportAdapter extends BaseAdapter {

        public int getCount() {
            return audioItems.size();
        }

        public Object getItem(int i) {
            return null;
        }

        public long getItemId(int i) {
            return 0;
        }

        /**
         * Reuses the recycled AudioListItem when one is passed in; otherwise a new row view is
         * built.
         */
        public View getView(int position, View view, ViewGroup viewGroup) {
            AudioListItem itemView;
            if (view == null) {
                itemView = new AudioListItem(AudioImportActivity.this);
                view = itemView;
            }
            else
                itemView = (AudioListItem)view;

            AudioListModel audioItem = audioItems.get(position);
            itemView.titleView.setText(audioItem.fileName);

            String dateString = AppHelpers.formatDate(audioItem.createDate, DateStyle.Style1);

            itemView.dateView.setText(dateString);

            String durationText = AppHelpers.formatDuration(audioItem.duration);

            itemView.durationView.setText(durationText);
            String fileTypeString = audioItem.fileType.toUpperCase();
            itemView.formatView.setText(fileTypeString);
            itemView.sourceView.setText(audioItem.sourceType);

            // The checkbox mirrors the ListView's checked state but is always hidden on this
            // screen.
            itemView.checkBox.setChecked(listView.isItemChecked(position));
            itemView.checkBox.setVisibility(View.GONE);

            //Show/hide new item tag
            int visibility = audioItem.newItem? View.VISIBLE : View.GONE;
            itemView.selectionCard.setVisibility(visibility);

            return view;
        }
    }
}
