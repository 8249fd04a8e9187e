/*
 * A mutable pair of floats for a range's start and end; nothing enforces that start is no greater
 * than end.
 */
package app.bravinix.listeners;

public class RangeValue {
    public float endValue;
    public float startValue;

    public RangeValue() {
    }
}
