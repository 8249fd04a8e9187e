/*
 * Captures microphone PCM on a worker thread until the recorder's stopRequested flag is set. Each
 * block goes to the optional encoder and to the optional rmeny writer. About every 1048 frames, it
 * moves the old recorder activity's view to follow the recording. On exit, it stops and releases
 * AudioRecord, closes both outputs and sets finished last, so a thread that waits on finished sees
 * the cleanup done.
 */
package app.audio.editor.record;

import android.os.Message;
import android.util.Log;

import com.midatia.core.RMPrj;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

import app.bravinix.listeners.OldRecorderCallback;

import java.util.concurrent.locks.Lock;

public class RecordLoop implements Runnable {
    public final Recorder recorder ;

    public RecordLoop(Recorder recorder){
        this.recorder = recorder;
    }
    @Override
    public void run() {
        int read = 0;
        // bufferSize must be set before the loop starts, because it sizes both the array and each
        // read.
        byte[] readBuffer = new byte[recorder.bufferSize];
        recorder.audioRecord.startRecording();
        recorder.finished = false;
        long refreshCursor = 0;
        while(recorder.stopRequested == false)
        {
            read = recorder.audioRecord.read(readBuffer, 0,  recorder.bufferSize);

            if (recorder.encoder != null)
              recorder.encoder.encoder.encode(readBuffer, 0, read);

            if (recorder.rmeny != null) {
                Lock lock  = recorder.lock;
                // When a lock is supplied, rmeny writes are serialized with other holders of
                // that lock. Otherwise they run unguarded.
                if (lock !=null) {
                    lock.lock();
                    recorder.rmeny.writePcm(readBuffer, 0, read, 2, 2);
                    recorder.lock.unlock();
                }
                else{
                    recorder.rmeny.writePcm(readBuffer, 0, read, 2, 2);
                }
            }


            // read is in bytes at four bytes per frame, so samples counts frames.
            recorder.samples += read/4 ;
            // For example, a 4096-byte buffer gives 1024 frames per read, so the view refreshes on
            // every second read.
            if (recorder.samples - refreshCursor > 1047) {
                final OldRecorderCallback binding = (OldRecorderCallback) recorder.callback;
                if (binding != null)
                {
                    long pos =  recorder.samples;
                    // saveOffset places the recording at its position in the project timeline.
                    pos += binding.activity.saveOffset;
                    RMPrj project = binding.activity.project ;
                    long prjLen = project.GetPrjLen(project.handle);
                    project.updateWindow();
                    long pageRange = project.getPageRange();

                    // When recording passes the project end, the length grows by one page range so
                    // the cursor stays inside.
                    if (pos >prjLen) {
                        project.SetPrjLen(project.handle, prjLen+pageRange);
                    }
                    // The seek target sits half a page range behind the recorded
                    // position.
                    long seekPos = (pos - binding.activity.project.getPageRange()/2);
                    BraviNixActivityOld.seekTo(binding.activity, seekPos);
                    Message msg = new Message();
                    msg.what = 12;
                    binding.activity.uiHandler.sendMessage(msg);
                }
                refreshCursor =  recorder.samples;
            }
        }

        // stop() can throw if recording never started properly; catching it lets release() and the
        // closes still run.
        try {
            recorder.audioRecord.stop();
        } catch (RuntimeException e) {
            Log.e("Stop Failed", e.toString());
        }
        recorder.audioRecord.release();

        if (recorder.encoder != null)
            recorder.encoder.encoder.close();
        if (recorder.rmeny != null)
            recorder.rmeny.close();
        recorder.rmeny = null;
        recorder.finished = true;
    }
}
