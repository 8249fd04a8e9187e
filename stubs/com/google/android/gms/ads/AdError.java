/* Stand-in for Google Mobile Ads (play-services-ads, not served): only the public members that the app calls; no network. */
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
