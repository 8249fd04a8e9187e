/*
 * Ad listener wrapping the DialogAction handed to a shown rewarded ad.
 */
package app.ui.ad;

public class CallbackHolder implements AdHelper.AdListener {
    public final DialogAction action;

    public CallbackHolder(DialogAction action) {
        this.action = action;
    }
}
