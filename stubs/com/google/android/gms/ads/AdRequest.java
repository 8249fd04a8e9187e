/* Stand-in for Google Mobile Ads (play-services-ads, not served): only the public members that the app calls; no network. */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
