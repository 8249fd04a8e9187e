/*
 * Stand-in for razerdp BasePopup (io.github.razerdp:BasePopup, not served): a popup over the
 * activity that holds a content layout and shows it at a gravity. Only the members the app calls.
 */
package razerdp.basepopup;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public class BasePopupWindow {
    private final Dialog dialog;
    private View content;
    private int gravity;

    public BasePopupWindow(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Returns the Dialog's own context, which Dialog wraps in a theme wrapper, so it is not the
     * Context passed to the constructor; BasePopup's getContext gives back the host activity.
     */
    public Context getContext() {
        return dialog.getContext();
    }

    /** The root keeps its layout params; its layout_gravity applies unless a gravity is set. */
    public void setContentView(int layoutId) {
        content = LayoutInflater.from(getContext()).inflate(layoutId, new FrameLayout(getContext()), false);
        ViewGroup.LayoutParams params = content.getLayoutParams();
        if (gravity == 0 && params instanceof FrameLayout.LayoutParams) {
            setPopupGravity(((FrameLayout.LayoutParams) params).gravity);
        }
        dialog.setContentView(content, params);
    }

    public View findViewById(int id) {
        return content == null ? null : content.findViewById(id);
    }

    public void setPopupGravity(int gravity) {
        this.gravity = gravity;
        dialog.getWindow().setGravity(gravity);
    }

    public void showPopupWindow() {
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
