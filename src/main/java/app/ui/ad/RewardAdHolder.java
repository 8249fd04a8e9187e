/*
 * Holds a rewarded ad wrapper created for the given context with a fixed ad unit id.
 */
package app.ui.ad;

import android.content.Context;

import app.ads.RewardAd;

public class RewardAdHolder {
    public RewardAd rewardAd;

    public RewardAdHolder(Context context) {
        rewardAd = new RewardAd(context, "ca-app-pub-0000000000000000/0000000000");
    }
}
