/*
 * Runs the decoding loop for one AudioFile. It feeds compressed samples from the extractor into
 * the codec, drains decoded PCM and pushes it into the AudioFile's outBuffer, resampling first
 * when needsResample is set. run holds seekLock for each pass and backs off while seeking, so
 * seekTo can flush the codec between passes. On the output path, feed resamples in 1024-frame
 * chunks, writeChunked splits data too large for outBuffer, and writeToBuffer waits for room under
 * bufferLock. After input ends and a few empty passes follow, the loop sets outputDone, stops the
 * codec and clears threadRunning.
 */
package app.audio.playback;

import android.os.Process;
import android.util.Log;

import java.nio.ByteBuffer;

public class DecodeThread implements Runnable {
    public final AudioFile audioFile;

    /**
     * Staging buffer for writeChunked, reused across calls and reallocated only when too small.
     */
    public ByteBuffer tempBuffer;

    public DecodeThread(AudioFile audioFile) {
        super();
        this.audioFile = audioFile;
        this.tempBuffer = null;
    }

    public void feed(ByteBuffer inputBuffer, int outputBufferSize) {
        if(audioFile.needsResample) {
            // Decoded bytes accumulate in resampleTemp; each full 1024-frame chunk is resampled
            // and removed, and any remainder waits for the next call.
            audioFile.resampleTemp.put(inputBuffer);
            int writeSize = 0;
            int frameChunkSize = 1024;
            // Counts 2 bytes per sample, so a stereo source gives 1024*2*2 = 4096 bytes per chunk
            // and a mono source 2048.
            int frameChunkDataSize = frameChunkSize * audioFile.sourceFormat.channels * 2;
            while (true) {
                if(audioFile.resampleTemp.position() < frameChunkDataSize) {
                    break;
                }
                audioFile.resampleOut.clear();
                writeSize = audioFile.resampler.resample(
                        audioFile.resampleTemp.array(),
                        audioFile.resampleTemp.arrayOffset(),
                        frameChunkDataSize,
                        audioFile.resampleOut.array(),
                        audioFile.resampleOut.arrayOffset());
                // A result of zero or less leaves the chunk in resampleTemp and ends this call.
                if(writeSize <= 0) {
                    break;
                }
                audioFile.resampleOut.position(writeSize);
                audioFile.resampleOut.flip();
                writeChunked(audioFile.resampleOut, writeSize);
                audioFile.resampleTemp.flip();
                // Drops the consumed chunk and moves the rest to the front.
                audioFile.resampleTemp.position(frameChunkDataSize);
                audioFile.resampleTemp.compact();
            }
        } else {
            // Without resampling, the codec output is passed on as it is, sized by BufferInfo.
            writeChunked(inputBuffer, outputBufferSize);
        }
    }

    /**
     * Data larger than outBuffer's capacity could never fit at once, so it is copied in pieces of
     * at most half the capacity, capped at 20480 bytes; with the 44100-byte outBuffer, 50000 bytes
     * go as 20480, 20480 and 9040.
     */
    public void writeChunked(ByteBuffer inputBuffer, int outputBufferSize) {
        if(audioFile.outBuffer.capacity() < outputBufferSize) {
            int chunkSize = Math.min(1024*20, audioFile.outBuffer.capacity() / 2);
            if(tempBuffer == null || tempBuffer.capacity() < chunkSize) {
                tempBuffer = ByteBuffer.allocate(chunkSize*2);
            }

            while(outputBufferSize > 0) {
                try {
                    this.tempBuffer.clear();
                    int size = Math.min(outputBufferSize, chunkSize);
                    inputBuffer.get(this.tempBuffer.array(), this.tempBuffer.arrayOffset(), size);
                    tempBuffer.position(size);
                    tempBuffer.flip();
                    writeToBuffer(tempBuffer, size);
                    outputBufferSize -= size;
                } catch (Exception e) {
                    Log.e("Failed", e.toString());
                }
            }
        } else {
            writeToBuffer(inputBuffer, outputBufferSize);
        }
    }

