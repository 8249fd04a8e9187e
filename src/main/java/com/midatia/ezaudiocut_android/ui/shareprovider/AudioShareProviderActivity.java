/*
 * Lets another app pick an audio file from the library. The activity starts with a cancelled
 * result and a prepared result intent, then shows the library's active items in a grid. The grid
 * uses two columns when the screen is wider than it is tall and one column otherwise.
 * GridSpacingDecoration and each card's corner radius follow that column choice. Row taps go to
 * ShareFileClickListener and share-button taps to ShowMenuClickListener, each given the adapter
 * and the row position.
 */
package com.midatia.ezaudiocut_android.ui.shareprovider;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.midatia.ezaudiocut_android.EZAudioCutAPP;
import com.midatia.ezaudiocut_android.R;

import app.data.AudioListDao;
import app.data.AudioListModel;
import app.audio.dialog.AudioPlayerDialog;
import app.share.listeners.ShareFileClickListener;
import app.share.listeners.ShowMenuClickListener;
import app.audio.edit.DateStyle;

import g.e.b.a.g.a.AppHelpers;

import java.util.ArrayList;

public class AudioShareProviderActivity extends AppCompatActivity {
    /**
     * Set as the result at creation, so a caller gets RESULT_CANCELED unless setResult is called
     * again.
     */
    public static final int defaultResult = Activity.RESULT_CANCELED;

    /**
     * Created in onCreate with the ACTION_RETURN_FILE action.
     */
    public Intent resultIntent;

    public RecyclerView recyclerView;
    public ImageButton backButton;
    public TextView titleView;

    /**
     * This initializer runs when the activity object is constructed, before onCreate, and reaches
     * the DAO through the application's static context. onCreate queries again if it got null.
     */
    public ArrayList<AudioListModel> audioItems = getAudioLibrary().getActive();
    /**
     * Fixed once in onCreate; GridSpacingDecoration and AudioAdapter read it for layout decisions.
     */
    public int columnCount;

    public boolean dialogShowing = false;
    public AudioPlayerDialog previewDialog;
    public AudioAdapter adapter;


    /**
     * Returns the DAO owned by the application object rather than creating one for this activity.
     */
    public final AudioListDao getAudioLibrary(){
        return ((EZAudioCutAPP) EZAudioCutAPP.appContext).getAudioListDao();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setResult(defaultResult, null);

        resultIntent = new Intent("com.example.audioeditor.ACTION_RETURN_FILE");

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Display size in pixels at creation time; it decides the column count and spacing below.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        ActionBar actionBar = getSupportActionBar();

        if(actionBar != null){
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.detail_action_bar);
        }

        View barView = actionBar.getCustomView();

        backButton = barView.findViewById(R.id.backButton);
        titleView = barView.findViewById(R.id.titleText);

        titleView.setText(R.string.share_content);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        if(audioItems == null){
            audioItems = getAudioLibrary().getActive();
        }

        setContentView(R.layout.activity_audio_shareprovider);

        recyclerView = findViewById(R.id.recyclerView);

        int screenWidth = size.x;
        int screenHeight = size.y;

        // Landscape gives 2 columns and portrait or square gives 1; for example, 2000x1000 yields
        // 2.
        columnCount = screenWidth > screenHeight ? 2 : 1;
        int margin = AppHelpers.dpToPx(this, 8.0F);
        // Width left over after splitting the screen into equal columns, shared out per column
        int spacingDecoration = screenWidth - ((screenWidth - (margin * (columnCount + 1))) / columnCount * columnCount);
        // Example: width 2001, 2 columns and a 24 px margin give 2001 - 72 = 1929. Integer
        // division by 2 gives 964, times 2 is 1928, which leaves 73 px. Dividing by 2 gives a
        // spacing of 36 px.
        int spacing = spacingDecoration/ columnCount;

        RecyclerView.ItemDecoration decoration = new AudioShareProviderActivity.GridSpacingDecoration(spacing);
        recyclerView.addItemDecoration(decoration);

        adapter = new AudioShareProviderActivity.AudioAdapter();
        recyclerView.setAdapter(adapter);
        // A vertical grid with columnCount spans; items fill rows left to right.
        GridLayoutManager layoutManager = new GridLayoutManager(this, columnCount, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

    }

