/* Stand-in for Google Mobile Ads (play-services-ads, not served): only the public members that the app calls; no network. */
package com.google.android.gms.ads;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class AdSize {
    public static final AdSize INVALID = new AdSize(0, 0);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * A banner as wide as widthDp: its height grows with the width in bands, at most 15% of the
     * screen height (and 90), at least 50. INVALID when the screen can't be measured.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        Resources resources = context == null ? null
                : (context.getApplicationContext() != null ? context.getApplicationContext() : context).getResources();
        DisplayMetrics metrics = resources == null ? null : resources.getDisplayMetrics();
        if (metrics == null || resources.getConfiguration() == null) return INVALID;
        int screenHeightDp = Math.round(metrics.heightPixels / metrics.density);
        int maxHeight = Math.min(90, Math.round(screenHeightDp * 0.15f));
        int height;
        if (widthDp > 655) height = Math.round(widthDp / 728.0f * 90.0f);
        else if (widthDp > 632) height = 81;
        else if (widthDp > 526) height = Math.round(widthDp / 468.0f * 60.0f);
        else if (widthDp > 432) height = 68;
        else height = Math.round(widthDp / 320.0f * 50.0f);
        return new AdSize(widthDp, Math.max(Math.min(height, maxHeight), 50));
    }
}
