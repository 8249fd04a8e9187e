/*
 * Holds one static int string constant and blocks instantiation privately.
 */
package com.google.android.gms.common;

public final class R$string {

    public static final int common_google_play_services_unknown_issue = 2131755173;

    private R$string() {}
}
