/*
 * Connects the two selection timelines to the project: it converts touch x in pixels to project
 * unit positions and back, moves the selection begin or end on drag and tap, and scrolls the track
 * at the edges. A position maps as viewStart + dp * zoomScale, with dp from pxToDp, and back as
 * (pos - viewStart) / zoomScale in dp converted to px. onDragStart pauses playback and sets
 * timeLineDragging, onDrag moves an edge and the head cursor, and onDragEnd snaps the cursor to
 * that edge and resumes if wasPlaying. The clamped flag set by onDrag gates scrollBack and
 * scrollForward.
 */
package app.bravinix.listeners;

import android.content.Context;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;
import com.midatia.ezaudiocut_android.ui.bravinix.TimeLineView;

import app.audio.editor.record.ProjectManager;
import g.e.b.a.g.a.AppHelpers;

public class TimeLineCallback implements TimeLineDelegate {
	public final BraviNixActivity activity;
	/**
	 * Same object as activity, held as a Context for the dp and px conversions.
	 */
	public Context context;
	/**
	 * Set by onDrag when the last drag was pinned to a bound. While it is set, scrollBack
	 * and scrollForward do not scroll the track.
	 */
	public boolean clamped;
	/**
	 * Records whether onDragStart paused playback, so that onDragEnd can resume it.
	 */
	public boolean wasPlaying;

	public TimeLineCallback(BraviNixActivity activity) {
		this.activity = activity;
		context = activity;
		clamped = false;
		wasPlaying = false;
	}

	@Override
	public void onDrag(TimeLineView view, float x) {
		// Example: view start 1000, x worth 50 dp and zoomScale 20 give wheelPos 1000 + 50 * 20 =
		// 2000.
		double k = (float) AppHelpers.pxToDp(activity, x);
		long wheelPos = activity.project.getCurUnitPos()
				+ (long) (k * activity.zoomScale);
		long beginPos = activity.project.getSelBegin();
		long endPos = activity.project.getSelEnd();
		long totalLength = activity.project.getLength();
		// The top timeline moves the selection begin, limited to 0..selEnd; hitting either limit
		// sets clamped.
		if (view == activity.timeLineTop) {
			if (wheelPos < 0) {
				wheelPos = 0;
				clamped = true;
			} else if (wheelPos > endPos) {
				wheelPos = endPos;
				clamped = true;
			} else {
				clamped = false;
			}
			long vEndPos = activity.project.getSelEnd();
			long selBegin = Math.min(Math.max(0, wheelPos), vEndPos);
			activity.project.SetSelBegin(activity.project.handle, selBegin);
		} else if (view == activity.timeLineBottom) {
			if (wheelPos < beginPos) {
				wheelPos = beginPos;
				clamped = true;
			} else if (wheelPos > totalLength) {
				wheelPos = totalLength;
				clamped = true;
			} else {
				clamped = false;
			}
			long vTotalLength = activity.project.getLength();
			long selEnd = Math.min(Math.max(activity.project.getSelBegin(), wheelPos),
					vTotalLength);
			activity.project.SetSelEnd(activity.project.handle, selEnd);
		}
		// The head cursor follows the dragged edge at its clamped position.
		activity.setHeadCursorPosition(wheelPos);
		activity.refreshAll();
	}

	@Override
	public float getSelectionEndX(TimeLineView view) {
		// Only a view with orientation 1 reports an end x; any other gets -100, a negative x
		// outside the view.
		if (view.orientation == 1) {
			long length = activity.project.getSelEnd()
					- activity.project.getCurUnitPos();
			// Inverse of the onDrag mapping: e.g. selEnd 2000, view start 1000 and zoomScale 20
			// give 50 dp, then converted to px.
			float pixelLength = AppHelpers.dpToPx(context, (float) (length / activity.zoomScale));
			return pixelLength;
		}
		return -100;
	}

	@Override
	public float getSelectionBeginX(TimeLineView view) {
		// Only a view with orientation 0 reports a begin x; any other gets -100.
		if (view.orientation == 0) {
			long length = activity.project.getSelBegin()
					- activity.project.getCurUnitPos();
			float pixelLength = AppHelpers.dpToPx(context, (float) (length / activity.zoomScale));
			return pixelLength;

		}
		return -100;
	}

	@Override
	public long getVisibleLength(TimeLineView view) {
		return activity.getVisibleLength();
	}

	@Override
	public void onDragEnd(TimeLineView view, float x) {
		// The cursor lands on the released timeline's edge: the end for the bottom view, the begin
		// for any other.
		long wheelPos = activity.project.getSelBegin();
		if (view == activity.timeLineBottom) {
			wheelPos = activity.project.getSelEnd();
		}
		activity.setHeadCursorPosition(wheelPos);
		// onDragStart sets this flag. While it is set, TrackScrollListener leaves the cursor
		// where it is.
		activity.timeLineDragging = false;
		// Playback resumes only if onDragStart paused it.
		if (wasPlaying == true) {
			activity.syncPlayCursor();
			activity.resumePlay();
		}
	}