    /**
     * Dismisses an open preview dialog so it does not outlive the activity's window.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();

        if(dialogShowing){
            if(previewDialog != null){
                previewDialog.dismiss();
                previewDialog = null;
            }

        }
    }

    /**
     * Looks up each row's subviews once when the row is inflated, so binding only sets values.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder{
        public TextView titleView;
        public TextView sourceView;
        public TextView durationView;
        public TextView dateView;
        public TextView extensionView;
        public CheckBox selectCheckBox;
        public CardView badgeCard;
        public CardView cardView;
        public ImageButton shareButton;

        public ItemViewHolder(View view){
            super(view);

            titleView = view.findViewById(R.id.textTitle);
            dateView = view.findViewById(R.id.textSize);
            extensionView = view.findViewById(R.id.textExtension);
            sourceView = view.findViewById(R.id.textSource);
            durationView = view.findViewById(R.id.textDuration);
            selectCheckBox = view.findViewById(R.id.checkBox);
            badgeCard = view.findViewById(R.id.badge);
            cardView = view.findViewById(R.id.card);
            shareButton = view.findViewById(R.id.shareBtn);


        }
    }

    /**
     * With one column, every row gets only a 1 px bottom gap as a divider. With more columns,
     * every item gets left and bottom spacing, the last column also gets right spacing, and the
     * first row also gets top spacing.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration{

        public int spacing;

        public GridSpacingDecoration(int spacing){
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
            if(AudioShareProviderActivity.this.columnCount == 1){
                rect.bottom = 1;
                return;
            }

            rect.bottom = spacing;
            rect.left = spacing;

            RecyclerView.ViewHolder vh = parent.getChildViewHolder(view);

            // Without a holder the position is -1. In Java, -1 % 2 is -1, so no right inset is
            // added.
            int position = vh != null ? vh.getAdapterPosition() : -1;
            // With 2 columns, positions 1, 3, 5 and so on are in the right-hand column and get
            // right spacing.
            if (position % AudioShareProviderActivity.this.columnCount == AudioShareProviderActivity.this.columnCount -1) {
                rect.right = spacing;
            }

            int childPosition = parent.getChildAdapterPosition(view);
            // Only positions below columnCount, the first row, get top spacing.
            if (childPosition < AudioShareProviderActivity.this.columnCount) {
                rect.top = spacing;
            }
        }
    }


    public class AudioAdapter extends RecyclerView.Adapter<AudioShareProviderActivity.ItemViewHolder>{
        public final AudioShareProviderActivity activity = AudioShareProviderActivity.this;


        @Override
        public int getItemCount(){
            // A null list is treated as empty, so the grid shows no rows.
            if (AudioShareProviderActivity.this.audioItems == null)
                return 0;

            return AudioShareProviderActivity.this.audioItems.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            // Runs when the adapter is set; only a GridLayoutManager that is already attached
            // receives the lookup.
            RecyclerView.LayoutManager mgr = recyclerView.getLayoutManager();
            if (mgr instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) mgr;
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()  {
                    @Override
                    public int getSpanSize(int position) {
                        // Every position takes exactly one span, so no item stretches across
                        // columns.
                        return 1;
                    }
                });
            }
        }


        @Override
        public AudioShareProviderActivity.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
            View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_grid_item, parent,false);
            return new AudioShareProviderActivity.ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AudioShareProviderActivity.ItemViewHolder holder, int position){

            // position indexes audioItems directly, so the list must not change between a size
            // report and this bind.
            AudioListModel audioItem = AudioShareProviderActivity.this.audioItems.get(position);

            holder.selectCheckBox.setVisibility(View.GONE);
            holder.titleView.setText(audioItem.fileName);
            String dateString = AppHelpers.formatDate(audioItem.createDate, DateStyle.Style1);
            holder.dateView.setText(dateString);
            String durationText = AppHelpers.formatDuration(audioItem.duration);
            holder.durationView.setText(durationText);
            String fileTypeString = audioItem.fileType.toUpperCase();
            holder.extensionView.setText(fileTypeString);
            holder.sourceView.setText(audioItem.sourceType);
            holder.selectCheckBox.setVisibility(View.GONE);


            //Show/hide new item tag
            int visibility = audioItem.newItem? View.VISIBLE : View.GONE;
            holder.badgeCard.setVisibility(visibility);


            // Single-column rows have square corners to match the 1 px divider; grid cards get a 5
            // px radius.
            if (AudioShareProviderActivity.this.columnCount == 1) {
                holder.cardView.setRadius(0);
            } else {
                holder.cardView.setRadius(5f);
            }

            holder.shareButton.setVisibility(View.VISIBLE);
            // Both listeners capture the adapter and the position at bind time; the adapter
            // exposes the activity through its activity field.
            holder.shareButton.setOnClickListener(new ShowMenuClickListener(this, position));
            holder.itemView.setOnClickListener(new ShareFileClickListener(this, position));

        }

    }

}
