/*
 * Maps named string entries to fixed int identifiers, held as public static final fields of a
 * class that cannot be instantiated. The first group are constant expressions, so javac copies
 * their values into every class that reads them. The basepopup group is set once in the static
 * initializer, so readers load those fields at run time instead.
 */
package razerdp.library;

public final class R$string {

    /**
     * Because these initializers are constants, the fields can serve as switch case labels and
     * annotation arguments, but a changed value reaches other classes only after they are
     * recompiled.
     */
    public static final int abc_action_bar_home_description = 2131755093;

    public static final int abc_action_bar_up_description = 2131755094;

    public static final int abc_action_menu_overflow_description = 2131755095;

    public static final int abc_action_mode_done = 2131755096;

    public static final int abc_activity_chooser_view_see_all = 2131755097;

    public static final int abc_activitychooserview_choose_application = 2131755098;

    public static final int abc_capital_off = 2131755099;

    public static final int abc_capital_on = 2131755100;

    public static final int abc_menu_alt_shortcut_label = 2131755101;

    public static final int abc_menu_ctrl_shortcut_label = 2131755102;

    public static final int abc_menu_delete_shortcut_label = 2131755103;

    public static final int abc_menu_enter_shortcut_label = 2131755104;

    public static final int abc_menu_function_shortcut_label = 2131755105;

    public static final int abc_menu_meta_shortcut_label = 2131755106;

    public static final int abc_menu_shift_shortcut_label = 2131755107;

    public static final int abc_menu_space_shortcut_label = 2131755108;

    public static final int abc_menu_sym_shortcut_label = 2131755109;

    public static final int abc_prepend_shortcut_label = 2131755110;

    public static final int abc_search_hint = 2131755111;

    public static final int abc_searchview_description_clear = 2131755112;

    public static final int abc_searchview_description_query = 2131755113;

    public static final int abc_searchview_description_search = 2131755114;

    public static final int abc_searchview_description_submit = 2131755115;

    public static final int abc_searchview_description_voice = 2131755116;

    public static final int abc_shareactionprovider_share_with = 2131755117;

    public static final int abc_shareactionprovider_share_with_application = 2131755118;

    public static final int abc_toolbar_collapse_description = 2131755119;

    /**
     * The numbers jump after the abc_ block, again here, and again for the basepopup group, so no
     * field's value can be worked out from another's by adding an offset.
     */
    public static final int search_menu_title = 2131755351;

    public static final int status_bar_notification_info_overflow = 2131755365;

    // Assigned in the static initializer, so these are not compile-time constants.
    public static final int basepopup_error_decorview;

    public static final int basepopup_error_destroyed;

    public static final int basepopup_error_non_act_context;

    public static final int basepopup_error_thread;

    public static final int basepopup_has_been_shown;

    public static final int basepopup_host;

    public static final int basepopup_shown_successful;

    public static final int basepopup_window_not_prepare;

    public static final int basepopup_window_prepared;

    static {
        // Java requires each blank final field declared above to get exactly one assignment here.
        // Dropping a line or adding a second one fails compilation. The first read of any of these
        // fields from another class runs this block.
        basepopup_error_decorview = 2131755139;
        basepopup_error_destroyed = 2131755140;
        basepopup_error_non_act_context = 2131755141;
        basepopup_error_thread = 2131755142;
        basepopup_has_been_shown = 2131755143;
        basepopup_host = 2131755144;
        basepopup_shown_successful = 2131755145;
        basepopup_window_not_prepare = 2131755146;
        basepopup_window_prepared = 2131755147;
    }

    /**
     * The private constructor leaves the class usable only through its static fields.
     */
    private R$string() {
    }
}
