/*
 * Ad event listener for one banner's AdView. Only load failures and successful loads act, the
 * first by logging and the second by showing the banner's views.
 */
package app.ui.ad;

import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.midatia.ezaudiocut_android.ad.RMBannerAD;

public class BannerAdListener extends AdListener {

    public final RMBannerAD banner;
    public final AdView adView;

    public BannerAdListener(RMBannerAD banner, AdView adView) {
        this.banner = banner;
        this.adView = adView;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        Log.d("ad load failed", "failed");
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdLoaded() {
        // Events from an AdView the banner no longer holds are ignored, so a replaced view cannot
        // change the banner's visible state.
        if (adView == banner.adView) {
            banner.loadingView.setVisibility(View.VISIBLE);
            banner.fallbackView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAdImpression() {
    }

    @Override
    public void onAdClosed() {
    }
}
