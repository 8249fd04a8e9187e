/*
 * Reads the app's recording and playback settings from a private SharedPreferences file, each
 * getter returning the stored value or a fixed default when the key is absent. One instance is
 * held by the application object and reached through get().
 */
package app.audio.editor.record;

import android.content.Context;
import android.content.SharedPreferences;

import com.midatia.ezaudiocut_android.EZAudioCutAPP;

public class AppPrefs {
    /**
     * Preferences live in the file named "preset", opened with MODE_PRIVATE (private to this app).
     */
    public AppPrefs(Context context) {
        this.prefs = context.getSharedPreferences("preset", Context.MODE_PRIVATE);
    }
    /**
     * Returns the shared instance kept in the application object's appPrefs field.
     */
    public static AppPrefs get() {
        return ((EZAudioCutAPP) EZAudioCutAPP.appContext).appPrefs;
    }
    public enum RecordFormat {
        aac("aac"),
        mp3("mp3"),
        wav("wav");

        public String label;

        RecordFormat(String label) {
            this.label = label;
        }
    }
    public enum AudioQuality { high,medium,low }

    /**
     * valueOf needs the stored string to match an enum constant name exactly, otherwise it throws
     * IllegalArgumentException; with no stored value the default "wav" gives wav.
     */
    public RecordFormat getRecordFormat() {
       return RecordFormat.valueOf(prefs.getString("recordFormat", "wav"));
    }

    /**
     * The key is spelled "micphoneGainDB" and must stay so to find stored values; the default is 0
     * dB.
     */
    public Float getMicGainDb() {
        return prefs.getFloat("micphoneGainDB", 0);
    }

    public Boolean isMicOutEnabled() {
        return prefs.getBoolean("isMicphoneOut", false);
    }

    public Integer getSimulatorType() {
        return prefs.getInt("SimulatorType", 0);
    }

    public  Boolean isMicSimulatorEnabled() {
        return prefs.getBoolean("MicSimulatorEnable", false);
    }

    /**
     * Unlike the other flags, this one defaults to true.
     */
    public Boolean isPrjLoopPlay() {
        return prefs.getBoolean("isPrjLoopPlay", true);
    }
    public SharedPreferences prefs;
}
