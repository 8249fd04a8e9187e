/*
 * Holds a context and declares the dismissal callback and the method-less listener interface used
 * by the ad classes; DEBUG is always true.
 */
package app.ui.ad;

import android.content.Context;

import app.ui.Constants;

public class AdHelper {

    public static final boolean DEBUG;

    static {
        int defaultValue = Constants.DEFAULT_VALUE;
        DEBUG = true;
    }

    public Context context;

    public AdHelper(Context context) {
        this.context = context;
    }

    public interface AdCallback {
        void onDismiss();
    }

    public interface AdListener {
    }
}
