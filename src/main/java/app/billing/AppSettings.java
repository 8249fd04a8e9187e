/*
 * Holds the app-wide purchase state, reachable through a static instance, and turns billing
 * answers into that state and into local broadcasts. The constructor registers itself as the
 * instance, then asks BillingStandIn, which is given this object, for the current purchase.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The purchase and ads state of the app, one instance made by EZAudioCutAPP.onCreate. A user who
 * has not bought the upgrade is unpaid and sees ads.
 */
public class AppSettings {

    /**
     * getInstance returns null before any constructor has run, and the most recent instance
     * afterwards.
     */
    private static AppSettings instance;

    public Context context;
    /** The upgrade was bought: no ads, no gates. */
    public boolean purchased = false;
    /** Ads may be shown to an unpaid user. */
    public boolean adsEnabled = true;

    public final BillingStandIn billing;

    public AppSettings(Context context) {
        // The application context is kept instead of the one passed in, so an activity is never
        // held here.
        this.context = context.getApplicationContext();
        instance = this;
        billing = new BillingStandIn(this);
        billing.queryPurchase();
    }

    public static AppSettings getInstance() {
        return instance;
    }

    public void startPurchase(Activity activity) {
        billing.launchPurchase(activity);
    }

    /**
     * The billing service's answer. The screens hear that the state is known
     * ("Notice_Checked_IAP_AD"), and, when it has just become paid, that the ads go
     * ("Notice_Remove_AD").
     */
    public void onPurchaseState(boolean paid) {
        // Computed before purchased is overwritten. It is true only on a change from false to
        // true, so repeated paid answers send Notice_Remove_AD once.
        boolean becamePaid = paid && !purchased;
        purchased = paid;
        adsEnabled = !paid;
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(context);
        if (becamePaid) {
            broadcaster.sendBroadcast(new Intent("Notice_Remove_AD"));
        }
        broadcaster.sendBroadcast(new Intent("Notice_Checked_IAP_AD"));
    }
}
