/*
 * Settings panel for the mic simulator: a titled switch turns it on or off and a two-segment group
 * picks type 0 or 1. The starting state is read from AppPrefs, and each change is written to its
 * SharedPreferences under "MicSimulatorEnable" or "SimulatorType". After each write
 * notifyStatusChanged sends a "MIC_SIMULTOR_STATUS_CHANGE" broadcast, but only when a listener has
 * been set. While the simulator is off, the type buttons are disabled and the group is drawn at
 * 60% alpha.
 */
package com.midatia.ezaudiocut_android.ui.filter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.midatia.ezaudiocut_android.R;

import app.audio.editor.record.AppPrefs;
import app.bravinix.listeners.MicSimilatorListener;

import info.hoang8f.android.segmented.SegmentedGroup;

public class RMMicSimilatorView extends LinearLayout {

    /**
     * Declares no methods; notifyStatusChanged uses a set listener only after casting it to
     * MicSimilatorListener.
     */
    public interface StatusChangeListener {
    }

    public RMSwitchTitleView switchTitle;
    public SegmentedGroup simulatorTypeGroup;
    public RadioButton typeZeroRadio;
    public RadioButton typeOneRadio;

    /**
     * Null until setListener is called; while null, changes are still saved but nothing is
     * broadcast.
     */
    public StatusChangeListener listener;

    public RMMicSimilatorView(Context context) {
        super(context);
        initView(context);
    }

    public RMMicSimilatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RMMicSimilatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Initial values are applied before the listeners are attached, so setting up the view writes
     * no preferences and sends no broadcast.
     */
    public void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.filter_mic_similator_view, this, true);

        switchTitle = this.findViewById(R.id.rmMicSimulator);
        switchTitle.titleText.setText(R.string.mic_similator_title);
        simulatorTypeGroup = this.findViewById(R.id.simulatorTypeGroup);
        typeZeroRadio = this.findViewById(R.id.type_zero);
        typeOneRadio = this.findViewById(R.id.type_one);

        boolean isEnable = AppPrefs.get().isMicSimulatorEnabled();
        int color = androidx.core.content.ContextCompat.getColor(getContext(), R.color.recordColor);
        simulatorTypeGroup.setTintColor(color);
        // 0.6 alpha dims the type group while the simulator is off; the switch listener below
        // applies the same rule.
        float alpha = isEnable ? 1f : 0.6f;
        simulatorTypeGroup.setAlpha(alpha);
        switchTitle.switchView.setChecked(isEnable);

        // Order in the handler: save the flag, enable or disable both type buttons, dim or restore
        // the group, then notify.
        switchTitle.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = AppPrefs.get().prefs.edit();
                editor.putBoolean("MicSimulatorEnable", isChecked);
                // commit writes synchronously, so the value is stored before notifyStatusChanged
                // reads the preferences back.
                editor.commit();
                typeZeroRadio.setEnabled(isChecked);
                typeOneRadio.setEnabled(isChecked);
                float alpha = isChecked ? 1f : 0.6f;
                simulatorTypeGroup.setAlpha(alpha);
                notifyStatusChanged();
            }
        });

        // Only type 1 selects the second button; any other stored value falls back to type_zero.
        int index = AppPrefs.get().getSimulatorType() == 1 ? R.id.type_one : R.id.type_zero;
        typeZeroRadio.setEnabled(isEnable);
        typeOneRadio.setEnabled(isEnable);
        simulatorTypeGroup.check(index);

        simulatorTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the two known button ids write a value, but notifyStatusChanged runs for
                // any id.
                if(checkedId == R.id.type_one){
                    SharedPreferences.Editor editor = AppPrefs.get().prefs.edit();
                    editor.putInt("SimulatorType", 1);
                    editor.commit();
                }else if(checkedId == R.id.type_zero){
                    SharedPreferences.Editor editor = AppPrefs.get().prefs.edit();
                    editor.putInt("SimulatorType", 0);
                    editor.commit();
                }
                notifyStatusChanged();
            }
        });
    }

    public void setListener(StatusChangeListener listener){
        this.listener = listener;
    }

    /**
     * Only runs when a listener is set; the intent carries no extras, so receivers have to read
     * the current state from the preferences themselves.
     */
    public void notifyStatusChanged(){
        if(listener != null){
            boolean isEnable = AppPrefs.get().isMicSimulatorEnabled();
            int type = AppPrefs.get().getSimulatorType();
            // The listener has to be a MicSimilatorListener, or this cast throws; the broadcast is
            // sent through its dialog's context.
            Dialog dialog = ((MicSimilatorListener) listener).dialog;
            Intent intent = new Intent("MIC_SIMULTOR_STATUS_CHANGE");
            dialog.getContext().sendBroadcast(intent);
        }
    }
}
