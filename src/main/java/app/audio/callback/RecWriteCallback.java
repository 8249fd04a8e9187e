/*
 * Receives recorded PCM for the play binder. onData appends each block to the shared ring buffer
 * that PlayBufferCallback drains for mic output, tracks per-channel peaks for the level meter,
 * grows the sample sink's length and posts a what-12 message with the frame count. onProgress
 * extends the project when recording passes its end and keeps the recorded position centred on
 * screen.
 */
package app.audio.callback;

import android.os.Bundle;
import android.os.Message;

import com.midatia.core.RMService.RMRecPlayService;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

import app.audio.encode.AudioRecorder;
import app.audio.edit.PeakLevelTracker;
import app.audio.playback.RingBuffer;
import app.audio.playback.TrackInfo;

public class RecWriteCallback implements AudioRecorder.Listener {

    public final RMRecPlayService.PlayBinder owner;

    public RecWriteCallback(RMRecPlayService.PlayBinder binder) {
        this.owner = binder;
    }

    @Override
    public void onProgress(long sampleTime) {
        BraviNixActivity.RecPlayCallback playCallback = (BraviNixActivity.RecPlayCallback) owner.callback;
        BraviNixActivity activity = playCallback.activity;
        RMRecPlayService.PlayBinder playService = activity.playService;
        if (playService != null) {
            TrackInfo sampleSink = playService.sampleSink;
            if (sampleSink != null) {
                long position = sampleTime + sampleSink.offset;
                long total = activity.project.GetPrjLen(activity.project.handle);
                long extend = playCallback.activity.project.getPageRange();

                // When recording passes the project length, the length grows by one page range
                // rather than to the position itself.
                if (position > total) {
                    long length = total + extend;
                    playCallback.activity.project.SetPrjLen(playCallback.activity.project.handle, length);
                }

                long pageRange = playCallback.activity.project.getPageRange();
                long halfRange = pageRange / 2;

                // With a page range of 88200 and position 100000, leftTime is 55900, which puts
                // the position in the middle of the page.
                long leftTime = position - halfRange;
                BraviNixActivity.applyUnitPosition(playCallback.activity, leftTime);
                playCallback.activity.runOnUiThread(playCallback.scrollTask);
            }
        }
    }

    @Override
    public void onData(byte[] samples, int length) {
        RingBuffer ringBuffer = owner.ringBuffer.buffer;
        // When the ring is missing or lacks room for the whole block, nothing is written to it.
        // The meter, the sink length and the message below still run.
        if ((ringBuffer.data == null) || ((ringBuffer.capacity - ringBuffer.count) < length)){
            // buffer full. buffer overflow.
        } else {
            ringBuffer.lock.lock();
            ringBuffer.count += length;

            // With capacity 8192, writePos 7000 and length 2000, 1192 bytes go to the tail and 808
            // to index 0, and writePos becomes 808.
            if (ringBuffer.writePos + length > ringBuffer.capacity) {
                // write wraps around the end of the ring
                int wrapped = length - (ringBuffer.capacity - ringBuffer.writePos);
                ringBuffer.copyBytes(ringBuffer.data, ringBuffer.writePos, samples, 0, ringBuffer.capacity - ringBuffer.writePos);
                ringBuffer.copyBytes(ringBuffer.data, 0, samples, 0 + (ringBuffer.capacity - ringBuffer.writePos), wrapped);
                ringBuffer.writePos = wrapped;
            } else {
                ringBuffer.copyBytes(ringBuffer.data, ringBuffer.writePos, samples, 0, length);
                ringBuffer.writePos += length;
            }
            ringBuffer.lock.unlock();
        }

        // 16-bit stereo: 4 bytes per frame
        int frames = length / 4;
        PeakLevelTracker levelMeter = owner.levelMeter;
        for (int i = 0; i < frames; i++) {
            int offset = i * 4;
            // The low byte is masked with 0xff so its sign does not spread into the high byte. The
            // left sample is bytes 0 and 1 of the frame, and the right is bytes 2 and 3.
            short left = (short) Math.abs(samples[offset + 1] << 8 | samples[offset] & 0xff);
            if (left > levelMeter.leftPeak) {
                levelMeter.leftPeak = left;
            }
            short right = (short) Math.abs(samples[offset + 2] & 0xff | samples[offset + 3] << 8);
            if (right > levelMeter.rightPeak) {
                levelMeter.rightPeak = right;
            }
            // report the peaks every 1470 frames
            if (++levelMeter.frameCount > 1470L) {
                PeakLevelTracker.PeakListener listener = levelMeter.listener;
                if (listener != null) {
                    listener.onPeakLevels(levelMeter.leftPeak, levelMeter.rightPeak);
                }
                levelMeter.frameCount = 0L;
                levelMeter.leftPeak = 0;
                levelMeter.rightPeak = 0;
            }
        }

        TrackInfo sampleSink = owner.sampleSink;
        if (sampleSink != null) {
            // length counts frames, and it grows even when the block was not written to the ring.
            sampleSink.length += frames;
        }

        Bundle bundle = new Bundle();
        bundle.putLong("RecWriteSample", frames);
        Message msg = new Message();
        msg.what = 12;
        msg.setData(bundle);
        owner.handler.sendMessage(msg);
    }
}
