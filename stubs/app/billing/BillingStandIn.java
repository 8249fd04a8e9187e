/* Stand-in for the store's billing service (none is reachable here): nothing can be bought; it
   answers with the purchase state, unpaid unless a test reports a purchase. */
package app.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class BillingStandIn {
    private final AppSettings settings;
    private boolean paid = false;

    public BillingStandIn(AppSettings settings) {
        this.settings = settings;
    }

    /** Asks for the purchase state; the answer comes later on the main looper. */
    public void queryPurchase() {
        answer();
    }

    /** The purchase flow never completes here, so the answer is the state as it was. */
    public void launchPurchase(Activity activity) {
        answer();
    }

    /** For tests only: the store reports that the user bought the upgrade. */
    public void reportPurchased() {
        paid = true;
        answer();
    }

    private void answer() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                settings.onPurchaseState(paid);
            }
        });
    }
}
