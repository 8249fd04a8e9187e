/*
 * Turns an AudioDeviceInfo into a user-facing label: a localized string chosen by device type,
 * followed by the device's product name in parentheses. The type lookup is a single if-else chain,
 * so supporting another type means adding one branch and one string resource. Labels come from the
 * held Context, so they follow the app's current resources and locale.
 */
package app.audio.playback;

import android.content.Context;
import android.media.AudioDeviceInfo;

import app.R;

public class DeviceNameProvider {
    /**
     * Used for every getString call in describeDevice.
     */
    public Context context;

    public DeviceNameProvider(Context context) {
        this.context = context;
    }

    /**
     * Each listed type constant maps to exactly one string resource, and TYPE_UNKNOWN shares its
     * label with every unlisted type. The product name is always appended, so a built-in speaker
     * whose product name is Phone yields the speaker label followed by (Phone).
     */
    public String describeDevice(AudioDeviceInfo deviceInfo) {
        int type = deviceInfo.getType();
        String label;
        if (type == AudioDeviceInfo.TYPE_UNKNOWN) {
            label = context.getString(R.string.audioDeviceUnknown);
        }
        else if (type == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE) {
            label = context.getString(R.string.audioDeviceBuildInEarpiece);
        }
        else if (type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
            label = context.getString(R.string.audioDeviceBuildInSpeaker);
        }
        else if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
            label = context.getString(R.string.audioDeviceWiredHeadset);
        }
        else if (type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
            label = context.getString(R.string.audioDeviceWiredHeadphones);
        }
        else if (type == AudioDeviceInfo.TYPE_LINE_ANALOG) {
            label = context.getString(R.string.audioDeviceLineAnalog);
        }
        else if (type == AudioDeviceInfo.TYPE_LINE_DIGITAL) {
            label = context.getString(R.string.audioDeviceLineDigital);
        }
        else if (type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
            label = context.getString(R.string.audioDeviceBluetoothSco);
        }
        else if (type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
            label = context.getString(R.string.audioDeviceBluetoothA2dp);
        }
        else if (type == AudioDeviceInfo.TYPE_HDMI) {
            label = context.getString(R.string.audioDeviceHdmi);
        }
        else if (type == AudioDeviceInfo.TYPE_HDMI_ARC) {
            label = context.getString(R.string.audioDeviceHdmiArc);
        }
        else if (type == AudioDeviceInfo.TYPE_USB_DEVICE) {
            label = context.getString(R.string.audioDeviceUsbDevice);
        }
        else if (type == AudioDeviceInfo.TYPE_USB_ACCESSORY) {
            label = context.getString(R.string.audioDeviceUsbAccessory);
        }
        else if (type == AudioDeviceInfo.TYPE_DOCK) {
            label = context.getString(R.string.audioDeviceDock);
        }
        else if (type == AudioDeviceInfo.TYPE_FM) {
            label = context.getString(R.string.audioDeviceFm);
        }
        else if (type == AudioDeviceInfo.TYPE_BUILTIN_MIC) {
            label = context.getString(R.string.audioDeviceBuildInMic);
        }
        else if (type == AudioDeviceInfo.TYPE_FM_TUNER) {
            label = context.getString(R.string.audioDeviceFmTuner);
        }
        else if (type == AudioDeviceInfo.TYPE_TV_TUNER) {
            label = context.getString(R.string.audioDeviceTvTuner);
        }
        else if (type == AudioDeviceInfo.TYPE_TELEPHONY) {
            label = context.getString(R.string.audioDeviceTelephony);
        }
        else if (type == AudioDeviceInfo.TYPE_AUX_LINE) {
            label = context.getString(R.string.audioDeviceAuxLine);
        }
        else if (type == AudioDeviceInfo.TYPE_IP) {
            label = context.getString(R.string.audioDeviceIp);
        }
        else if (type == AudioDeviceInfo.TYPE_BUS) {
            label = context.getString(R.string.audioDeviceBus);
        }
        else if (type == AudioDeviceInfo.TYPE_USB_HEADSET) {
            label = context.getString(R.string.audioDeviceUsbHeadset);
        }
        else if (type == AudioDeviceInfo.TYPE_HEARING_AID) {
            label = context.getString(R.string.audioDeviceHearingAid);
        }
        else if (type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER_SAFE) {
            label = context.getString(R.string.audioDeviceBuildInSpeakerSafe);
        }
        else {
            // Any type not matched above, including types added to AudioDeviceInfo on later
            // platform levels, falls back to the unknown label.
            label = context.getString(R.string.audioDeviceUnknown);
        }
        // getProductName returns a CharSequence, which is converted with toString; the parentheses
        // follow the label with no space.
        label += "(" + deviceInfo.getProductName().toString() + ")";
        return label;
    }
}
