/*
 * Shows the active audio records from AudioListDao in a list, returns the chosen file's path to
 * the caller, and previews any record through one shared MediaPlayer in the mini player. playTrack
 * stops whatever is playing, builds the file path from the record directory, uuid and file type,
 * prepares and starts the player, and schedules an AudioPickerPlaybackTimerTask every 20 ms.
 * stopPlayback releases the player and timer and clears the current record. The state fields are
 * shared by these two methods, the mini player's button and seek bar, and the row adapter, and
 * updatePlayerControls redraws the mini player from them.
 */
package com.midatia.ezaudiocut_android.ui.audiopicker;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.common.BaseActicity;

import app.audiopicker.listener.AudioPickerCompletionListener;
import app.audiopicker.listener.AudioPickerPlaybackTimerTask;
import app.data.AudioListDao;
import app.data.AudioListModel;
import app.audio.edit.PathManager;
import app.audio.edit.DateStyle;
import g.e.b.a.g.a.AppHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;

public class LocalAudioPicker extends BaseActicity {
    // UI元素
    public ListView listView;
    /**
     * Assigned in onCreate. Every method below that touches the mini player needs it set, so none
     * of them may run before onCreate.
     */
    public MiniPlayerView miniPlayer;
    // 数据
    public MediaPlayer mediaPlayer;
    public ArrayList<AudioListModel> audioFiles;
    public AudioListDao repository;
    public AudioListAdapter adapter;
    public Timer progressTimer;
    /**
     * Index into audioFiles of the record being played, or -1 for none. It is set only after a
     * successful load, and the adapter uses it to mark that row's button as selected.
     */
    public int playingIndex = -1;
    // 当前音频
    public AudioListModel currentAudio;
    /**
     * True from the start of a seek-bar drag until its release. While it is set, the progress
     * handler skips its update so the bar is not pulled away from the user's finger.
     */
    public boolean seeking = false;
    // 状态
    public enum PlayState {
        stop,
        play,
        pause
    };

    public PlayState playState = PlayState.stop;// 播放状态

    /**
     * The Handler is built without a Looper argument, so it is bound to the thread that creates
     * the activity, which is the main thread. It returns true only when it has refreshed the bar
     * and both time labels.
     */
    public Handler progressHandler = new Handler(new Handler.Callback() {
        // 此回调会在主线程中被执行
        @Override
        public boolean handleMessage(Message msg) {
            if (mediaPlayer != null && !seeking) {
                final int position = mediaPlayer.getCurrentPosition();
                final int duration = mediaPlayer.getDuration();
                // Float division gives the percent for the 0 to 100 seek bar. For example,
                // position 30000 ms of duration 120000 ms gives 0.25 × 100 = 25.
                int percent = (int) (((float) position / duration) * 100f);
                miniPlayer.progressBar.setProgress(percent);
                // update textView
                final String progress = AppHelpers.formatDuration(position);
                final String remaining = AppHelpers.formatDuration(duration - position);
                miniPlayer.currentTimeView.setText(progress);
                miniPlayer.remainingTimeView.setText(remaining);
                return true;
            }
            return false;
        }
    });

    // 更新界面
    public void updatePlayerControls() {
        // 播放控制
        if (playState == PlayState.play) {
            // setSelected on a ViewGroup is passed down to its children, so the play button inside
            // the mini player shows its selected (playing) look only in the play state.
            miniPlayer.setSelected(true);
        } else {
            miniPlayer.setSelected(false);
        }
        if (playState == PlayState.stop ){
            // The mini player is hidden when stopped and shown while playing or paused.
            miniPlayer.setVisibility(View.GONE);
        }else {
            miniPlayer.setVisibility(View.VISIBLE);
        }
        if (currentAudio != null) {
            String title= currentAudio.fileName ;
            miniPlayer.titleView.setText(title);
        } else {
            miniPlayer.titleView.setText("");
        }
    }

    // 更新进度显示文本
    public void updateProgressText(long playInMillisecond) {
        final long duration;
        long progress;
        long remaining;
        // Uses the duration stored in the record, not the player's, so the labels can follow a
        // drag even without a player. For example, duration 90000 and progress 30000 give
        // remaining 60000. With no current record both labels show zero.
        if (currentAudio != null) {
            duration = currentAudio.duration;
            progress = playInMillisecond;
            remaining = duration - progress;
            String currentTime = AppHelpers.formatDuration(progress);
            String remainingTime = AppHelpers.formatDuration(remaining);
            miniPlayer.currentTimeView.setText(currentTime);
            miniPlayer.remainingTimeView.setText(remainingTime);
        } else {
            progress = 0;
            remaining = 0;
            String currentTime = AppHelpers.formatDuration(progress);
            String remainingTime = AppHelpers.formatDuration(remaining);
            miniPlayer.currentTimeView.setText(currentTime);
            miniPlayer.remainingTimeView.setText(remainingTime);
        }
    }

