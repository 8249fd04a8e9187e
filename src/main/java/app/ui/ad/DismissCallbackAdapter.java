package app.ui.ad;

/**
 * Forwards an ad dismissal to an AfterAdCallback; a null listener is ignored.
 */
public class DismissCallbackAdapter implements AdHelper.AdCallback {
    public final AfterAdCallback listener;

    public DismissCallbackAdapter(AfterAdCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss() {
        if (listener != null) {
            listener.onComplete();
        }
    }
}
