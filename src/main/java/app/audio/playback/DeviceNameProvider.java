package app.audio.playback;

import android.content.Context;
import android.media.AudioDeviceInfo;

import app.R;

/**
 * Turns an AudioDeviceInfo into a display label: a localized type name followed by the device's
 * product name in parentheses.
 */
public class DeviceNameProvider {
    public Context context;

    public DeviceNameProvider(Context context1) {
        context = context1;
    }

    /**
     * Both TYPE_UNKNOWN and any type not listed below get the same audioDeviceUnknown label, so
     * the product name in parentheses is then the only thing that tells devices apart.
     */
    public String describeDevice(AudioDeviceInfo deviceInfo) {
        int type = deviceInfo.getType();
        String hns;
        // The AudioDeviceInfo TYPE_ values are compile-time int constants, so comparing against
        // them needs no runtime lookup.
        if (type == AudioDeviceInfo.TYPE_UNKNOWN) {
            hns = context.getString(R.string.audioDeviceUnknown);
        }
        else if (type == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE) {
            hns = context.getString(R.string.audioDeviceBuildInEarpiece);
        }
        else if (type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
            hns = context.getString(R.string.audioDeviceBuildInSpeaker);
        }
        else if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
            hns = context.getString(R.string.audioDeviceWiredHeadset);
        }
        else if (type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
            hns = context.getString(R.string.audioDeviceWiredHeadphones);
        }
        else if (type == AudioDeviceInfo.TYPE_LINE_ANALOG) {
            hns = context.getString(R.string.audioDeviceLineAnalog);
        }
        else if (type == AudioDeviceInfo.TYPE_LINE_DIGITAL) {
            hns = context.getString(R.string.audioDeviceLineDigital);
        }
        else if (type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
            hns = context.getString(R.string.audioDeviceBluetoothSco);
        }
        else if (type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
            hns = context.getString(R.string.audioDeviceBluetoothA2dp);
        }
        else if (type == AudioDeviceInfo.TYPE_HDMI) {
            hns = context.getString(R.string.audioDeviceHdmi);
        }
        else if (type == AudioDeviceInfo.TYPE_HDMI_ARC) {
            hns = context.getString(R.string.audioDeviceHdmiArc);
        }
        else if (type == AudioDeviceInfo.TYPE_USB_DEVICE) {
            hns = context.getString(R.string.audioDeviceUsbDevice);
        }
        else if (type == AudioDeviceInfo.TYPE_USB_ACCESSORY) {
            hns = context.getString(R.string.audioDeviceUsbAccessory);
        }
        else if (type == AudioDeviceInfo.TYPE_DOCK) {
            hns = context.getString(R.string.audioDeviceDock);
        }
        else if (type == AudioDeviceInfo.TYPE_FM) {
            hns = context.getString(R.string.audioDeviceFm);
        }
        else if (type == AudioDeviceInfo.TYPE_BUILTIN_MIC) {
            hns = context.getString(R.string.audioDeviceBuildInMic);
        }
        else if (type == AudioDeviceInfo.TYPE_FM_TUNER) {
            hns = context.getString(R.string.audioDeviceFmTuner);
        }
        else if (type == AudioDeviceInfo.TYPE_TV_TUNER) {
            hns = context.getString(R.string.audioDeviceTvTuner);
        }
        else if (type == AudioDeviceInfo.TYPE_TELEPHONY) {
            hns = context.getString(R.string.audioDeviceTelephony);
        }
        else if (type == AudioDeviceInfo.TYPE_AUX_LINE) {
            hns = context.getString(R.string.audioDeviceAuxLine);
        }
        else if (type == AudioDeviceInfo.TYPE_IP) {
            hns = context.getString(R.string.audioDeviceIp);
        }
        else if (type == AudioDeviceInfo.TYPE_BUS) {
            hns = context.getString(R.string.audioDeviceBus);
        }
        else if (type == AudioDeviceInfo.TYPE_USB_HEADSET) {
            hns = context.getString(R.string.audioDeviceUsbHeadset);
        }
        else if (type == AudioDeviceInfo.TYPE_HEARING_AID) {
            hns = context.getString(R.string.audioDeviceHearingAid);
        }
        else if (type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER_SAFE) {
            hns = context.getString(R.string.audioDeviceBuildInSpeakerSafe);
        }
        else {
            // Catches every type value not matched above, including ones added to the platform
            // later.
            hns = context.getString(R.string.audioDeviceUnknown);
        }
        // No space is inserted before the parenthesis, so label "L" and product "P" give "L(P)".
        // getProductName returns a CharSequence, hence toString.
        hns += "(" + deviceInfo.getProductName().toString() + ")";
        return hns;
    }
}
