/*
 * Export settings dialog. At construction it looks up its views and restores the saved export
 * quality and format into two segmented groups, mirroring each choice in a field. Listeners on the
 * groups then track changes. getFileName returns the edited or hinted name, and updateInfo renders
 * duration, format and quality from durationMs, format and quality into the info text.
 */
package app.bravinix.listeners;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.midatia.ezaudiocut_android.R;
import com.optimus.edittextfield.EditTextField;

import app.audio.editor.record.AppPrefs;

import g.e.b.a.g.a.AppHelpers;

import info.hoang8f.android.segmented.SegmentedGroup;

/**
 * 내보내기 설정 다이얼로그
 */
public class ExportSettingsDialog extends Dialog {
  public ImageButton closeButton;
  public TextView infoText;
  public EditTextField nameField;
  public SegmentedGroup formatGroup;
  public SegmentedGroup qualityGroup;
  public Button confirmButton;
  public AppPrefs.RecordFormat format;
  public AppPrefs.AudioQuality quality;
  public long durationMs = 0;

  public ExportSettingsDialog(Context context, int theme) {
    super(context, theme);
    initViews();
  }

  /**
   * Called from the constructor. Every view lookup is null-checked, so the method tolerates views
   * that are not found, and a group that is missing leaves its matching field null.
   */
  public void initViews() {
    closeButton = findViewById(R.id.close_button);
    nameField = findViewById(R.id.name_editor);
    formatGroup = findViewById(R.id.format_group);
    qualityGroup = findViewById(R.id.quality_group);
    confirmButton = findViewById(R.id.export_button);
    infoText = findViewById(R.id.export_info);

    if (closeButton != null) {
      closeButton.setOnClickListener(new DismissClickListener(this));
    }

    setCanceledOnTouchOutside(true);
    // setCancelable(false) comes after setCanceledOnTouchOutside(true). Because of that order,
    // neither the back key nor an outside tap cancels the dialog; the close button dismisses it.
    setCancelable(false);

    if (qualityGroup != null) {
      // The default "high" applies only when the key is absent. A stored string that names no
      // AudioQuality constant makes valueOf throw IllegalArgumentException.
      AppPrefs.AudioQuality saved = AppPrefs.AudioQuality.valueOf(AppPrefs.get().prefs.getString("exportQuality", "high"));
      // 기본값
      quality = AppPrefs.AudioQuality.high;
      // Child order must be high, medium, low: high maps to index 0, medium to 1 and low to 2. Any
      // other value keeps high at index 0.
      int index = 0; // 1st is high quality
      if (saved == AppPrefs.AudioQuality.medium) {
        quality = AppPrefs.AudioQuality.medium;
        index = 1;
      }
      else if (saved == AppPrefs.AudioQuality.low) {
        quality = AppPrefs.AudioQuality.low;
        index = 2;
      }
      int id = qualityGroup.getChildAt(index).getId();
      qualityGroup.check(id);
      // The listener is attached after check(), so restoring the saved choice does not run
      // QualityCheckedListener.
      qualityGroup.setOnCheckedChangeListener(new QualityCheckedListener(this));
    }

    if (formatGroup != null) {
      // Here the default is "mp3" when the key is absent. The aac assignment below is what remains
      // for any saved constant other than aac, mp3 or wav.
      AppPrefs.RecordFormat saved = AppPrefs.RecordFormat.valueOf(AppPrefs.get().prefs.getString("exportFormat", "mp3"));
      // 기본값
      format = AppPrefs.RecordFormat.aac;
      int index = 0;
      if (saved == AppPrefs.RecordFormat.aac) {
        format = AppPrefs.RecordFormat.aac;
        index = 0;
      }
      else if (saved == AppPrefs.RecordFormat.mp3) {
        format = AppPrefs.RecordFormat.mp3;
        index = 1;
      }
      else if (saved == AppPrefs.RecordFormat.wav) {
        format = AppPrefs.RecordFormat.wav;
        index = 2;
      }

      // Child order must be aac, mp3, wav, matching indices 0 to 2. The listener is again attached
      // after the initial check.
      int id = formatGroup.getChildAt(index).getId();
      formatGroup.check(id);
      formatGroup.setOnCheckedChangeListener(new FormatCheckedListener(this));
    }
  }

  /**
   * Returns the trimmed typed name. If that is empty, e.g. "   ", it returns the field's hint
   * instead. It returns null when no name field was found.
   */
  public String getFileName() {
    if (nameField != null) {
      String editedName = nameField.getText().toString().trim();
      if (editedName.length() > 0) {
        return editedName;
      }
      else {
        return nameField.getHint().toString();
      }
    }
    return null;
  }

  /**
   * Needs format and quality to be non-null. initViews sets them only when both groups were found;
   * otherwise the switch or toString below throws.
   */
  public void updateInfo() {
    if (infoText != null) {
      Context context = getContext();
      String qualityString = context.getString(R.string.quality);
      String formatString = context.getString(R.string.format);
      String durationString = context.getString(R.string.duration);

      String line1 = String.format("%s:  %s", durationString, AppHelpers.formatDuration(durationMs));
      // The format shows as its enum string in capitals.
      String line2 = String.format("%s:  %s", formatString, format.toString().toUpperCase());
      String qualityTxt;
      // Only medium and low are matched explicitly; high, and any other constant, falls to the
      // high-quality text.
      switch (quality) {
        case medium:
          qualityTxt = context.getString(R.string.middle_quality);
          break;
        case low:
          qualityTxt = context.getString(R.string.low_quality);
          break;
        default:
          qualityTxt = context.getString(R.string.high_quality);
          break;
      }
      String line3 = String.format("%s:  %s", qualityString, qualityTxt);
      String info = line1 + "\n" + line2 + "\n" + line3;
      infoText.setText(info);
    }
  }
}
