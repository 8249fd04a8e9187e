package app.bravinix.listeners;

import com.midatia.ezaudiocut_android.ui.bravinix.TimeLineView;

/**
 * Every call takes the TimeLineView first. Selection setters take int, while the getters return
 * long and float.
 */
public interface TimeLineDelegate {

    long getPlayTime(TimeLineView r);

    void setPlayTime(TimeLineView r, float f);

    long getDuration(TimeLineView r);

    float getZoom(TimeLineView r);

    void setZoom(TimeLineView r, float f);

    float getScroll(TimeLineView r);

    void setScroll(TimeLineView r, float f);

    long getSelectionStart(TimeLineView r);

    void setSelectionStart(TimeLineView r, int i);

    float getSelectionEnd(TimeLineView r);

    void setSelectionEnd(TimeLineView r, int i);

	void setPlaybackRate(TimeLineView timeLineView, float value);
}
