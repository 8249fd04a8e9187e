/*
 * Connects two TimeLineView instances to the activity's project: the top one drags the selection
 * begin and the bottom one drags the selection end. Screen x becomes samples as pxToDp times
 * zoomScale plus curUnitPos, and the getters go the other way with dpToPx of (samples −
 * curUnitPos) / zoomScale. onDrag records in clamped whether the last drag hit a limit, and
 * scrollBack and scrollForward read that flag before moving the track scroll view. onTap sets a
 * new selection range, and every change ends with refreshAll.
 */
package app.bravinix.listeners;

import android.content.Context;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;
import com.midatia.ezaudiocut_android.ui.bravinix.TimeLineView;

import g.e.b.a.g.a.AppHelpers;

/**
 * Timeline callbacks for managing timeline interaction.
 * Handles selection marker dragging and scrolling for timeline views.
 */
public class OldTimeLineCallback implements TimeLineDelegate {
    public final BraviNixActivityOld activity;
    /**
     * The same object as activity, kept as a Context for the dp conversions.
     */
    public Context context;
    /**
     * Set when the last onDrag call had to clamp. While it is set, scrollBack and
     * scrollForward do not scroll.
     */
    public boolean clamped;

    public OldTimeLineCallback(BraviNixActivityOld activity) {
        this.activity = activity;
        this.context = activity;
        this.clamped = false;
    }

    @Override
    public void onDrag(TimeLineView view, float x) {
        // The drag value is turned into a sample offset from the visible start, curUnitPos.
        double scaled = (float) AppHelpers.pxToDp(activity, x);
        // e.g. an x of 10 dp at a zoomScale of 441 gives an offset of 4410 samples.
        long offset = (long) (scaled * activity.zoomScale);
        long newEnd = activity.project.getCurUnitPos() + offset;

        long currentStart = activity.project.getSelBegin();
        long currentEnd = activity.project.getSelEnd();
        long totalDuration = activity.project.getLength();

        // The top timeline moves the selection begin, kept within 0 to selEnd.
        if (view == activity.topTimeLine) {
            long timelineStart;
            // newEnd is compared with the selEnd read before any write, so the begin can meet the
            // end but never pass it.
            if (newEnd < 0) {
                clamped = true;
                timelineStart = 0;
            } else if (newEnd > currentEnd) {
                clamped = true;
                timelineStart = currentEnd;
            } else {
                clamped = false;
                timelineStart = newEnd;
            }
            long selEnd = activity.project.getSelEnd();
            activity.project.SetSelBegin(activity.project.handle,
                Math.min(Math.max(0L, timelineStart), selEnd));
        } else if (view == activity.bottomTimeLine) {
            long timelineEnd;
            // The end is kept within selBegin to the project length, e.g. a drag to 500 with
            // selBegin 1000 sets the end to 1000.
            if (newEnd < currentStart) {
                clamped = true;
                timelineEnd = currentStart;
            } else if (newEnd > totalDuration) {
                clamped = true;
                timelineEnd = totalDuration;
            } else {
                clamped = false;
                timelineEnd = newEnd;
            }
            long duration = activity.project.getLength();
            activity.project.SetSelEnd(activity.project.handle,
                Math.min(Math.max(activity.project.getSelBegin(), timelineEnd), duration));
        }

        // refreshAll runs for any view, even one that is neither timeline, in which case nothing
        // is written.
        activity.refreshAll();
    }

    @Override
    public float getSelectionEndX(TimeLineView view) {
        // The marker x is the dp-to-px of (selEnd − curUnitPos) / zoomScale, so an end left of the
        // view start gives a negative x.
        if (view.orientation == 1) {
            long duration = activity.project.getSelEnd() - activity.project.getCurUnitPos();
            return AppHelpers.dpToPx(context, (float) (duration / activity.zoomScale));
        }
        // -100 is returned for any view type other than 1.
        return -100.0F;
    }

    @Override
    public float getSelectionBeginX(TimeLineView view) {
        if (view.orientation == 0) {
            long duration = activity.project.getSelBegin() - activity.project.getCurUnitPos();
            return AppHelpers.dpToPx(context, (float) (duration / activity.zoomScale));
        }
        // -100 is returned for any view type other than 0.
        return -100.0F;
    }

