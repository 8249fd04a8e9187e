package app.audio.callback;

import app.audio.edit.TimeRangeTracker;
import com.midatia.core.RMService.RMRecPlayService;

/**
 * Forwards each min/max level pair unchanged to the owning play binder.
 */
public class PeakLevelCallback implements TimeRangeTracker.RangeListener {

    public final RMRecPlayService.PlayBinder owner;

    public PeakLevelCallback(RMRecPlayService.PlayBinder binder) {
        this.owner = binder;
    }

    @Override
    public void onRangeChanged(short min, short max) {
        owner.sendPcmLevels(min, max);
    }
}