	@Override
	public void scrollBack(TimeLineView view, int step) {
		if (clamped == false) {
			scrollTrack(0, step);
		}
	}

	@Override
	public void onDragStart(TimeLineView view, float x) {
		activity.timeLineDragging = true;
		// Reset on every drag so a value from an earlier drag cannot resume playback.
		wasPlaying = false;
		if (activity.getPlayState() == ProjectManager.PlayState.PLAY) {
			wasPlaying = true;
			activity.pausePlayback();
		}
	}

	@Override
	public float getHeadCursorX(TimeLineView view) {
		// Same mapping as the selection edges, but for the head cursor and for either orientation.
		long length = activity.project.getHeadCursor()
				- activity.project.getCurUnitPos();
		float pixelLength = AppHelpers.dpToPx(context,
				(float) (length / activity.zoomScale));
		return pixelLength;
	}

	@Override
	public void scrollForward(TimeLineView view, int step) {
		if (clamped == false) {
			scrollTrack(1, step);
		}
	}

	@Override
	public long getViewStart(TimeLineView view) {
		long pos = activity.project.getCurUnitPos();
		return pos;
	}

	@Override
	public void onTap(TimeLineView view, float x) {
		// The tap maps to a unit position as in onDrag and is clamped to 0..length once the
		// project is known to be non-empty.
		double posDelta = AppHelpers.pxToDp(context, x);
		long wheelPos = (long) (posDelta * activity.zoomScale
				+ activity.project.getCurUnitPos());
		long totalLength = activity.project.getLength();
		// An empty project has no position to select.
		if (totalLength == 0) {
			return;
		}
		long endPos = activity.project.getSelEnd();
		long beginPos = activity.project.getSelBegin();
		long startPos = activity.project.getCurUnitPos();
		long visibleEnd = startPos + activity.getVisibleLength();
		// false only while both selection edges lie strictly inside the visible range and differ
		boolean clampPartial = endPos >= visibleEnd || endPos <= startPos
				|| beginPos <= startPos || beginPos >= visibleEnd
				|| endPos == beginPos;
		wheelPos = Math.min(Math.max(0, wheelPos), totalLength);
		// Orientation 0 edits the begin: a tap before selEnd gives the range tap..selEnd; a tap at
		// or after it collapses the range to the tap point only when clampPartial is true,
		// otherwise the tap is ignored. Example: view 0..1000 and selection 100..500; a tap at 50
		// gives 50..500, while a tap at 600 does nothing.
		if (view.orientation == 0) {
			if (wheelPos >= endPos) {
				if (!clampPartial) {
					return;
				}
				endPos = wheelPos;
			}
		} else {
			// Any other orientation edits the end: a tap after selBegin gives selBegin..tap; a tap
			// at or before it collapses the range to the tap point, again only when clampPartial
			// is true.
			if (wheelPos > beginPos) {
				endPos = wheelPos;
				wheelPos = beginPos;
			} else {
				if (!clampPartial) {
					return;
				}
				endPos = wheelPos;
			}
		}
		activity.project.SetSelRange(activity.project.handle, wheelPos, endPos);
		boolean paused = false;

		// Playback is paused around the cursor move and resumed after syncPlayCursor, as in the
		// drag path.
		if (activity.getPlayState() == ProjectManager.PlayState.PLAY) {
			paused = true;
			activity.pausePlayback();
		}
		// The cursor goes to the begin for the top timeline and the end otherwise, read back after
		// SetSelRange.
		wheelPos = view == activity.timeLineTop ? activity.project.getSelBegin()
				: activity.project.getSelEnd();
		activity.setHeadCursorPosition(wheelPos);

		if (paused == true) {
			activity.syncPlayCursor();
			activity.resumePlay();
		}
		activity.refreshAll();
	}

	/**
	 * Direction 0 scrolls back and 1 forward; any other value gives a zero delta but still
	 * rescrolls and refreshes. The dp step becomes px, is added to the waveform begin x plus
	 * offsetX, and is clamped to 0..getWavBeginMaxX before scrollTo.
	 */
	public final void scrollTrack(int direction, int posOffset) {
		float delta = 0;
		if (direction == 0) {
			delta = -posOffset;
		} else if (direction == 1) {
			delta = posOffset;
		}
		delta = AppHelpers.dpToPx(activity, delta);
		float beginW = activity.trackView.getWavBeginX();
		float offsetX = activity.trackView.offsetX;
		float beginX = beginW + offsetX;
		float maxBeginX = activity.trackView.getWavBeginMaxX();
		beginX = Math.min(maxBeginX, Math.max(0, beginX + delta));
		activity.trackScroll.scrollTo((int) beginX, 0);
		activity.refreshAll();
	}

	@Override
	public long getSampleRate(TimeLineView view) {
		// Returns the same fixed value for every view.
		return 44100;
	}

}
