/*
 * Single-method callback that DialogAction carries alongside its activity.
 */
package app.ui.ad;

public interface ActionCallback {
    void run();
}
