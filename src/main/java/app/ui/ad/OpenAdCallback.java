package app.ui.ad;

import com.midatia.ezaudiocut_android.ad.RMOpenAD;

public class OpenAdCallback extends g.e.b.a.a.j_2 {

    public final RMOpenAD openAd;

    public OpenAdCallback(RMOpenAD openAd) {
        this.openAd = openAd;
    }

    @Override
    public void a() {
        // Clears the finished ad and the flag before loading, so the next ad can be shown.
        openAd.appOpenAd = null;
        RMOpenAD.isAdShowing = false; /* 廣告關閉，預備載入下一個廣告 */
        openAd.loadAd();
    }

    @Override
    public void b(g.e.b.a.a.a adError) {
        // Nothing to do when the ad fails to show.
    }

    @Override
    public void c() {
        // Sets the shared static flag, which a() clears again.
        RMOpenAD.isAdShowing = true;
    }
}
