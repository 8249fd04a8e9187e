/*
 * Runnable that RewardAd posts 15 seconds after a failed load; it calls loadAd only if no rewarded
 * ad has arrived in the meantime.
 */
package app.ads;

public class RewardLoadRetry implements Runnable {
    public final RewardAd reward;

    public RewardLoadRetry(RewardAd rewardAd) {
        this.reward=rewardAd;
    }

    @Override
    public void run() {
        if(!(reward.rewardedAd!=null))
            reward.loadAd();
    }
}
