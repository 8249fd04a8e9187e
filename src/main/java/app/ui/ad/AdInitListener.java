/*
 * Runs when mobile ads initialization completes and then creates the AdManager for the stored
 * context; the status argument is ignored.
 */
package app.ui.ad;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class AdInitListener implements OnInitializationCompleteListener {
    public final Context context;

    public AdInitListener(Context context) {
        this.context = context;
    }

    @Override
    public void onInitializationComplete(InitializationStatus consentInfo) {
        new AdManager(context);
    }
}
