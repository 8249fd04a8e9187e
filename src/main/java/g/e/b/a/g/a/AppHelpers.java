/*
 * Stateless static helpers for the UI. They convert units through the display density, and format
 * dates, durations and frame positions as text. They also look up resource ids by reflection and
 * provide two gates that either show an ad first or run the action at once. Both gates read
 * AppSettings.getInstance().purchased on every call, so a purchase applies from the next request
 * on.
 */
package g.e.b.a.g.a;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.midatia.ezaudiocut_android.R;

import app.audio.edit.DateStyle;

import app.billing.AppSettings;
import app.ui.ad.ActionCallback;
import app.ui.ad.AdDialog;
import app.ui.ad.AdManager;
import app.ui.ad.DialogAction;
import app.ui.ad.DismissCallbackAdapter;
import app.ui.ad.InterstitialController;
import app.ui.ad.AfterAdCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers of the app: sizes, time and date labels, resource lookup and the ad gates.
 */
public class AppHelpers {

    /** Dp to pixels, rounded. */
    public static int dpToPx(Context context, float dp) {
        // Example: 10 dp at density 2.75 gives 27.5, rounded to 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** A date as the lists show it, e.g. "2024-05-01 09:30" (the one style the app uses). */
    public static String formatDate(Date date, DateStyle style) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }

    /** A time in milliseconds as hours, minutes and seconds, e.g. 83000 gives "00:01:23". */
    public static String formatDuration(long ms) {
        // Hours are not wrapped, so 90000000 ms gives "25:00:00".
        return String.format("%02d:%02d:%02d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60);
    }

    /**
     * A frame count at 44.1 kHz as a time label: [h:][mm:]ss[.cc]. Hours and minutes show when
     * asked or when not zero; millis adds hundredths.
     */
    public static String formatFrames(long frames, boolean hours, boolean minutes, boolean millis) {
        // cs is centiseconds. Example: 66150 frames give cs 150 and s 1, so with every flag off
        // the text is "01", and with millis it is "01.50". Negative frames count as 0.
        long cs = Math.max(0, frames) * 100 / 44100, s = cs / 100, m = s / 60, h = m / 60;
        String text = String.format(Locale.US, "%02d", s % 60);
        if (minutes || m > 0) text = String.format(Locale.US, "%02d:", hours || h > 0 ? m % 60 : m) + text;
        if (hours || h > 0) text = h + ":" + text;
        return millis ? text + String.format(Locale.US, ".%02d", cs % 100) : text;
    }

    /** The id of the resource named name in an R class (e.g. R.string.class), 0 if there is none. */
    public static int resourceId(String name, Class<?> rClass) {
        try {
            // Reads the public static field by name; a name with no such field ends in the catch
            // and gives 0.
            return rClass.getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    /** Pixels to dp, rounded. */
    public static int pxToDp(Context context, float px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /**
     * Interstitial gate before a feature: the ad shows when InterstitialController allows it, and
     * the feature runs when it is dismissed; otherwise, and for paid users, the feature runs at once.
     */
    public static void showInterstitialThen(Activity activity, AfterAdCallback callback) {
        InterstitialController controller = AdManager.getInterstitialController();
        // A purchase or a missing controller short-circuits before showAd, so no ad is tried. When
        // showAd returns false, the callback runs here; otherwise DismissCallbackAdapter is left
        // to run it.
        if (AppSettings.getInstance().purchased || controller == null
                || !controller.showAd(activity, new DismissCallbackAdapter(callback))) {
            callback.onComplete();
        }
    }

    /**
     * Rewarded-interstitial gate before a feature: unpaid users get the ad dialog (watch: the
     * feature runs after the reward; upgrade: the purchase starts; close: nothing); paid users go
     * straight to the feature.
     */
    public static void showRewardedThen(Activity activity, ActionCallback callback) {
        // Paid users skip the dialog entirely, and the callback runs synchronously on the caller's
        // thread.
        if (AppSettings.getInstance().purchased) {
            callback.run();
            return;
        }
        AdDialog dialog = new AdDialog(activity, R.style.AppDialog);
        dialog.listener = new DialogAction(activity, callback);
        // Inflating with a null root drops the layout root's own params, so the full-width,
        // wrap-height params given here decide its size.
        dialog.addContentView(LayoutInflater.from(activity).inflate(R.layout.dialog_ad, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();
    }
}
