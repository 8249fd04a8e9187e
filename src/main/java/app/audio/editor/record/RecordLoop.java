package app.audio.editor.record;

import android.os.Message;
import android.util.Log;

import com.midatia.core.RMPrj;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

import app.bravinix.listeners.OldRecorderCallback;

import java.util.concurrent.locks.Lock;

/**
 * Runs on its own thread and keeps reading the microphone until stopRequested is set. Each buffer
 * goes to both outputs, and the UI is refreshed periodically.
 */
public class RecordLoop implements Runnable {
    public final Recorder recorder ;

    public RecordLoop(Recorder recorder){
        this.recorder = recorder;
    }
    @Override
    public void run() {
        int read = 0;
        byte[] readBuffer = new byte[recorder.bufferSize];
        recorder.audioRecord.startRecording();
        // finished is false for the whole loop. It becomes true only after both encoders are
        // closed, so waiters see it only once resources are released.
        recorder.finished = false;
        long refreshCursor = 0;
        while(recorder.stopRequested == false)
        {
            read = recorder.audioRecord.read(readBuffer, 0,  recorder.bufferSize);

            if (recorder.writer != null)
              recorder.writer.encoder.encode(readBuffer, 0, read);

            if (recorder.encoder != null) {
                Lock lock  = recorder.lock;
                // When a lock is supplied, encoder writes are serialized with other holders of
                // that lock. Otherwise they run unguarded.
                if (lock !=null) {
                    lock.lock();
                    recorder.encoder.writePcm(readBuffer, 0, read, 2, 2);
                    recorder.lock.unlock();
                }
                else{
                    recorder.encoder.writePcm(readBuffer, 0, read, 2, 2);
                }
            }


            // Counts 4 bytes as one frame, e.g. 4096 bytes read → 1024 frames.
            recorder.samples += read/4 ;
            // Refreshes the editor about every 1048 frames instead of after every buffer.
            if (recorder.samples - refreshCursor > 1047) {
                final OldRecorderCallback objInstance = (OldRecorderCallback) recorder.manager;
                if (objInstance != null)
                {
                    long pos =  recorder.samples;
                    pos += objInstance.activity.saveOffset;
                    RMPrj project = objInstance.activity.project ;
                    long prjLen = project.GetPrjLen(project.handle);
                    project.updateWindow();
                    long halfW = project.getPageRange();

                    // When recording passes the project end, the length grows by half a window so
                    // the cursor stays inside.
                    if (pos >prjLen) {
                        project.SetPrjLen(project.handle, prjLen+halfW);
                    }
                    // The seek target sits half of the half-window width behind the recorded
                    // position.
                    long p = (pos - objInstance.activity.project.getPageRange()/2);
                    BraviNixActivityOld.seekTo(objInstance.activity, p);
                    Message msg = new Message();
                    msg.what = 12;
                    objInstance.activity.uiHandler.sendMessage(msg);
                }
                refreshCursor =  recorder.samples;
            }
        }

        try {
            recorder.audioRecord.stop();
        } catch (RuntimeException e) {
            Log.e("Stop Failed", e.toString());
        }
        recorder.audioRecord.release();

        if (recorder.writer != null)
            recorder.writer.encoder.close();
        if (recorder.encoder != null)
            recorder.encoder.close();
        recorder.encoder = null;
        recorder.finished = true;
    }
}
