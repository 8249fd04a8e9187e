/*
 * Runs a filter over PCM from a ConcatPcmReader on its own audio-priority thread and keeps the
 * filtered bytes in an 8192-byte buffer for a non-blocking consumer. Each worker pass first drains
 * the filter's output into outBuffer, then pushes the next source block into the filter. readLock
 * keeps seek() from repositioning the source in the middle of a pass, and writeLock guards
 * outBuffer between the worker, read() and seek(). When flushing is set, four more passes run
 * before ended is set, and read() then hands out what is left and reports the finish once.
 */
package app.audio.editor.record;

import android.os.Process;
import android.util.Log;

import com.midatia.core.RMFilter;
import com.midatia.core.RMPrjStream;

import app.audio.playback.ConcatPcmReader;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FilterBuffer {
    public FilterBuffer(RMFilter filter, RMPrjStream[] streams) {
        this.filter = filter;
        open(streams);

        // Both buffers are allocated after open(), which does not touch them.
        outBuffer = ByteBuffer.allocate(8192);
        tempBuffer = ByteBuffer.allocate(8192);
    }

    public void stopSource() {
        if (this.source != null) {
            this.source.release();
        }
    }

    public interface FilterBufferListener {
        void onFinished(FilterBuffer filterBuffer);
        void onPosition(FilterBuffer filterBuffer, long position);
    }

    public boolean finished = false;
    public boolean closed = false;
    public boolean seeking = false;

    public RMFilter filter;
    public ConcatPcmReader source;
    public FilterBufferListener listener;
    public ByteBuffer outBuffer;
    public long reportedPos;
    public long position;
    public boolean ended = false;
    public boolean flushing = false;
    /**
     * Counts down the passes left after flushing starts; seek() and open() reset it to 4.
     */
    public int flushPasses = 4;
    public boolean finishReported = false;
    public ByteBuffer tempBuffer;
    public Lock writeLock = new ReentrantLock();
    public Lock readLock = new ReentrantLock();
    /**
     * produced sums the per-read counts from source.read since the last seek; written mirrors
     * outBuffer's fill in bytes.
     */
    public long produced,written;

    public Runnable worker = new Runnable() {
        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
            int gotSize = 0;
            finished = false ;
            while (closed == false) {
                // Idles in 20 ms steps while a seek is running, output has ended or there is no
                // source.
                if (seeking || ended || source == null)  {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException ignored) {
                    }
                    continue;
                }

                // While flushing, four more passes are allowed; output is marked ended after the
                // fourth, once that pass's output is in the buffer.
                if (flushing) {
                    flushPasses--;
                }

                readLock.lock();
                try {
                    tempBuffer.clear();
                    // read filter output until 0
                    do {
                        long handle = filter.handle;
                        // A zero handle means the filter has no native instance, so the loop
                        // treats it as having no output; each pull takes at most 2048 bytes.
                        gotSize = handle != 0 ? filter.PullData(handle, tempBuffer.array(), tempBuffer.arrayOffset(), 2048 ) : 0;
                        if (gotSize>0){
                            tempBuffer.position(0);
                            tempBuffer.limit(gotSize);
                            // This blocks until outBuffer has room, so a slow consumer holds the
                            // worker here.
                            writeBuffer(FilterBuffer.this, tempBuffer,gotSize);
                            tempBuffer.clear();
                        }
                    }while (gotSize>0);

                    tempBuffer.clear();
                    // Each read is 512 units, pushed below as gotSize*4 bytes, so a full read is
                    // 2048 bytes and fits in tempBuffer.
                    gotSize = source.read(tempBuffer,512);
                    produced += gotSize ;

                    if  ( gotSize >0) {
                        long handle = filter.handle;
                        if (handle != 0) {
                            filter.PushData(handle, tempBuffer.array(), tempBuffer.arrayOffset(), gotSize*4);
                        }
                    }
                    else {
                        Log.e("Get Zero size","");
                    }
                    if (flushing && flushPasses<=0) ended = true;
                } finally {

                    readLock.unlock();
                }
            }
            finished = true;
            // Clearing thread lets start() start a new worker.
            thread = null;
        }
    };

    public Thread thread;
    /**
     * A call while a worker is running starts no new thread.
     */
    public boolean start(){
        if (thread==null){
            thread = new Thread(worker);
            thread.start();
        }
        return  thread != null;
    }

    /**
     * Spins with 1 ms sleeps until outBuffer has room for gotSize bytes. It gives up and drops the
     * data when the buffer is closed or seeking, so that a seek() waiting on readLock is not
     * blocked behind a full buffer.
     */
    public static void writeBuffer(FilterBuffer filterBuffer, ByteBuffer buffer, int gotSize ){
        while (true){
            filterBuffer.writeLock.lock();
            boolean ok = false;
            try {
                if (filterBuffer.outBuffer.remaining() >= gotSize) {
                    filterBuffer.outBuffer.put(buffer);
                    ok = true;
                }
            } finally {
                filterBuffer.written = filterBuffer.outBuffer.position();
                filterBuffer.writeLock.unlock();
            }
            if (ok || filterBuffer.closed || filterBuffer.seeking) return;
            try { Thread.sleep(1); } catch (InterruptedException ignored) { }
        }
    }

    /**
     * flip() exposes the bytes from the start, then n of them are copied one by one, and compact()
     * moves the rest to the front. For example, with 3000 bytes buffered and 2048 requested, 952
     * bytes are left.
     */
    public final int readFromBuffer(ByteBuffer dst, int bytes2Read ) {
        int n = 0;
        writeLock.lock();
        try {
             n = Math.min(bytes2Read, outBuffer.position());
             outBuffer.flip();
             for (int i = 0; i < n; i++) {
                 dst.put(outBuffer.get());
             }
             outBuffer.compact();
             written = outBuffer.position();
        } finally {

            writeLock.unlock();
        }
        return n;
    }

    /**
     * Gives the milliseconds covered by one 2048-byte pull; for example, a bytesPerMs of 176.4
     * gives 2048/176.4 ≈ 11.6, which truncates to 11.
     */
    public final int getFrameTime() {
        double bytePerMS = filter.bytesPerMs;
        return (int) (2048 / bytePerMS);
    }

    //do not block
    public int read(ByteBuffer dst, int frames) {
        dst.clear();
        int result = 0;
        // Read before the buffer's fill: once output has ended, all of it is in the buffer.
        boolean outputEnded = ended;
        try {
            // Four bytes per frame, so 512 frames need 2048 bytes.
            int bytes2Read = frames * 4 ;
            int available = 0;
            writeLock.lock();
            try {
                 available = outBuffer.position();
            } finally {
                 writeLock.unlock();
            }

            if (outputEnded && available == 0) {
                return 0;
            }

            // A full request is served only when enough bytes are buffered; before the end, a
            // short buffer yields 0 rather than a partial read.
            if (bytes2Read <= available) {
                readFromBuffer(dst, bytes2Read);
                result = frames;
            } else if (outputEnded && available > 0) {
                readFromBuffer(dst, available);
                result = available / 4;
            } else {
                return 0;
            }
            return result;

        } finally {
            if (result > 0) {
                // Reports position less one pull's duration, clamped at 0.
                reportedPos = Math.max(0, position - getFrameTime());
                if (listener != null) listener.onPosition(this, reportedPos);
            } else if (result == 0 && outputEnded && ended && !finishReported) {
                // ended is read again: a seek since the start of this read clears it.
                if (listener != null) listener.onFinished(this);
                finishReported = true;
            }
        }
    }

    /**
     * Setting seeking first lets a worker stuck in writeBuffer return and release readLock; taking
     * readLock then waits out the current pass. With no source, only the flag is toggled.
     */
    public  void seek(long sample) {
        seeking = true;
        this.readLock.lock();
        if (source != null)
        {
            source.seek(sample);
            this.ended = false;
            this.flushPasses = 4;
            this.finishReported = false;
            this.flushing = false;
            this.reportedPos = 0;
            this.position = sample;
            this.produced = 0;

            writeLock.lock();
            // Drops filtered bytes from before the seek so the consumer does not hear them.
            this.outBuffer.clear();
            writeLock.unlock();
        }
        readLock.unlock();
        seeking = false;
    }

    /**
     * Releases any previous source. If the new streams have no length, source stays null and the
     * worker idles until a later open().
     */
    public final void open(RMPrjStream[] streams) {
        if (source != null) source.release();
        reportedPos = 0;

        source = new ConcatPcmReader(streams);
        if (source.totalLength <= 0) {
            source.release();
            source = null;
            return;
        }

        this.ended = false;
        this.flushPasses = 4;
        this.finishReported = false;
        this.flushing = false;
        source.listener =  new PositionCallback(this);
    }

    /** Takes the source's read position and its end, which starts the flush. */
    public static class PositionCallback implements ConcatPcmReader.Listener {
        public final FilterBuffer outer;

        public PositionCallback(FilterBuffer outer) {
            this.outer = outer;
        }
    }
}
