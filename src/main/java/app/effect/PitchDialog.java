/*
 * Builds a pitch dialog in code: a message above a SeekBar of 0 to 24, where progress 12 means no
 * shift. A slider move becomes the ratio 2^((progress-12)/12), which is shown in the message and
 * sent to changeListener only for user moves. setRatio goes the other way, from a ratio to the
 * nearest step.
 */
package app.effect;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Pitch shift from -12 to +12 semitones on a slider. The message shows the ratio and the note
 * that C moves to; each change goes to changeListener as a frequency ratio (1 = unchanged).
 */
public class PitchDialog extends Dialog {
    /**
     * Indexed by semitone modulo 12, starting at C.
     */
    private static final String[] NOTES = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};

    public OnChangeListener changeListener;
    public final TextView messageView;
    public final SeekBar slider;

    public interface OnChangeListener {
        void onChange(PitchDialog dialog, float ratio);
    }

    /** Semitones of a frequency ratio: 2 gives 12, 0.5 gives -12. */
    public static float ratioToSemitones(float ratio) {
        return (float) (12 * Math.log(ratio) / Math.log(2));
    }

    /** The note that C becomes when shifted by the given semitones: 2 gives D, -1 gives B. */
    public static String semitoneName(int semitones) {
        // Adding 12 before the second modulo keeps negative shifts in range: -1 % 12 is -1, and -1
        // + 12 gives 11, which is B.
        return NOTES[((semitones % 12) + 12) % 12];
    }

    public PitchDialog(Context context, String title, String message) {
        super(context);
        setTitle(title);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(32, 32, 32, 32);
        messageView = new TextView(context);
        messageView.setText(message);
        slider = new SeekBar(context);
        slider.setMax(24);
        box.addView(messageView);
        box.addView(slider);
        setContentView(box);
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 19 gives 2^(7/12), about 1.498, which is shown as 1.50(G).
                float ratio = (float) Math.pow(2, (progress - 12) / 12.0);
                showRatio(ratio);
                // Changes made through setRatio arrive with fromUser false, so they update the
                // text without calling back.
                if (fromUser && changeListener != null) {
                    changeListener.onChange(PitchDialog.this, ratio);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /** Puts the slider at the semitone nearest to the given ratio. */
    public void setRatio(float ratio) {
        slider.setProgress(Math.round(ratioToSemitones(ratio)) + 12);
        // Runs after setProgress so the text shows the exact ratio, not the step's: 1.1 shows
        // 1.10(D) while the bar sits on 14. A ratio beyond the range is clamped by the SeekBar,
        // but its text stays exact.
        showRatio(ratio);
    }

    private void showRatio(float ratio) {
        messageView.setText(String.format(Locale.US, "%.2f(%s)", ratio, semitoneName(Math.round(ratioToSemitones(ratio)))));
    }

    public static class Builder {
        public final Context context;
        public String title;
        public String message;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The builder fields are read only here, so title and message must be set before create.
         */
        public PitchDialog create() {
            return new PitchDialog(context, title, message);
        }
    }
}
