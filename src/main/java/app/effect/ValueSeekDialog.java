/*
 * Holds the three views shared by the value seek dialogs, such as the tempo and volume ones; the
 * fields stay null until initViews runs.
 */
package app.effect;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.common.RMSeekBar;

/**
 * A value chosen on a slider, shown as text, with a button that puts it back to its default. The
 * caller adds the content (dialog_value_seek), calls initViews, then sets the range and listeners.
 */
public class ValueSeekDialog extends Dialog {
    public RMSeekBar valueSeekBar;
    public TextView valueView;
    public View confirmButton;

    public ValueSeekDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Must follow addContentView, since findViewById searches only the content added so far.
     */
    public void initViews() {
        valueSeekBar = findViewById(R.id.value_seek_bar);
        valueView = findViewById(R.id.value_text);
        confirmButton = findViewById(R.id.value_reset);
    }
}
