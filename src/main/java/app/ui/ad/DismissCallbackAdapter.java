package app.ui.ad;

/**
 * Forwards an ad dismissal to a PermissionCallback; a null listener is ignored.
 */
public class DismissCallbackAdapter implements AdHelper.AdCallback {
    public final PermissionCallback listener;

    public DismissCallbackAdapter(PermissionCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss() {
        if (listener != null) {
            listener.onComplete();
        }
    }
}
