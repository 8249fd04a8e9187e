/*
 * Adapts a PeakLevelTracker listener to the play binder: each pair of peak values it receives goes
 * straight to the binder's sendPcmLevels.
 */
package app.audio.callback;

import app.audio.edit.PeakLevelTracker;
import com.midatia.core.RMService.RMRecPlayService;

public class PeakLevelCallback implements PeakLevelTracker.PeakListener {

    public final RMRecPlayService.PlayBinder owner;

    public PeakLevelCallback(RMRecPlayService.PlayBinder binder) {
        this.owner = binder;
    }

    @Override
    public void onPeakLevels(short min, short max) {
        owner.sendPcmLevels(min, max);
    }
}
