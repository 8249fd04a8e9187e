/*
 * Holds one shared integer constant, assigned zero in a static initializer.
 */
package app.ui;

public final class Constants {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

}
