/*
 * Holds the shared state of one recording session: the AudioRecord source, the optional encoder
 * and rmeny outputs, the frame count and the volatile flags through which another thread stops
 * RecordLoop and learns when it is done.
 */
package app.audio.editor.record;

import android.media.AudioRecord;

import com.midatia.core.RMEny;

import app.audio.encode.EncoderSelector;

import java.util.concurrent.locks.Lock;

public class Recorder {
     public long samples = 0;
     public AudioRecord audioRecord = null;
     public volatile boolean stopRequested = false;
     /**
      * Starts as true so that a recorder that was never run counts as finished; RecordLoop clears
      * it at the start of its run.
      */
     public volatile boolean finished = true;
     public State state = State.stop;
     public EncoderSelector encoder;
     public RMEny rmeny;
     public String path;
     public int bufferSize = 0;
     public Thread thread;
     /**
      * Optional lock. When it is null, rmeny writes are not guarded.
      */
     public Lock lock = null;
     public RecorderCallback callback;

     public Recorder(String path) {
         this.path = path;
     }

     public interface RecorderCallback {
    };

    public enum State  {
        stop,
        recording,
        pause,
        del;
    }
}
