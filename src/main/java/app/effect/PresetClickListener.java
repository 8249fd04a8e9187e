/*
 * Handles a tap on a preset row: reads the row's position from the tapped view's tag, makes it the
 * owner's selection, then notifies the owner's listener if one is set.
 */
package app.effect;

import android.view.View;

import com.midatia.ezaudiocut_android.ui.filter.FilterPresetView;

/**
 * A tap on a preset row: the row's position (its tag) becomes the selection and goes to the
 * preset view's listener.
 */
public class PresetClickListener implements View.OnClickListener {
    public final FilterPresetView.PresetAdapter adapter;

    public PresetClickListener(FilterPresetView.PresetAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The tag must hold an Integer; a null or other tag makes this cast throw.
        int index = (Integer) v.getTag();
        FilterPresetView owner = adapter.owner;
        // The selection is set before the listener runs, so the listener already sees the new row
        // selected.
        owner.setSelectIndex(index);
        if (owner.listener != null) {
            owner.listener.onItemSelected(owner, index);
        }
    }
}
