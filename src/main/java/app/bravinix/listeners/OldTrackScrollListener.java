/*
 * Turns touch, pinch and scroll events from the track scroll view into actions on the
 * BraviNixActivityOld it was built with. A touch that begins during playback pauses it and arms
 * resumeAfterScroll, and the end of that touch restarts playback unless the view is flinging.
 * While playback is paused or stopped, the stream player is seeked to the play cursor and the
 * player flushed, either when the touch ends or when scrolling comes to rest. Each scroll maps the
 * horizontal offset to a view start in samples, moves the head and redraws the activity.
 */
package app.bravinix.listeners;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;
import com.midatia.ezaudiocut_android.ui.bravinix.TrackViewScrollView;

import g.e.b.a.g.a.AppHelpers;

/**
 * Listener for track scroll view interaction.
 * Handles scrolling, zooming, and playback resumption based on user touch events.
 */
public class OldTrackScrollListener implements TrackViewScrollView.ScrollDelegate {
    /**
     * Supplies the project, play state, players and views; every callback reads and changes this
     * activity's state directly.
     */
    public final BraviNixActivityOld activity;
    /**
     * Set when a touch paused playback, so playback restarts when the touch ends.
     */
    public boolean resumeAfterScroll;

    public OldTrackScrollListener(BraviNixActivityOld activity) {
        this.activity = activity;
        this.resumeAfterScroll = false;
    }

    @Override
    public void onScale(float focusX, float scale, int phase) {
        // An empty project ignores scroll and zoom input.
        if (activity.project.getLength() == 0) {
            return;
        }

        // scale is raised to the 4th power, e.g. 2 gives 16 and 0.5 gives 0.0625. Only phase 1 zooms;
        // any other phase does nothing.
        float displacement = (float) Math.pow(scale, 4.0);
        if (phase == 0) {
            return;
        }
        if (phase == 1) {
            activity.zoomToScale(displacement);
        }
    }

    @Override
    public void onTouchEnd() {
        long playCursor = activity.getPlayCursor();
        boolean isScrolling = activity.trackScrollView.isFlinging();

        if (activity.playState == BraviNixActivityOld.PlayState.pause ||
                activity.playState == BraviNixActivityOld.PlayState.stop) {
            // The player seeks only when paused or stopped and not flinging. Otherwise
            // onScrollIdle seeks once scrolling stops.
            if (activity.streamPlayer != null && !isScrolling) {
                activity.streamPlayer.seek(playCursor);
                activity.player.flush();
            }
        }

        // A fling drops the pending resume, so playback stays paused.
        if (isScrolling) {
            resumeAfterScroll = false;
        }
        if (resumeAfterScroll) {
            if (!activity.trackScrollView.isFlinging()) {
                activity.startPlayback();
            }
            // Cleared in both cases, so one touch restarts playback at most once.
            resumeAfterScroll = false;
        }
    }

    @Override
    public void onTouchBegin() {
        // Only a touch that begins during playback arms the resume, so touching a paused or
        // stopped track never starts playback when the touch ends.
        if (activity.playState == BraviNixActivityOld.PlayState.play) {
            resumeAfterScroll = true;
            activity.pausePlayback();
        }
    }

    @Override
    public void onScrollIdle() {
        // There is no fling check here, so every call in pause or stop seeks to the current
        // cursor.
        long playCursor = activity.getPlayCursor();
        if (activity.playState == BraviNixActivityOld.PlayState.pause ||
                activity.playState == BraviNixActivityOld.PlayState.stop) {
            if (activity.streamPlayer != null) {
                activity.streamPlayer.seek(playCursor);
                activity.player.flush();
            }
        }
    }

    @Override
    public void onViewScrolled(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Project length in samples; a zero length skips both edge branches and falls through to
        // the general one.
        final long durationSamples = activity.project.getLength();
        // At the left edge, the view starts half a view before 0 so the head at 0 sits in the
        // centre.
        if (scrollX == 0 && durationSamples > 0) {
            // Scroll to beginning
            BraviNixActivityOld.seekTo(activity, -activity.getViewDuration() / 2L);
            // Example: with a view of 441000 samples, the view start above is -220500 and the head
            // goes to sample 0.
            activity.setHeadPosition(0L);
        } else if (scrollX == activity.trackView.getWavBeginMaxX() && durationSamples > 0) {
            // Scroll to end
            BraviNixActivityOld.seekTo(activity, activity.project.getLength() - activity.getViewDuration() / 2L);
            // When scrollX equals getWavBeginMaxX the head is pinned to the project end, e.g.
            // length 1000000 with a view of 441000 gives a view start of 779500 and a head at
            // 1000000.
            long headPos = activity.project.getLength();
            activity.setHeadPosition(headPos);
        } else {
            // Scroll to current position
            float currentPos = activity.trackView.getWavBeginX();
            // The pixel offset becomes dp, and zoomScale turns dp into samples, e.g. 500 dp at a
            // zoomScale of 200 gives a view start of 100000.
            float delta = AppHelpers.pxToDp(activity, currentPos);
            // The cast truncates toward zero, so any fractional sample is dropped.
            long targetPos = (long) (activity.zoomScale * delta);
            BraviNixActivityOld.seekTo(activity, targetPos);
            // The head sits half a view after the view start, e.g. 100000 + 441000 / 2 = 320500.
            long headPos = activity.getViewDuration() / 2L + targetPos;
            activity.setHeadPosition(headPos);
        }

        // Runs after every branch, so the views always redraw with the new view start and head.
        activity.refreshAll();
    }
}
