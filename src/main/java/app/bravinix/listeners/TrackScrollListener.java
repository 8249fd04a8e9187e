/*
 * Turns track scroll-view gestures into activity updates: pinch scaling zooms, touches pause and
 * resume playback, and scrolling moves the unit position and the head cursor. resumeAfterScroll
 * links onTouchBegin, which sets it when playing stopped for the touch, to onTouchEnd, which
 * resumes only when no fling is running and then clears it.
 */
package app.bravinix.listeners;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;
import com.midatia.ezaudiocut_android.ui.bravinix.TrackViewScrollView;

import app.audio.editor.record.ProjectManager;
import g.e.b.a.g.a.AppHelpers;

public class TrackScrollListener implements TrackViewScrollView.ScrollDelegate {
	public final BraviNixActivity activity;
	public boolean resumeAfterScroll;

	public TrackScrollListener(BraviNixActivity activity) {
		this.activity = activity;
		resumeAfterScroll = false;
	}

	@Override
	public void onScale(float focusX, float scale, int phase) {
		if (activity.project.getLength() == 0)
			return;
		// The zoom is the fourth power of the scale factor: 2 gives 16 and 0.5 gives 0.0625.
		float zoomUnit = (float) Math.pow(scale, 4);
		// Only phase 1 (a scale step) applies zoom. Phase 0 and other values are ignored.
		switch (phase) {
		case 0:
			break;
		case 1:
			activity.applyZoom(zoomUnit);
			break;
		default:
			break;
		}

	}

	@Override
	public void onTouchEnd() {
		activity.getCursorPosition();
		// A fling clears the flag, so playback stays stopped after a flung scroll.
		if (activity.trackScroll.isFlinging()) {
			resumeAfterScroll = false;
		}
		if (resumeAfterScroll == true) {
			if (activity.trackScroll.isFlinging() == false) {
				activity.resumePlay();
			}
			resumeAfterScroll = false;
		}
	}

	@Override
	public void onTouchBegin() {
		ProjectManager.PlayState playState = activity.getPlayState();
		if (playState == ProjectManager.PlayState.PLAY) {
			resumeAfterScroll = true;
			activity.stopPlayback();
		}
	}

	@Override
	public void onScrollIdle() {
		activity.getCursorPosition();
	}

	@Override
	public void onViewScrolled(int x, int y, int oldx, int oldy) {
		long maxUnitX = activity.project.getLength();
		// At the left edge the cursor goes to 0 and the view starts half a visible length earlier;
		// at the largest begin x the cursor goes to the project length.
		if (x == 0 && maxUnitX > 0) {
			BraviNixActivity.applyUnitPosition(activity, -activity.getVisibleLength() / 2);
			activity.setHeadCursorPosition(0);
		} else if (x == activity.trackView.getWavBeginMaxX()
				&& maxUnitX > 0) {
			BraviNixActivity.applyUnitPosition(activity,
					activity.project.getLength() - activity.getVisibleLength() / 2);
			long curUnit = activity.project.getLength();
			activity.setHeadCursorPosition(curUnit);
		} else {
			float curUserX = activity.trackView.getWavBeginX();
			float zoomUnitPerPixel = (float) AppHelpers.pxToDp(activity,
					curUserX);
			// The scroll offset is converted from px to dp, then to samples by zoomScale; for
			// example, 100 dp at a zoomScale of 441 gives 44100.
			long curUnit = (long) (zoomUnitPerPixel * activity.zoomScale);
			BraviNixActivity.applyUnitPosition(activity, curUnit);
			// While the timeline is being dragged, the head cursor is left where it is.
			if (activity.timeLineDragging == false) {
				curUnit += activity.getVisibleLength() / 2;
				activity.setHeadCursorPosition(curUnit);
			}
		}
		activity.refreshAll();
	}

}
