/*
 * Tracks peak levels of 16-bit little-endian PCM audio in fixed blocks of frames and records one
 * peak per block in a RingBuffer. process decodes each sample, keeps the largest absolute value in
 * the current block, and after blockSize frames pushes that peak and starts a new block. Peak and
 * blockRemaining carry over between calls, so a block can span several buffers.
 */
package app.recorder;

import com.midatia.ezaudiocut_android.ui.recorder.RMWavFormView;

public class LevelMeter {
    public int blockSize;
    /**
     * process handles only 1 or 2 channels; any other count reads nothing and returns FALSE.
     */
    public int channelCount;
    public int peak;
    public int blockRemaining;
    public RingBuffer peakBuffer;

    public LevelMeter() {
        blockSize = 1024;
        channelCount = 2;
        peak = 0;
        blockRemaining = blockSize;
        peakBuffer = new RingBuffer(4096);
    }

    /**
     * Returns TRUE when at least one block finished during this call; an odd trailing byte or a
     * partial stereo frame is skipped.
     */
    public Boolean process(byte[] wavBytes, int wavSize) {
        Boolean blockFinished = Boolean.FALSE;

        if (this.channelCount == 1) {
            for (int i = 0; i < wavSize / 2; ++i) {
                short sample;
                // The low byte is masked to avoid sign extension while the high byte keeps its
                // sign, e.g. bytes 0xFF then 0x7F give 0x7FFF, 32767.
                sample = (short) ((wavBytes[i * 2 + 1] << 8) | (wavBytes[i * 2]&0xFF));

                if (Math.abs(sample) > this.peak) {
                    this.peak = Math.abs(sample);
                }

                --this.blockRemaining;
                if (this.blockRemaining == 0) {
                    synchronized (LevelMeter.class) {
                        this.peakBuffer.push(this.peak);
                    }
                    blockFinished = Boolean.TRUE;
                    resetBlock();
                }
            }
        } else if (this.channelCount == 2) {
            for (int i = 0; i < wavSize / 4; ++i) {
                int left, right, sample;
                left = (short) ((wavBytes[i * 4 + 1] << 8) | (wavBytes[i * 4]&0xFF));
                right = (short) ((wavBytes[i * 4 + 3] << 8) | (wavBytes[i * 4 + 2]&0xFF));
                // A stereo frame counts once, using the louder channel.
                sample = Math.max(Math.abs(left), Math.abs(right));
                if (sample > this.peak) {
                    this.peak = sample;
                }

                --this.blockRemaining;
                if (this.blockRemaining == 0) {
                    synchronized (LevelMeter.class) {
                        this.peakBuffer.push(this.peak);
                    }
                    blockFinished = Boolean.TRUE;
                    resetBlock();
                }
            }
        }

        return blockFinished;
    }

    public void resetBlock() {
        this.peak = 0;
        this.blockRemaining = this.blockSize;
    }

    public void reset() {
        synchronized (RMWavFormView.class) {
            this.peakBuffer.full = Boolean.FALSE;
            this.peakBuffer.readIndex = 0;
            this.peakBuffer.writeIndex = 0;
            resetBlock();
        }
    }
}
