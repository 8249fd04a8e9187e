/*
 * Broadcast receiver that keeps one banner in step with the ad notices. A remove-ad notice removes
 * the banner's ad, and a checked-purchase notice reloads it when no purchase is recorded.
 */
package app.ui.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.midatia.ezaudiocut_android.ad.RMBannerAD;

import app.billing.AppSettings;

public class AdNoticeReceiver extends BroadcastReceiver {
    public final RMBannerAD banner;

    public AdNoticeReceiver(RMBannerAD banner) {
        this.banner = banner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals("Notice_Remove_AD")) {
            banner.removeAd();
        } else if (intent.getAction().equals("Notice_Checked_IAP_AD")) {
            if (!AppSettings.getInstance().purchased) {
                boolean success = false;
                // Reloading needs the banner's stored ad unit id; with none, nothing is loaded and
                // nothing is logged.
                if (banner.adUnitId != null) {
                    banner.setupADUnitID(banner.adUnitId);
                    banner.loadAd();
                    success = true;
                }
                if (success) {
                    Log.d("Reload banner ad", "");
                }
            }
        }
    }
}
