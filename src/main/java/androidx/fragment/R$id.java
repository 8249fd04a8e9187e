/*
 * Holds three static int ID constants, and the private constructor keeps the class from being
 * instantiated.
 */
package androidx.fragment;

public final class R$id {

    public static final int fragment_container_view_tag = 2131231031;
    public static final int special_effects_controller_view_tag = 2131231382;
    public static final int visible_removing_fragment_view_tag = 2131231513;

    private R$id() {}
}
