/*
 * Creates and holds the interstitial, rewarded and rewarded interstitial ad wrappers for a
 * context, and also constructs an open ad. The newest instance is published through a static weak
 * reference, so the static getters return null once nothing else keeps that manager alive. A local
 * broadcast of the remove-ad notice turns off retrying on all three wrappers.
 */
package app.ui.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.midatia.ezaudiocut_android.ad.RMOpenAD;

import java.lang.ref.WeakReference;

public class AdManager {
    /**
     * Replaced by each constructor call; being weak, it does not keep the manager alive on its
     * own.
     */
    public static WeakReference<AdManager> instance;

    public final InterstitialController interstitialController;
    public final RewardAdHolder rewardHolder;
    public final RewardInterstitialHolder rewardInterstitialHolder;
    public final BroadcastReceiver noticeReceiver;

    public Context context;

    public AdManager(Context context) {
        this.context = context;
        interstitialController = new InterstitialController(context);
        rewardHolder = new RewardAdHolder(context);
        rewardInterstitialHolder = new RewardInterstitialHolder(context);
        new RMOpenAD(context);
        instance = new WeakReference<>(this);

        final IntentFilter filter = new IntentFilter();
        filter.addAction("Notice_Remove_AD");
        noticeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                interstitialController.interstitialAd.retryEnabled = false;
                rewardHolder.rewardAd.retryEnabled = false;
                rewardInterstitialHolder.rewardInterstitialAd.retryEnabled = false;
            }
        };
        // Registered with the local broadcasts, where AppSettings sends the notice.
        LocalBroadcastManager.getInstance(this.context).registerReceiver(noticeReceiver, filter);
    }

    /**
     * Returns null if no manager was created or it has been collected, so callers must check
     * before use.
     */
    public static RewardInterstitialHolder getRewardInterstitialHolder() {
        AdManager manager = instance != null ? instance.get() : null;
        return (manager != null) ? manager.rewardInterstitialHolder : null;
    }

    public static InterstitialController getInterstitialController() {
        AdManager manager = instance != null ? instance.get() : null;
        return (manager != null) ? manager.interstitialController : null;
    }
}