    /**
     * Writes only when all outputBufferSize bytes fit, so a piece is never split, and otherwise
     * sleeps 1 ms and retries while read frees room. It gives up and drops the data when a stop or
     * seek is pending, which lets the decode thread reach seekLock's release.
     */
    public void writeToBuffer(ByteBuffer inputBuffer, int outputBufferSize) {
        while(true) {
            boolean written = true;
            audioFile.bufferLock.lock();
            try {
                if(audioFile.outBuffer.remaining() >= outputBufferSize) {
                    audioFile.outBuffer.put(inputBuffer);
                    // pendingBytes grows by the requested size under the same lock that readers
                    // take.
                    audioFile.pendingBytes += outputBufferSize;
                } else {
                    written = false;
                }
            } catch (RuntimeException e) {
                Log.e("put Failed", e.toString());
            } finally {
                audioFile.bufferLock.unlock();
            }
            if(written) {
                break;
            }
            if(audioFile.stopRequested || audioFile.seeking) {
                break;
            }
            if(!written) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {}
            }
        }
    }


    @Override
    public void run() {
        // Runs at Android's urgent-audio thread priority.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        audioFile.inputDone = false;
        audioFile.outputDone = false;
        // Polls allowed after input ends before output counts as done
        int MAX_EMPTY_TIME = 3;
        int nEmptyTime = MAX_EMPTY_TIME;

        while(true) {
            if(audioFile.stopRequested) {
                break;
            }

            // While a seek is pending the thread sleeps briefly without taking seekLock, so seekTo
            // can acquire it.
            if(audioFile.seeking) {
                try {
                    Thread.sleep(0, 100);
                } catch (InterruptedException e) {}
                continue;
            }

            audioFile.seekLock.lock();
            try {
                // Drains every ready output buffer before feeding more input; a negative id (no
                // buffer yet, or a format or buffers-changed notice) ends the drain after a short
                // sleep.
                while (true) {
                    int outputId = audioFile.codec.dequeueOutputBuffer(audioFile.bufferInfo, 0);
                    if(outputId > -1 && !audioFile.stopRequested && !audioFile.seeking) {
                        ByteBuffer outputBuffer = audioFile.codec.getOutputBuffer(outputId);
                        feed(outputBuffer, audioFile.bufferInfo.size);
                        outputBuffer.clear();
                        audioFile.codec.releaseOutputBuffer(outputId, false);
                    } else {
                        if(outputId <= -1) {
                            try {
                                Thread.sleep(0, 100);
                            } catch (InterruptedException e) {}
                        }
                        break;
                    }
                }

                if(audioFile.seeking) {
                    continue;
                }
                // Once the extractor runs dry the loop keeps draining with 1 ms sleeps while
                // nEmptyTime counts 3, 2, 1, 0; on the next pass it is -1 and outputDone is set.
                if(audioFile.inputDone) {
                    if(nEmptyTime < 0) {
                        audioFile.outputDone = true;
                        break;
                    } else {
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {}
                        nEmptyTime--;
                    }
                }
                if(!audioFile.inputDone) {
                    int inputId = audioFile.codec.dequeueInputBuffer(0);
                    // With no free input buffer, the next pass retries after draining output
                    // first.
                    if(inputId < 0) {
                        continue;
                    }

                    ByteBuffer inputBuffer = audioFile.codec.getInputBuffer(inputId);
                    inputBuffer.clear();
                    int chunkSize = audioFile.extractor.readSampleData(inputBuffer, 0);
                    // A negative size marks the end of the track; from then on the end is tracked
                    // only by inputDone and the countdown above.
                    if(chunkSize < 0) {
                        audioFile.inputDone = true;
                    } else {
                        // Presentation time and flags are both passed as 0.
                        audioFile.codec.queueInputBuffer(inputId, 0,  chunkSize, 0, 0);
                        audioFile.extractor.advance();
                    }
                }
            } finally {

                audioFile.seekLock.unlock();
            }
        }

        // The codec is stopped before threadRunning is cleared, so close waits for this before
        // releasing it.
        audioFile.codec.stop();
        audioFile.threadRunning = false;
    }
}
