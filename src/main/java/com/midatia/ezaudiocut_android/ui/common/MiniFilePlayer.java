/*
 * A small audio player view for one file: a play button, a seek bar in percent from 0 to 100, a
 * title and current and remaining time labels. state moves between stop, play and pause; the
 * button resumes, pauses or starts playback from it. play builds a fresh MediaPlayer each call,
 * attaches a PlaybackCompletionListener and schedules a PlaybackProgressTask every 20 ms on
 * progressTimer; stop releases the player, cancels the timer and resets the bar and labels. While
 * the user drags the bar, seeking keeps progressHandler from moving it.
 */
package com.midatia.ezaudiocut_android.ui.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.midatia.ezaudiocut_android.R;

import app.dialog.PlaybackCompletionListener;
import app.dialog.PlaybackProgressTask;
import g.a.b.a.PathHelpers;
import g.e.b.a.g.a.AppHelpers;

import java.io.IOException;
import java.util.Timer;

public class MiniFilePlayer extends FrameLayout {
    public enum PlayState {
        stop,
        play,
        pause
    }
    public String filePath;
    public MediaPlayer mediaPlayer;
    public PlayState state = PlayState.stop;
    public ImageButton playButton;
    public TextView currentTimeView,remainingTimeView;
    public TextView titleView;
    public SeekBar seekBar;
    /**
     * Created in play only when the file prepared; cancelled by stop and when play replaces a
     * paused player.
     */
    public Timer progressTimer;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch.
     */
    public Boolean seeking = false;
    // 显示当前时间，和剩余峙时
    public final Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (mediaPlayer != null && !seeking) {
                int currentPos = mediaPlayer.getCurrentPosition();
                int duration = mediaPlayer.getDuration();
                float percent = (float) currentPos/duration*100;
                seekBar.setProgress((int) percent);
                int leftTime = duration - currentPos;

                String currentTimeText = AppHelpers.formatDuration(currentPos);
                String remainingTimeText = AppHelpers.formatDuration(leftTime);
                currentTimeView.setText(currentTimeText);
                remainingTimeView.setText(remainingTimeText);
            }

            return false;
        }
    });

    public MiniFilePlayer(Context context) {
        super(context);
        init(context);
    }

    public MiniFilePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MiniFilePlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init( Context context) {
        LayoutInflater.from(context).inflate(R.layout.sub_miniplayer, this, true);
        this.playButton = this.findViewById(R.id.miniPlayButton);
        this.currentTimeView = this.findViewById(R.id.mini_current_time_view);
        this.remainingTimeView = this.findViewById(R.id.mini_remaining_time_view);
        this.titleView = this.findViewById(R.id.mini_title_view);
        this.seekBar = this.findViewById(R.id.mini_position_slider);


        this.playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Paused resumes the same player, playing pauses it, and stopped starts filePath
                // again from the beginning when a path is known.
                if (state == PlayState.pause) {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) return;
                        mediaPlayer.start();
                        state = PlayState.play;
                    }
                    updatePlayButton();
                } else if (state == PlayState.play) {
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                        state = PlayState.pause;
                    }
                    updatePlayButton();
                } else if  (filePath != null){
                    play(filePath);
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mediaPlayer == null) return;
                // Labels follow the bar during drags and handler updates. Example: a 200000 ms
                // file at progress 30 shows 60000 ms.
                long position = mediaPlayer.getDuration() * progress / 100;
                updateTimeLabels(position);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer == null) return;
                // While playing only a seek is needed; when paused or stopped, play reloads the
                // file from the start and then seeks.
                if (state == PlayState.play) {
                    float percent = (float) seekBar.getProgress()/100;
                    int seekPosition = (int) (percent*mediaPlayer.getDuration());
                    mediaPlayer.seekTo(seekPosition);
                } else if (state == PlayState.pause || state == PlayState.stop) {
                    play(filePath);
                    // play() leaves no player when the file is gone or cannot be loaded.
                    if (mediaPlayer != null) {
                        float percent = (float) seekBar.getProgress()/100;
                        int seekPosition = (int) (percent*mediaPlayer.getDuration());
                        mediaPlayer.seekTo(seekPosition);
                    }
                }
                // Cleared last, after the seek, so handler updates start again from the new
                // position.
                seeking = false;
            }
        });
    }

    // 播放状态按钮
    public void updatePlayButton() {
        Boolean isPlaying = state == PlayState.play;

        // The button's selected flag is true only while playing.
        playButton.setSelected(isPlaying);
        
    }
    // 时间进度控件 在Seek Bar时
    public void updateTimeLabels(long currentTime) {
        // Used during seek bar drags and by stop; with no player the duration counts as 0.
        long duration = 0;
        if (mediaPlayer != null) duration = mediaPlayer.getDuration();
        long leftTime = duration - currentTime;
        String currentTimeText = AppHelpers.formatDuration(currentTime);
        String remainingTimeText = AppHelpers.formatDuration(leftTime);
        this.currentTimeView.setText(currentTimeText);
        this.remainingTimeView.setText(remainingTimeText);
    }

    // 播放
    public void play(String path) {
        // The path is kept even if playback fails, so the play button can try again.
        filePath = path;

        // A playing player is stopped first; a paused one is released and its timer cancelled. A
        // new MediaPlayer is built on every call.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                // stop also releases the player, cancels the timer and resets state, bar and
                // labels.
                stop();
            } else {
                mediaPlayer.release();
                progressTimer.cancel();
            }
            mediaPlayer = null;
        }

        Boolean canPlay = PathHelpers.isPlayableFile(path);

        // When isPlayableFile is false, only a toast is shown. No player is created, and state keeps its
        // previous value.
        if (!canPlay) {
            Toast.makeText(getContext(), "播放失败，文件不存在", Toast.LENGTH_SHORT).show();
        } else {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            // Failures in setDataSource and prepare are logged; the player is then released and
            // the file not played.
            try {
                mediaPlayer.setDataSource(path);
            } catch (IOException e) {
                Log.e("Prepare Play failed", e.toString());
            }

            try {
                mediaPlayer.prepare();
            } catch (IOException e) {
                Log.e("prepare failed", e.toString());
                canPlay = false;
            } catch (IllegalStateException e) {
                Log.e("prepare failed", e.toString());
                canPlay = false;
            }
            if (canPlay) {
                mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));

                // Runs the progress task at once and then every 20 ms until the timer is
                // cancelled.
                progressTimer = new Timer();
                PlaybackProgressTask progressTimerTask = new PlaybackProgressTask(this);
                progressTimer.schedule(progressTimerTask, 0, 20);
            } else {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        // Starts only when the file was found and prepared; otherwise state stays as it was.
        if (canPlay) {
            mediaPlayer.start();
            state = PlayState.play;
        }

        // Run even when playback failed, so the button matches state.
        updatePlayButton();
    }
    // 停止时
    public void stop() {
        // With no player only the state, bar and labels are reset.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            progressTimer.cancel();
        }
        state = PlayState.stop;
        seekBar.setProgress(0);
        updateTimeLabels(0);
        updatePlayButton();
    }


    public void setTitle(String title) {
        titleView.setText(title);
    }
}
