package app.audio.playback;

import app.audio.encode.AudioRecorder;

public class TrackInfo {
    public String filePath;
    public String title;
    public long offset;
    public long length;
    public AudioRecorder recorder;

    /**
     * Only the recorder is set; offset, length, title and path start empty.
     */
    public TrackInfo(AudioRecorder rec) {
        offset = 0;
        length = 0;
        title = null;
        filePath = null;
        recorder= rec;
    }
}
