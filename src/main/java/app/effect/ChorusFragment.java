/*
 * Builds the chorus preset list for the current project's filter and keeps the filter and the list
 * selection in step. A pick sets chorusEnabled and chorusInfo and calls update; at creation, the
 * row matching the filter's current state is selected. The presets are loaded once into the static
 * RMFilter.chorusPresets on first use and shared afterwards.
 */
package app.effect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.midatia.core.RMChorusFilterInfo;
import com.midatia.core.RMFilter;
import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.filter.FilterPresetView;

import g.e.b.a.g.a.AppHelpers;

import app.audio.editor.record.ProjectManager;

import java.util.ArrayList;

/**
 * The chorus tab of the effects screen. Preset list positions: 0 turns chorus off, 1 is the custom
 * settings, and 2 onward are RMFilter.chorusPresets in array order.
 */
public class ChorusFragment extends Fragment {
    public FilterPresetView presetView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        presetView = new FilterPresetView(requireContext());
        if (RMFilter.chorusPresets == null) {
            RMFilter.chorusPresets = RMFilter.GetChorusPresets(RMChorusFilterInfo.class);
        }
        ArrayList<String> items = new ArrayList<>();
        items.add(getString(R.string.effect_preset_normal));
        items.add(getString(R.string.custom));
        for (RMChorusFilterInfo info : RMFilter.chorusPresets) {
            // Each preset name is used as a string resource name, resolved in R.string by
            // AppHelpers.resourceId.
            items.add(getString(AppHelpers.resourceId(info.name, R.string.class)));
        }
        presetView.setData(items);
        presetView.listener = new FilterPresetView.OnPresetSelectedListener() {
            @Override
            public void onItemSelected(FilterPresetView view, int index) {
                // The filter is fetched at each pick, not captured at creation, so picks always go
                // to the project's current filter.
                RMFilter filter = ProjectManager.getInstance().getFilter();
                // Row 0 turns chorus off and leaves chorusInfo as it was; any other row turns it
                // on.
                filter.chorusEnabled = index > 0;
                // A row past the preset array fails the bounds check below, so chorus is on but
                // chorusInfo keeps its old value; row 3, for example, picks chorusPresets[1].
                if (index == 1) {
                    filter.chorusInfo = filter.customChorusInfo;
                } else if (index > 1 && index - 2 < RMFilter.chorusPresets.length) {
                    filter.chorusInfo = RMFilter.chorusPresets[index - 2];
                }
                filter.update();
            }
        };
        RMFilter filter = ProjectManager.getInstance().getFilter();
        if (!filter.chorusEnabled) {
            presetView.setSelectIndex(0);
        } else if (filter.isCustomPreset(1)) {
            presetView.setSelectIndex(1);
        } else if (filter.getPresetIndex(1) != -1) {
            presetView.setSelectIndex(filter.getPresetIndex(1) + 2);
        }
        return presetView;
    }
}
