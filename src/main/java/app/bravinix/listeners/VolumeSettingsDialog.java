/*
 * Volume settings dialog. Once a content view is added, it looks up its meters, gain slider,
 * mic-monitor switch and simulator view. It shows the stored mic gain both as text and as a slider
 * position, and wires listeners for the slider, the switch and the simulator. The slider scale is
 * nonlinear, with 0 dB at two thirds of the range.
 */
package app.bravinix.listeners;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midatia.ezaudiocut_android.EZAudioCutAPP;
import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.filter.RMMicSimilatorView;
import com.midatia.ezaudiocut_android.ui.filter.RMSwitchTitleView;
import com.midatia.ezaudiocut_android.ui.filter.RMVUMeter;
import com.midatia.ezaudiocut_android.ui.filter.RMVolGainTitleSliderView;

import app.audio.editor.record.AppPrefs;

/**
 * 볼륨 설정 다이얼로그
 */
public class VolumeSettingsDialog extends Dialog {
  public TextView labelText;
  public RMVUMeter leftMeter;
  public RMVUMeter rightMeter;
  public RMVolGainTitleSliderView gainSlider;
  public RMSwitchTitleView micSwitch;
  public RMMicSimilatorView similarityView;

  /**
   * The constructor looks up no views. initViews must not run before the layout is attached,
   * because it uses every view without null checks.
   */
  public VolumeSettingsDialog(Context context, int theme) {
    super(context, theme);
  }

  public void initViews() {
    labelText = findViewById(R.id.labelText);
    leftMeter = findViewById(R.id.leftMeter);
    rightMeter = findViewById(R.id.rightMeter);
    gainSlider = findViewById(R.id.gainSlider);
    micSwitch = findViewById(R.id.micSwitch);
    similarityView = findViewById(R.id.similarityView);
    labelText.setText(getContext().getString(R.string.avg_input_db) + ": ");
    // Recording gain
    float gainDb = AppPrefs.get().getMicGainDb();
    String langAppend = getContext().getString(R.string.global_gain) + ": ";
    gainSlider.titleText.setText(langAppend + formatGain(gainDb));
    // Map dB gain to slider position
    float guiValue = 0;
    // Below 0 dB the position is the linear factor times 2/3, e.g. -6 dB gives 0.501 × 0.667 ≈
    // 0.334. Above 0 dB it is 2/3 plus (factor − 1) × (2/3)/5, e.g. +6 dB gives 0.667 + 0.995 ×
    // 0.133 ≈ 0.800. The end of the range, 1.0, is reached at a factor of 6, about +15.6 dB.
    if (Math.abs(gainDb) > 0.00001) {
      if (gainDb < 0) {
        // Negative zone, make 0 ~ 0.666666
        guiValue = (float)(Math.pow(10.0, gainDb / 20.0f) * 0.6666666);
      }
      else {
        // Positive zone between 0.666666 ~ 1.0
        float pt = (float)(Math.pow(10.0, gainDb / 20.0f) - 1.0);
        guiValue = (float)(0.6666666 + pt * 0.6666666 / 5.0);
      }
    }
    else {
      // Gains within 0.00001 dB of zero map exactly to the 2/3 mark.
      guiValue = 0.6666666f;
    }
    gainSlider.volumeSlider.setProgress(guiValue);
    // The listener gets the same title prefix, so it can rebuild the gain text with the same
    // label.
    gainSlider.volumeSlider.setListener(new VolumeSliderListener(this, langAppend));
    String langText = getContext().getString(R.string.mic_monitor) + ": ";
    micSwitch.titleText.setTextSize(14);
    micSwitch.titleText.setText(langText);
    // The switch state is set before this run attaches its toggle listener, so on the first run it
    // stores no preference and sends no broadcast.
    updateMicSwitch();
    micSwitch.switchView.setOnCheckedChangeListener(new MicMonitorToggleListener(this));
    similarityView.setListener(new MicSimilatorListener(this));
  }

  @Override
  public void addContentView(View view, ViewGroup.LayoutParams params) {
    super.addContentView(view, params);
    view.getContext();
    // initViews runs only after super.addContentView, so the lookups find the views just added.
    initViews();
  }

  /**
   * Always one decimal place with a leading space, and a plus sign for zero and above, e.g. 3
   * gives " +3.0dB", 0 gives " +0.0dB" and -1.5 gives " -1.5dB". String.format uses the default
   * locale, so the decimal separator can vary.
   */
  public String formatGain(float gain) {
    String rs;
    if (gain >= 0) {
      rs = String.format(" +%.1fdB", gain);
    }
    else {
      rs = String.format(" %.1fdB", gain);
    }
    return rs;
  }

  /**
   * Checks the switch only when the preference is set and a headset is connected. This method
   * writes no preference itself.
   */
  public void updateMicSwitch() {
    boolean isMicOutEnabled = AppPrefs.get().isMicOutEnabled();
    // Check if we are using headset
    EZAudioCutAPP application = (EZAudioCutAPP)EZAudioCutAPP.appContext;
    if (!application.isHeadsetConnected()) {
      // Mic monitoring is only allowed with a headset
      isMicOutEnabled = false;
    }
    micSwitch.switchView.setChecked(isMicOutEnabled);
  }

}
