/*
 * Marker interface with no methods, handed to the review listeners.
 */
package app.setting;

public interface ReviewHost {
}
