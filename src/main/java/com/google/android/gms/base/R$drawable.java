/*
 * Exposes static final int drawable constants that callers reference by name; since these are
 * compile-time constants, Java inlines their values into referencing code, so changing one needs
 * those callers recompiled.
 */
package com.google.android.gms.base;

public final class R$drawable {

    public static final int common_full_open_on_phone = 2131165310;
    /**
     * Icon constants split into dark, light and disabled groups, the first two with focused,
     * normal and normal_background states; values run consecutively from 2131165311 to 2131165319.
     */
    public static final int common_google_signin_btn_icon_dark = 2131165311;
    public static final int common_google_signin_btn_icon_dark_focused = 2131165312;
    public static final int common_google_signin_btn_icon_dark_normal = 2131165313;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131165314;
    public static final int common_google_signin_btn_icon_disabled = 2131165315;
    public static final int common_google_signin_btn_icon_light = 2131165316;
    public static final int common_google_signin_btn_icon_light_focused = 2131165317;
    public static final int common_google_signin_btn_icon_light_normal = 2131165318;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131165319;
    /**
     * Text constants mirror the icon layout, continuing the run from 2131165320 to 2131165328.
     */
    public static final int common_google_signin_btn_text_dark = 2131165320;
    public static final int common_google_signin_btn_text_dark_focused = 2131165321;
    public static final int common_google_signin_btn_text_dark_normal = 2131165322;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131165323;
    public static final int common_google_signin_btn_text_disabled = 2131165324;
    public static final int common_google_signin_btn_text_light = 2131165325;
    public static final int common_google_signin_btn_text_light_focused = 2131165326;
    public static final int common_google_signin_btn_text_light_normal = 2131165327;
    public static final int common_google_signin_btn_text_light_normal_background = 2131165328;
    /**
     * These two sit apart from that run, starting at 2131165359.
     */
    public static final int googleg_disabled_color_18 = 2131165359;
    public static final int googleg_standard_color_18 = 2131165360;

    /**
     * Private, so the class cannot be instantiated.
     */
    private R$drawable() {}
}
