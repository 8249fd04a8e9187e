package app.ui.ad;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.midatia.ezaudiocut_android.ad.RMOpenAD;

public class OpenAdCallback extends FullScreenContentCallback {

    public final RMOpenAD openAd;

    public OpenAdCallback(RMOpenAD openAd) {
        this.openAd = openAd;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // Clears the finished ad and the flag before loading, so the next ad can be shown.
        openAd.appOpenAd = null;
        RMOpenAD.isAdShowing = false; /* 廣告關閉，預備載入下一個廣告 */
        openAd.loadAd();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // Nothing to do when the ad fails to show.
    }

    @Override
    public void onAdShowedFullScreenContent() {
        // Sets the shared static flag, which onAdDismissedFullScreenContent clears again.
        RMOpenAD.isAdShowing = true;
    }
}
