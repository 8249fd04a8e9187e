package g.e.b.a.g.a;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.midatia.ezaudiocut_android.R;

import app.billing.AppSettings;
import app.ui.ad.ActionCallback;
import app.ui.ad.AdDialog;
import app.ui.ad.AdManager;
import app.ui.ad.DialogAction;
import app.ui.ad.DismissCallbackAdapter;
import app.ui.ad.InterstitialController;
import app.ui.ad.PermissionCallback;

/**
 * App helpers that the obfuscator merged into one class of the ads library.
 */
public class df2 {

    /** Pixels to dp, rounded. */
    public static int e1(Context context, float px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /**
     * Interstitial gate before a feature: the ad shows when InterstitialController allows it, and
     * the feature runs when it is dismissed; otherwise, and for paid users, the feature runs at once.
     */
    public static void o(Activity activity, PermissionCallback callback) {
        InterstitialController controller = AdManager.getInterstitialController();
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
    public static void p(Activity activity, ActionCallback callback) {
        if (AppSettings.getInstance().purchased) {
            callback.run();
            return;
        }
        AdDialog dialog = new AdDialog(activity, R.style.AppDialog);
        dialog.listener = new DialogAction(activity, callback);
        dialog.addContentView(LayoutInflater.from(activity).inflate(R.layout.dialog_ad, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();
    }
}
