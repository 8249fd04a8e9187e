/*
 * Builds the reverb effect screen and keeps its nine parameter sliders, its preset list and the
 * project's shared RMFilter in step. onCreateView gives each slider a range and an integer tag
 * from 0 to 8. It routes user drags through one listener into setReverb, fills the preset list as
 * normal, custom, then the built-in presets, and reflects the filter's current state. Preset
 * selection and slider edits both write to the filter from ProjectManager and end with
 * filter.update(), while showReverbInfo only pushes values back into the sliders.
 */
package app.effect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.midatia.core.RMFilter;
import com.midatia.core.RMReverbFilterInfo;
import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.common.RMSeekBar;
import com.midatia.ezaudiocut_android.ui.filter.DetailSeekBar;
import com.midatia.ezaudiocut_android.ui.filter.FilterPresetView;

import androidx.fragment.app.Fragment;

import g.e.b.a.g.a.AppHelpers;

import app.audio.editor.record.ProjectManager;

import java.util.ArrayList;

public class ReverbFragment extends Fragment {
    /**
     * Position of the normal entry in the preset list; selecting it turns reverb off and disables
     * the sliders, while position 1 is custom and built-in presets start at position 2.
     */
    public static final int DEFAULT_INDEX = 0;

    /**
     * Its selected index is read again by setReverb to decide whether a built-in preset must first
     * be copied into the custom settings.
     */
    public FilterPresetView presetView;
    /**
     * The slider fields are only assigned in onCreateView, so setControlsEnabled, setReverb and
     * showReverbInfo rely on that having run.
     */
    public DetailSeekBar roomSizeBar;
    public DetailSeekBar preDelayBar;
    public DetailSeekBar reverberanceBar;
    public DetailSeekBar hfDampingBar;
    public DetailSeekBar toneLowBar;
    public DetailSeekBar toneHighBar;
    public DetailSeekBar wetGainBar;
    public DetailSeekBar dryGainBar;
    public DetailSeekBar stereoWidthBar;

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        final View root = layoutInflater.inflate(R.layout.fragment_reverb, viewGroup, false);
        this.roomSizeBar = root.findViewById(R.id.roomSize);
        this.roomSizeBar.titleText.setText(R.string.reverb_room_size);
        this.roomSizeBar.seekBar.setMax(100.0f);
        this.roomSizeBar.seekBar.setMin(0.0f);
        // The tag is the parameter index that the shared listener reads back, and it must match
        // the case numbers in setReverb's switch.
        this.roomSizeBar.seekBar.setTag(0);
        this.preDelayBar = root.findViewById(R.id.preDelay);
        this.preDelayBar.titleText.setText(R.string.reverb_predelay);
        this.preDelayBar.seekBar.setMax(200.0f);
        this.preDelayBar.seekBar.setMin(0.0f);
        this.preDelayBar.seekBar.setTag(1);
        this.reverberanceBar = root.findViewById(R.id.reverberance);
        this.reverberanceBar.titleText.setText(R.string.reverb_reverberance);
        this.reverberanceBar.seekBar.setMax(100.0f);
        this.reverberanceBar.seekBar.setMin(0.0f);
        this.reverberanceBar.seekBar.setTag(2);
        this.hfDampingBar = root.findViewById(R.id.hfDamping);
        this.hfDampingBar.titleText.setText(R.string.reverb_hfdamping);
        this.hfDampingBar.seekBar.setMax(100.0f);
        this.hfDampingBar.seekBar.setMin(0.0f);
        this.hfDampingBar.seekBar.setTag(3);
        this.toneLowBar = root.findViewById(R.id.toneLow);
        this.toneLowBar.titleText.setText(R.string.reverb_tone_low);
        this.toneLowBar.seekBar.setMax(100.0f);
        this.toneLowBar.seekBar.setMin(0.0f);
        this.toneLowBar.seekBar.setTag(4);
        this.toneHighBar = root.findViewById(R.id.toneHigh);
        this.toneHighBar.titleText.setText(R.string.reverb_tone_high);
        this.toneHighBar.seekBar.setMax(100.0f);
        this.toneHighBar.seekBar.setMin(0.0f);
        this.toneHighBar.seekBar.setTag(5);
        this.wetGainBar = root.findViewById(R.id.wetGain);
        this.wetGainBar.titleText.setText(R.string.reverb_wet_gain);
        this.wetGainBar.seekBar.setMax(10.0f);
        // Wet and dry gain are the only bars with a negative range, -20 to 10; the listener's int
        // cast truncates toward zero, so -3.6 becomes -3.
        this.wetGainBar.seekBar.setMin(-20.0f);
        this.wetGainBar.seekBar.setTag(6);
        this.dryGainBar = root.findViewById(R.id.dryGain);
        this.dryGainBar.titleText.setText(R.string.reverb_dry_gain);
        this.dryGainBar.seekBar.setMax(10.0f);
        this.dryGainBar.seekBar.setMin(-20.0f);
        this.dryGainBar.seekBar.setTag(7);
        this.stereoWidthBar = root.findViewById(R.id.stereoWidth);
        this.stereoWidthBar.titleText.setText(R.string.reverb_stereo_width);
        this.stereoWidthBar.seekBar.setMax(100.0f);
        this.stereoWidthBar.seekBar.setMin(0.0f);
        this.stereoWidthBar.seekBar.setTag(8);
        // One listener serves all nine bars and tells them apart by their tags.
        RMSeekBar.OnRMSeekBarChangeListener seekBarListener = new RMSeekBar.OnRMSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(RMSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(RMSeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(RMSeekBar seekbar, float value, boolean isSourceUser) {
                // Only changes flagged as coming from the user are written into the filter; other
                // progress updates have no effect here.
                if (isSourceUser) {
                    int index = (Integer) seekbar.getTag();
                    // The float is truncated to fit setReverb's int parameter, e.g. 37.8 becomes
                    // 37.
                    int curr = (int) value;
                    ReverbFragment.this.setReverb(index, curr);
                }
            }
        };
        this.roomSizeBar.seekBar.setOnRMSeekBarChangeListener(seekBarListener);
        this.preDelayBar.seekBar.setOnRMSeekBarChangeListener(seekBarListener);
        this.reverberanceBar.seekBar.setOnRMSeekBarChangeListener(seekBarListener);
        this.hfDampingBar.seekBar.setOnRMSeekBarChangeListener(seekBarListener);
        this.toneLowBar.seekBar.setOnRMSeekBarChangeListener(seekBarListener);
        this.toneHighBar.seekBar.setOnRMSeekBarChangeListener(seekBarListener);
        this.wetGainBar.seekBar.setOnRMSeekBarChangeListener(seekBarListener);
        this.dryGainBar.seekBar.setOnRMSeekBarChangeListener(seekBarListener);
        this.stereoWidthBar.seekBar.setOnRMSeekBarChangeListener(seekBarListener);
        this.presetView = root.findViewById(R.id.reverbPresetView);
        ArrayList<RMReverbFilterInfo> list = new ArrayList<RMReverbFilterInfo>();
        // Built-in presets are loaded once into the static RMFilter.reverbPresets and reused
        // afterwards, here and in the selection listener.
        if (RMFilter.reverbPresets == null) {
            RMFilter.reverbPresets = RMFilter.GetReverbPresets(RMReverbFilterInfo.class);
        }
        RMReverbFilterInfo[] presetsInfos = RMFilter.reverbPresets;
        for (RMReverbFilterInfo info : presetsInfos) {
            list.add(info);
        }
        // Insert 'default' item
        ArrayList<String> item_list = new ArrayList<>();
        // These two fixed entries make every built-in preset's list position equal to its array
        // index plus 2, an offset the selection listener and the initial selection both rely on.
        item_list.add(requireContext().getString(R.string.effect_preset_normal)); // -- 选择时的索引 0
        item_list.add(requireContext().getString(R.string.custom)); // --选择时的索引 1
        // Insert 'built-in' item
        for (int i = 0; i < list.size(); i++) {
            // Each preset's display text comes from the string resource found by the preset's
            // name.
            int strID = AppHelpers.resourceId(list.get(i).name, R.string.class);
            item_list.add(requireContext().getString(strID));
        }
        this.presetView.setData(item_list);
        this.presetView.listener = new FilterPresetView.OnPresetSelectedListener() {
            @Override
            public void onItemSelected(FilterPresetView presetView, int index) {
                RMFilter filter = ProjectManager.getInstance().getFilter();
                //-- 默认
                if (index == DEFAULT_INDEX) {
                    filter.reverbEnabled = false;
                    ReverbFragment.this.setControlsEnabled(false);
                } else if (index == 1) {
                    //--自定义
                    filter.reverbEnabled = true;
                    // Custom points the active info at the shared customReverbInfo object, so it
                    // carries whatever values setReverb last stored there.
                    filter.reverbInfo = filter.customReverbInfo;
                    ReverbFragment.this.showReverbInfo(filter.reverbInfo);
                    ReverbFragment.this.setControlsEnabled(true);
                } else {
                    //预设
                    filter.reverbEnabled = true;
                    if (RMFilter.reverbPresets == null) {
                        RMFilter.reverbPresets = RMFilter.GetReverbPresets(RMReverbFilterInfo.class);
                    }
                    RMReverbFilterInfo[] infos = RMFilter.reverbPresets;
                    int real_index = index - 2;
                    // An index past the preset array leaves reverbInfo and the sliders unchanged,
                    // yet reverb stays enabled and update still runs.
                    if (real_index >= 0 && real_index < infos.length) {
                        filter.reverbInfo = infos[real_index];
                        ReverbFragment.this.showReverbInfo(filter.reverbInfo);
                        ReverbFragment.this.setControlsEnabled(true);
                    }
                }

                // Every selection, the normal entry included, ends by pushing the filter state
                // through update().
                filter.update();
            }
        };

        // 初始化
        RMFilter filter = ProjectManager.getInstance().getFilter();
        if (!filter.reverbEnabled) {
            this.presetView.setSelectIndex(DEFAULT_INDEX);
            this.setControlsEnabled(false);
        } else if (filter.isCustomPreset(0)) {
            this.presetView.setSelectIndex(1);
            this.setControlsEnabled(true);
        } else {
            int preset = filter.getPresetIndex(0);
            if (preset != -1) {
                this.presetView.setSelectIndex(preset + 2);
                this.setControlsEnabled(true);
                // Scrolls the list to the selected item, which is the preset index plus 2.
                this.presetView.recyclerView.scrollToPosition(preset + 2);
            }
        }
        // The sliders show the active settings, falling back to the custom settings when no active
        // info is set.
        if (filter.reverbInfo != null) {
            this.showReverbInfo(filter.reverbInfo);
        } else {
            this.showReverbInfo(filter.customReverbInfo);
        }
        return root;
    }