    @Override
    public void onDragEnd(TimeLineView view, float x) {
        // No implementation needed
    }

    @Override
    public long getSampleRate(TimeLineView view) {
        // The same 44100 is returned for every view.
        return 44100L;
    }

    @Override
    public long getVisibleLength(TimeLineView view) {
        return activity.getViewDuration();
    }

    @Override
    public void onDragStart(TimeLineView view, float x) {
        // No implementation needed
    }

    @Override
    public long getViewStart(TimeLineView view) {
        return activity.project.getCurUnitPos();
    }

    @Override
    public void scrollBack(TimeLineView view, int step) {
        // Scrolling is skipped while the last drag was clamped, so a drag held at a limit does not
        // keep scrolling the track.
        if (!clamped) {
            scrollWaveform(0, step);
        }
    }

    @Override
    public float getHeadCursorX(TimeLineView view) {
        long duration = activity.project.getHeadCursor() - activity.project.getCurUnitPos();
        return AppHelpers.dpToPx(context, (float) (duration / activity.zoomScale));
    }

    @Override
    public void scrollForward(TimeLineView view, int step) {
        if (!clamped) {
            scrollWaveform(1, step);
        }
    }

    @Override
    public void onTap(TimeLineView view, float x) {
        double pos = AppHelpers.pxToDp(context, x);
        // The tap x becomes a sample position the same way as in onDrag: dp times zoomScale plus
        // curUnitPos.
        final long newPos = (long) (pos * activity.zoomScale + activity.project.getCurUnitPos());
        long duration = activity.project.getLength();
        long endPos = activity.project.getSelEnd();
        long startPos = activity.project.getSelBegin();
        long projectStart = activity.project.getCurUnitPos();
        long projectFinish = activity.getViewDuration() + projectStart;

        // An empty project leaves the selection unchanged.
        if (duration == 0) {
            return;
        }

        // A selection lying fully inside the visible range is not replaced by a new one.
        boolean isNewRange = true;
        // All the bounds are strict, and an empty selection counts as new. e.g. with view 0 to
        // 1000, a selection of 200 to 800 blocks a new range, but 0 to 800 does not, since
        // startPos equals projectStart.
        if (endPos < projectFinish && endPos > projectStart && startPos > projectStart && startPos < projectFinish && endPos != startPos) {
            isNewRange = false;
        }
        // The tapped position is clamped to 0 to duration, e.g. -500 becomes 0.
        long updateBegin = Math.min(Math.max(0L, newPos), duration);
        if (view.orientation == 0) {
            // In a type 0 view, a tap at or past the end collapses the selection there, but only
            // when the selection is not fully visible.
            if (updateBegin >= endPos) {
                if (!isNewRange) {
                    return;
                }
                endPos = updateBegin;
            }
        } else if (updateBegin > startPos) {
            endPos = updateBegin;
            updateBegin = startPos;
        } else {
            // A tap at or left of selBegin collapses the selection to the tap point, unless the
            // selection is fully visible.
            if (!isNewRange) {
                return;
            }
            endPos = updateBegin;
        }

        // In a type 0 view, a tap before the end moves only the begin, e.g. end 5000 and a tap at
        // 2000 give 2000 to 5000.
        activity.project.SetSelRange(activity.project.handle, updateBegin, endPos);

        activity.refreshAll();
    }

    /**
     * Mode 0 scrolls back by param and mode 1 scrolls forward. Any other mode gives a delta of 0.
     */
    public final void scrollWaveform(int mode, int param) {
        float delta = 0;
        switch (mode) {
            case 0:
                delta = -param;
                break;
            case 1:
                delta = param;
                break;
        }

        // The step is in dp. It is turned to px and added to the wave begin x plus the track
        // view's offsetX.
        float move = AppHelpers.dpToPx(activity, delta);
        float offset = activity.trackView.getWavBeginX() + activity.trackView.offsetX;
        float max = activity.trackView.getWavBeginMaxX();
        // The scroll target is kept within 0 to getWavBeginMaxX, e.g. -30 becomes 0.
        float trackCurrent = Math.min(max, Math.max(0.0F, offset + move));

        activity.trackScrollView.scrollTo((int) trackCurrent, 0);

        activity.refreshAll();
    }
}
