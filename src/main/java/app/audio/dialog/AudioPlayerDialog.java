/*
 * Shows one recording in a dialog with its name, date, type, source and times. It plays the
 * recording through a MediaPlayer and reports edit, share, delete and dismissal to an
 * AudioDialogListener. Builder.create inflates a layout and hands it to addContentView, which
 * finds the child views and wires the listener classes; create then fills those views from the
 * model. play and stopPlayback own the player and a Timer, whose task posts to progressHandler,
 * and that handler moves the bar and time labels. playState and seeking are shared fields that the
 * listener classes read and change.
 */
package app.audio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.midatia.ezaudiocut_android.R;
import com.optimus.edittextfield.EditTextField;

import g.e.b.a.g.a.AppHelpers;

import app.audio.edit.PathManager;
import app.audio.edit.DateStyle;
import app.data.AudioListModel;
import app.audio.editor.record.AppPrefs;

import java.io.File;
import java.io.IOException;
import java.util.Timer;

public class AudioPlayerDialog extends Dialog {

    /**
     * Callbacks used by the dialog's click and dismiss listeners; onAction receives 0, 1 or 2 from
     * the edit, share and delete buttons.
     */
    public interface AudioDialogListener {
        void onItemChanged(AudioListModel audioData);
        void onAction(int actionCode);
        void onDismiss();
    }

    /**
     * Read by the click, seek and timer listeners; only play, stopPlayback and
     * PlayPauseClickListener change it.
     */
    public enum PlayState {
        stop,
        play,
        pause;
    }

    public PlayState playState = PlayState.stop;
    /**
     * True while the user drags the seek bar, so progressHandler skips its updates and does not
     * move the thumb under the finger; SeekBarListener sets and clears it.
     */
    public Boolean seeking = false;

    public EditTextField nameField;
    public SeekBar seekBar;
    public TextView fileTypeText;
    public TextView createDateText;
    public TextView sourceTypeText;
    public ImageButton playButton;
    public TextView currentTimeText;
    public TextView remainingTimeText;
    public Button editButton;
    public Button shareButton;
    public Button deleteButton;
    public View dismissButton;
    public ViewGroup controlsContainer;
    public View closeButton;
    public MediaPlayer mediaPlayer;
    public Timer progressTimer;
    public AudioDialogListener listener;
    public AudioListModel audioFile;

