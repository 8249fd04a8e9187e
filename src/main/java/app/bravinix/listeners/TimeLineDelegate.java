package app.bravinix.listeners;

import com.midatia.ezaudiocut_android.ui.bravinix.TimeLineView;

/**
 * Every call takes the TimeLineView first. Selection setters take int, while the getters return
 * long and float.
 */
public interface TimeLineDelegate {

    long getPlayTime(TimeLineView view);

    void setPlayTime(TimeLineView view, float x);

    long getDuration(TimeLineView view);

    float getZoom(TimeLineView view);

    void setZoom(TimeLineView view, float x);

    float getScroll(TimeLineView view);

    void setScroll(TimeLineView view, float x);

    long getSelectionStart(TimeLineView view);

    void setSelectionStart(TimeLineView view, int x);

    float getSelectionEnd(TimeLineView view);

    void setSelectionEnd(TimeLineView view, int x);

	void setPlaybackRate(TimeLineView timeLineView, float value);
}
