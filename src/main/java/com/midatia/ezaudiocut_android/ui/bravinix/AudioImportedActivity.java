/*
 * Lists the audio sources imported into the currently open project, in the reverse of the order
 * the project returns them. Tapping a row returns that source's storageName and markName with
 * RESULT_OK. A row's play button previews the file in the MiniFilePlayer and marks that row as
 * selected. Extending ClipBaseActivity means the open project is restored, or the user is sent to
 * the main screen, after the process is recreated. The preview stops whenever the screen pauses.
 */
package com.midatia.ezaudiocut_android.ui.bravinix;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.audio.editor.record.ProjectManager;

import com.midatia.core.RMAudioSrc;
import com.midatia.core.RMPrj;
import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.common.MiniFilePlayer;

import java.util.Objects;

/**
 * 已导入音频源管理 Activity
 */
public class AudioImportedActivity extends ClipBaseActivity {

    public ListView listView;

    public RMAudioSrc[] sources;
    public AudioSrcAdapter adapter;
    public MiniFilePlayer filePlayer;

    /**
     * With no open project, sources stays null and the adapter shows no rows.
     */
    void loadData(){
        RMPrj prj = ProjectManager.getInstance().getProject();
        if(prj!=null){
            sources = prj.GetImportSrcFile(prj.handle,  RMAudioSrc.class );
            // Reversed into a new array only when there are two or more entries. For example, [a,
            // b, c] becomes [c, b, a].
            if(sources!=null&&sources.length>1){
                RMAudioSrc[] reversed=new RMAudioSrc[sources.length];
                for(int i=0;i<reversed.length;i++){
                    reversed[i]=sources[sources.length-1-i];
                }
                sources=reversed;
            }
        }

    }

    /**
     * Position of the row being previewed, or -1 before any play button is pressed.
     */
    public int selectedIndex=-1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_audio_imported);

        listView= findViewById(R.id.importedAudioList);
        // 列表行点击
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes the reversed array, which is the same order the adapter shows.
                RMAudioSrc src=sources[position];
                Objects.requireNonNull(src);
                // Returns the source to the editor, which inserts it at the head cursor.
                Intent it = new Intent();
                it.putExtra("storageName", src.storageName);
                it.putExtra("markName", src.markName);
                setResult(RESULT_OK, it);
                finish();
            }
        });
        setTitle(R.string.title_importedSrc);
        // sources is loaded before the adapter is attached, so the first layout pass already has
        // the rows.
        loadData();
        filePlayer=findViewById(R.id.mini_file_player);
        // Hidden until a play button starts a preview.
        filePlayer.setVisibility(View.GONE);
        adapter=new AudioSrcAdapter();
        listView.setAdapter(adapter);

    }
    public class ImportedViewHolder{
        public ImageButton playButton;
        public TextView nameView;
        public ImageView iconView;
        public ImportedViewHolder(View view){
            this.playButton=view.findViewById(R.id.miniPlayButton);
            this.nameView=view.findViewById(R.id.audio_name_view);
            this.iconView=view.findViewById(R.id.audio_icon);
        }

    }
    public class AudioSrcAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null array counts as zero rows.
            return sources==null?0:sources.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImportedViewHolder holder;
            if(convertView==null){
                convertView=getLayoutInflater().inflate(R.layout.lv_imported_audio_src_item,null);
                holder=new ImportedViewHolder(convertView);
                convertView.setTag(holder);
            }else {
                holder=(ImportedViewHolder)convertView.getTag();
            }
            RMAudioSrc src = sources[position];
            // A new listener on each bind captures this row's position and source. It records the
            // row as selected, plays and titles the source, and then refreshes the list so the
            // selected marks are redrawn.
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedIndex=position;
                    if(sources!=null&& position!=-1&&position<sources.length) {
                        filePlayer.play(src.filePath);
                        filePlayer.setTitle(src.markName);
                        filePlayer.setVisibility(View.VISIBLE);
                    }
                    else{
                        filePlayer.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
            Objects.requireNonNull(src);
            holder.nameView.setText(src.markName);
            // The row being previewed shows its play button selected.
            holder.playButton.setSelected(position == selectedIndex);
            return convertView;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Goes back without setting a result, so the caller gets the default RESULT_CANCELED.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the preview whenever the screen leaves the foreground, including after a row is
        // picked.
        filePlayer.stop();
    }


}