    // 播放
    public void playTrack(int index) {
        // 停止当前
        if (playState != PlayState.stop) {
            // Stopping releases the old player and clears currentAudio and playingIndex, so a new
            // player is created below for the new file.
            stopPlayback();
        }
        // 初始化Player
        if (index < audioFiles.size() && index >= 0) {
            // Set the data source to the local file's URI
            AudioListModel audio = audioFiles.get(index);
            // Same path format as the one returned on a row click: record directory, slash, uuid,
            // dot, file type.
            String path=PathManager.getInstance().getRecordDir()+"/"+audio.uuid+"."+audio.fileType;
            if(!new File(path).exists()){
                Toast.makeText(this,R.string.file_not_found,Toast.LENGTH_SHORT).show();
            }else{
                if (this.mediaPlayer == null) {
                    this.mediaPlayer = new MediaPlayer();
                }
                try {
                    // A failed setDataSource is only logged. prepare on a player with no source
                    // then throws IllegalStateException, and the catch below releases the player.
                    this.mediaPlayer.setDataSource(path);
                } catch (IOException e) {
                    Log.e("Prepare Play failed", e.toString());
                }
                try {
                    // prepare is synchronous, so it blocks the main thread until the file is
                    // loaded.
                    this.mediaPlayer.prepare();
                } catch (IOException e) {
                    Log.e("prepare failed", e.toString());
                    this.mediaPlayer.release();
                    this.mediaPlayer = null;
                } catch (IllegalStateException e) {
                    Log.e("prepare failed", e.toString());
                    this.mediaPlayer.release();
                    this.mediaPlayer = null;
                }
                // A file that could not be loaded leaves no player, and is not played.
                if (this.mediaPlayer != null) {
                    this.mediaPlayer.setOnCompletionListener(new AudioPickerCompletionListener(this));
                    // 设置进度监听
                    if (this.progressTimer != null) {
                        this.progressTimer.cancel();
                        this.progressTimer = null;
                    }
                    this.progressTimer = new Timer();
                    AudioPickerPlaybackTimerTask timerTask = new AudioPickerPlaybackTimerTask(this);
                    // No start delay and a 20 ms period, about 50 ticks a second, run on the
                    // Timer's own background thread.
                    this.progressTimer.schedule(timerTask, 0, 20);
                    // Set only once the player is set up, so a missing or unreadable file leaves
                    // both as the stop cleared them.
                    this.currentAudio = audio;
                    this.playingIndex = index;
                }
            }
        }
        // The player is null here when nothing was loaded, because the stop above cleared it or
        // the load failed. The state then stays stop.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.start();
            this.playState = PlayState.play;
        }
        // Runs even when nothing was loaded, so the mini player is hidden again in the stop state.
        updatePlayerControls();
    }

    // 停止
    public void stopPlayback() {
        // The guard makes repeated calls harmless. The UI reset after it always runs, so calling
        // this in the stop state still clears the labels and the bar.
        if (playState != PlayState.stop) {
            if (this.progressTimer != null) {
                this.progressTimer.cancel();
                this.progressTimer = null;
            }
            if (this.mediaPlayer != null) {
                // The player is stopped and released, then set to null, so the next playTrack
                // creates a new one.
                this.mediaPlayer.stop();
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }
            this.playingIndex = -1;
            this.currentAudio = null;
            playState = PlayState.stop;
        }
        updatePlayerControls();
        updateProgressText(0);
        // The time labels are reset above, and the seek bar is reset here as well.
        this.miniPlayer.progressBar.setProgress(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, which is called further
        // down.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        setTitle(R.string.title_localAudios);
        setContentView(R.layout.ac_localaudio_picker);
        // UI
        miniPlayer = findViewById(R.id.miniPlayerView);
        listView = findViewById(R.id.audioList);
        // data

        repository = new AudioListDao(this);
        // The list is read once here. The adapter reads audioFiles directly, so later changes to
        // the database do not appear until the activity is recreated.
        audioFiles = repository.getActive();
        adapter = new AudioListAdapter();
        listView.setAdapter(adapter);
        // 列表行点击
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Picking a row returns the file path as the "audioFile" extra with RESULT_OK and
                // closes the screen. onStop then ends any preview.
                Intent intent = new Intent();
                AudioListModel audio = audioFiles.get(position);
                intent.putExtra("audioFile", PathManager.getInstance().getRecordDir()+"/"+audio.uuid+"."+audio.fileType);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        miniPlayer.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the state: pause goes to play, play goes to pause, and stop calls
                // playTrack(playingIndex). When that index is out of range, playTrack loads
                // nothing and the state stays stop.
                if (playState != PlayState.stop) {
                    if (playState == PlayState.pause) {
                        // 如果为暂停状态，点击后切换到播放状态
                        if (playState == PlayState.pause) {
                            if(mediaPlayer!=null){
                                mediaPlayer.start();
                                playState = PlayState.play;
                            }
                        }
                        updatePlayerControls();
                    } else {
                        // 播放状态 切换到 暂停
                        if (playState == PlayState.play) {
                            if(mediaPlayer !=null) {
                                mediaPlayer.pause();
                                playState = PlayState.pause;
                            }
                        }
                        updatePlayerControls();
                    }
                } else {
                    // 停止状态 切换到播放
                    playTrack(playingIndex);
                }
            }
        });
        miniPlayer.progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (currentAudio != null) {
                        // Previews only the time text while dragging. The long multiplication
                        // comes before the division, so duration 200000 ms at progress 25 gives
                        // 5000000 / 100 = 50000 ms.
                        long newCursor = currentAudio.duration * progress / 100;
                        updateProgressText(newCursor);
                    } else {
                        updateProgressText(0);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking=true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // With no record loaded the drag only changes the bar.
                if (currentAudio == null) {   return;      }
                if(playState==PlayState.play){
                    // For example, progress 40 gives a rate of 0.4, and with a duration of 150000
                    // ms the seek goes to 60000 ms.
                    float rate = seekBar.getProgress() / 100f;
                    int position = (int)(currentAudio.duration * rate);
                    mediaPlayer.seekTo(position);
                }else if(playState==PlayState.pause || playState==PlayState.stop){
                    // A paused player is resumed and then seeked. In the stop state there is no
                    // player, so the method returns before seeking.
                    if (playState == PlayState.pause) {
                        if(mediaPlayer!=null){
                            mediaPlayer.start();
                            playState = PlayState.play;
                        }
                    }
                    updatePlayerControls();
                    float rate = seekBar.getProgress() / 100f;
                    int position = (int)(currentAudio.duration * rate);
                    if (mediaPlayer == null) return;
                    mediaPlayer.seekTo(position);
                }
                seeking=false;
            }
        });

    }


    // Adapter
    public class AudioListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One row per active record, indexed the same way as audioFiles.
            return audioFiles.size();
        }

        @Override
        public Object getItem(int i) {
            // getItem and getItemId return placeholders. Row clicks and the play buttons use the
            // position directly instead.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        public class PickerViewHolder{
            public ImageButton playButton;
            public TextView titleView;
            public TextView infoView;
            public TextView formatView;
            public TextView albumView;
            public TextView durationView;
        }
        /**
         * One listener is shared by every row. It reads the row index from the button's tag, which
         * each bind sets again because row views are recycled.
         */
        public View.OnClickListener onPlayClickListener;
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            PickerViewHolder holder;
            if(view==null) {
                // Inflated with no parent, the holder lookups run only once per new row view.
                // Recycled views get their holder back from the tag.
                view= getLayoutInflater().inflate(R.layout.lv_picker_item,null);
                holder = new PickerViewHolder();
                holder.titleView = view.findViewById(R.id.titleView);
                holder.infoView = view.findViewById(R.id.infoView);
                holder.formatView = view.findViewById(R.id.formatView);
                holder.albumView = view.findViewById(R.id.albumView);
                holder.durationView = view.findViewById(R.id.durationView);
                holder.playButton = view.findViewById(R.id.miniPlayButton);
                view.setTag(holder);
            }else{
                holder = (PickerViewHolder)view.getTag();
            }
            holder.playButton.setTag(i);
            if(onPlayClickListener==null){
                onPlayClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int index = (Integer) view.getTag();
                        Log.d("onPlayBtn Index:", String.format("%d", index));
                        // Starts the preview for that row, then refreshes the list so only the
                        // playing row's button shows selected.
                        playTrack(index);
                        // 调用Adapter的更新
                        adapter.notifyDataSetChanged();
                    }
                };
            }
            holder.playButton.setOnClickListener(onPlayClickListener);
            AudioListModel item = audioFiles.get(i);
            holder.titleView.setText(item.fileName);
            // The row shows the creation date in DateStyle.Style1, the formatted duration, the
            // upper-cased file type and the source type.
            String infoTxt = AppHelpers.formatDate(item.createDate, DateStyle.Style1);
            holder.infoView.setText(infoTxt);
            holder.durationView.setText(AppHelpers.formatDuration(item.duration));
            holder.formatView.setText(item.fileType.toUpperCase());
            holder.albumView.setText(item.sourceType);
            // 按钮状态
            holder.playButton.setSelected(i == playingIndex);
            // Called on every row bind, so the mini player is redrawn from the current state each
            // time the list refreshes.
            updatePlayerControls();
            return view;
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The Home button closes the screen without setting a result. The item is still passed
            // on to super.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen, whether after a pick or by going back, stops the player and cancels
        // the progress timer.
        stopPlayback();
    }
}