    /**
     * Toggles all nine bars together: false for the normal entry, true for custom or a loaded
     * preset.
     */
    public final void setControlsEnabled(boolean enabled) {
        this.roomSizeBar.setEnabled(enabled);
        this.preDelayBar.setEnabled(enabled);
        this.reverberanceBar.setEnabled(enabled);
        this.hfDampingBar.setEnabled(enabled);
        this.toneLowBar.setEnabled(enabled);
        this.toneHighBar.setEnabled(enabled);
        this.wetGainBar.setEnabled(enabled);
        this.dryGainBar.setEnabled(enabled);
        this.stereoWidthBar.setEnabled(enabled);
    }

    /**
     * Applies one slider change to the custom settings and makes them the active reverb. If a
     * built-in preset is selected, its values are first copied into customReverbInfo and the
     * picker switches to custom, so changing room size on a preset keeps that preset's other eight
     * values.
     */
    private void setReverb(int paramType, int paramValue) {
        RMFilter filter = ProjectManager.getInstance().getFilter();
        RMReverbFilterInfo info = filter.customReverbInfo;
        if (this.presetView.getSelectIndex() >= 2) {
            // custom
            info.copyValueFrom(filter.reverbInfo);
            this.presetView.setSelectIndex(1);
        }
        // The list scrolls back to its start, where the custom entry sits at position 1.
        this.presetView.recyclerView.scrollToPosition(0);

        // A paramType outside 0 to 8 matches no case, so the custom values are shown and applied
        // unchanged.
        switch (paramType) {
            case 0:
                info.mRoomSize = paramValue;
                break;
            case 1:
                info.mPreDelay = paramValue;
                break;
            case 2:
                info.mReverberance = paramValue;
                break;
            case 3:
                info.mHfDamping = paramValue;
                break;
            case 4:
                info.mToneLow = paramValue;
                break;
            case 5:
                info.mToneHigh = paramValue;
                break;
            case 6:
                info.mWetGain = paramValue;
                break;
            case 7:
                info.mDryGain = paramValue;
                break;
            case 8:
                info.mStereoWidth = paramValue;
                break;
        }
        showReverbInfo(info);

        // reverbEnabled is not touched here, so the enabled flag keeps its current value while the
        // active info changes.
        filter.reverbInfo = info;
        filter.update();
    }

    /**
     * Copies all nine values into the bars, truncating each to int; info must not be null.
     */
    public final void showReverbInfo(RMReverbFilterInfo info) {
        roomSizeBar.setProgress((int) info.mRoomSize);
        preDelayBar.setProgress((int) info.mPreDelay);
        reverberanceBar.setProgress((int) info.mReverberance);
        hfDampingBar.setProgress((int) info.mHfDamping);
        toneLowBar.setProgress((int) info.mToneLow);
        toneHighBar.setProgress((int) info.mToneHigh);
        wetGainBar.setProgress((int) info.mWetGain);
        dryGainBar.setProgress((int) info.mDryGain);
        stereoWidthBar.setProgress((int) info.mStereoWidth);
    }
}