    /**
     * Lets onWindowFocusChanged auto-start playback on the first focus gain only, not each time
     * the window regains focus.
     */
    public boolean firstFocus = true;
    /**
     * Built with the constructing thread's looper, so messages posted by ProgressTimerTask from
     * the Timer thread are handled on that thread, where views can be changed. Position maps to a
     * 0–100 bar: 30000 of 120000 ms gives 0.25, so progress is 25, and the labels show the elapsed
     * and remaining times.
     */
    public final Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // With no player there is nothing to show, and while a drag is in progress the user
            // owns the bar.
            if (mediaPlayer == null || seeking) return false;
            int current = mediaPlayer.getCurrentPosition();
            int total = mediaPlayer.getDuration();
            float percent = (float) current / total;
            seekBar.setProgress((int) (percent * 100));
            String currentTimeStr = AppHelpers.formatDuration(current);
            String remainingTimeStr = AppHelpers.formatDuration(total - current);
            currentTimeText.setText(currentTimeStr);
            remainingTimeText.setText(remainingTimeStr);
            return false;
        }
    });

    public AudioPlayerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The selected state lets the button's drawable differ between playing and not playing.
     */
    public void updatePlayButton() {
        boolean playing = playState == PlayState.play;
        playButton.setSelected(playing);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        super.addContentView(view, params);

        nameField = findViewById(R.id.name_text);
        createDateText = findViewById(R.id.size_text);
        fileTypeText = findViewById(R.id.bit_rate_text);
        sourceTypeText = findViewById(R.id.sampling_rate_text);
        playButton = findViewById(R.id.play_button);
        currentTimeText = findViewById(R.id.current_time);
        remainingTimeText = findViewById(R.id.remaining_time);
        seekBar = findViewById(R.id.progress);
        editButton = findViewById(R.id.edit_button);
        shareButton = findViewById(R.id.share_button);
        deleteButton = findViewById(R.id.delete_button);
        dismissButton = findViewById(R.id.dismiss_button);
        closeButton = findViewById(R.id.close_button);
        controlsContainer = findViewById(R.id.CTL);

        // Every dismissal, whether from a button or a touch outside, runs DialogDismissListener,
        // which stops playback and saves a rename.
        setOnDismissListener(new DialogDismissListener(this));

        if (playButton != null) {
            playButton.setOnClickListener(new PlayPauseClickListener(this));
        }

        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        }

        if (editButton != null) {
            editButton.setOnClickListener(new EditClickListener(this));
        }

        if (shareButton != null) {
            shareButton.setOnClickListener(new ShareClickListener(this));
        }

        if (deleteButton != null) {
            deleteButton.setOnClickListener(new DeleteClickListener(this));
        }

        // One instance serves both the dismiss and close buttons, which only close the dialog.
        View.OnClickListener cancelListener = new CancelClickListener(this);

        if (dismissButton != null) {
            dismissButton.setOnClickListener(cancelListener);
        }

        if (closeButton != null) {
            closeButton.setOnClickListener(cancelListener);
        }
    }

    /**
     * Remaining time uses the model's duration, not the player's: a duration of 90000 and a
     * current time of 30000 give 60000. audioFile must be set.
     */
    public void updateTime(long currentTime) {
        long remaining = audioFile.duration - currentTime;
        String currentStr = AppHelpers.formatDuration(currentTime);
        String remainingStr = AppHelpers.formatDuration(remaining);
        currentTimeText.setText(currentStr);
        remainingTimeText.setText(remainingStr);
    }

    /**
     * Resumes an existing idle player, or opens a new one from the record directory as
     * uuid.fileType. A missing file, or one that cannot be opened, shows a toast and leaves the
     * state unchanged.
     */
    public void play() {
        boolean prepared = false;

        // An existing player that is not playing is paused, so it is resumed rather than reopened.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                return;
            }
            prepared = true;
        } else if (audioFile != null) {
            // Same path form that ItemActionListener sends for editing.
            final String path =
                    PathManager.getInstance().getRecordDir() + "/" + audioFile.uuid + "." + audioFile.fileType;
            if (!new File(path).exists()) {
                Toast.makeText(getContext(), R.string.file_not_found, Toast.LENGTH_SHORT)
                        .show();
            } else {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                try {
                    mediaPlayer.setDataSource(path);
                    mediaPlayer.prepare();
                } catch (IOException | IllegalStateException e) {
                    // A file that cannot be opened or decoded is not started: the player is released
                    // and the state stays stop.
                    Log.e("prepare failed", e.toString());
                    mediaPlayer.release();
                    mediaPlayer = null;
                    Toast.makeText(getContext(), R.string.file_open_failed, Toast.LENGTH_SHORT).show();
                    updatePlayButton();
                    return;
                }
                // On completion control passes to stopPlayback, so the next press reopens the file
                // from the start.
                mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
                progressTimer = new Timer();
                ProgressTimerTask task = new ProgressTimerTask(this);
                // The first run is immediate, then one every 20 ms. The task posts only while
                // playing, so pausing freezes the display without cancelling the timer.
                progressTimer.schedule(task, 0, 20);
                prepared = true;
            }
        }
        // This is false only when there was no audioFile or the file was missing; the button is
        // still refreshed below.
        if (prepared) {
            mediaPlayer.start();
            playState = PlayState.play;
        }
        updatePlayButton();
    }

    /**
     * Releases the player, cancels its timer, and zeroes the bar and both times. Callable with no
     * player.
     */
    public void stopPlayback() {
        // The timer is created only together with a player, so it is cancelled together with it.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            progressTimer.cancel();
        }
        playState = PlayState.stop;
        seekBar.setProgress(0);
        updateTime(0);
        updatePlayButton();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && firstFocus) {
            // Read on the first focus only; a missing key counts as true.
            Boolean autoStart = AppPrefs.get().prefs.getBoolean("autoStartPlay", true);
            if (autoStart) {
                play();
            }
            firstFocus = false;
        }
    }

    /**
     * Callers set the public fields and then call create; audioFile and listener may be left null.
     */
    public static class Builder {
        public Context context;
        public boolean fullLayout = true;
        public AudioListModel audioFile;
        public AudioDialogListener listener;
        public boolean showControls = true;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Order matters: addContentView must run before the container, window and text views are
         * touched, since it is what finds those views.
         */
        public AudioPlayerDialog create() {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            AudioPlayerDialog dialog =
                    new AudioPlayerDialog(context, R.style.CustomDialogStyle);
            // fullLayout chooses between the full and the simple frame layout.
            int layoutId = fullLayout ? R.layout.dialog_frame_list : R.layout.dialog_frame_list_simple;
            View rootView = inflater.inflate(layoutId, null);
            dialog.addContentView(rootView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            int visibility = showControls ? View.VISIBLE : View.GONE;
            dialog.controlsContainer.setVisibility(visibility);
            WindowManager.LayoutParams layoutParams =
                    dialog.getWindow().getAttributes();
            // Width becomes 90% of the screen's, for example 1000 px becomes 900. The theme's own
            // value is a layout constant such as wrap-content, not pixels.
            layoutParams.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9f);
            dialog.getWindow().setAttributes(layoutParams);
            if (audioFile != null) {
                dialog.audioFile = audioFile;
                if (audioFile != null) {

                    dialog.nameField.setText(audioFile.fileName);
                    dialog.nameField.setHint(audioFile.fileName);
                    String dateStr = AppHelpers.formatDate(audioFile.createDate,
                    		DateStyle.Style1);
                    // The layout ids differ from content: size_text gets the date, bit_rate_text the
                    // upper-cased type, sampling_rate_text the source type.
                    dialog.createDateText.setText(dateStr);
                    String currentStr = AppHelpers.formatDuration(0L);
                    dialog.currentTimeText.setText(currentStr);
                    String durationStr =
                            AppHelpers.formatDuration(audioFile.duration);
                    dialog.remainingTimeText.setText(durationStr);
                    String typeStr = audioFile.fileType.toUpperCase();
                    dialog.fileTypeText.setText(typeStr);
                    dialog.sourceTypeText.setText(audioFile.sourceType);
                }
            }
            if (listener != null) {
                dialog.listener = listener;
            }
            // A touch outside closes the dialog, which also runs DialogDismissListener.
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }
    }
}
