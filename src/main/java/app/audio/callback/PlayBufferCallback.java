/*
 * Supplies PCM to an AudioTrackPlayer for the play binder and maps the player's frame position
 * onto the editor's scroll and cursor. In PLAY state read takes frames from the service's player,
 * or silence once it has finished. In RECORD state with mic output on, it takes recorded bytes
 * from the ring buffer that RecWriteCallback fills and clamps them into the output. seek scales
 * the player frame by the filter speed, and syncPlayhead applies the result and handles the
 * project end and a looped selection.
 */
package app.audio.callback;

import com.midatia.core.RMService.RMRecPlayService;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

import g.e.b.a.g.a.AppHelpers;
import app.audio.playback.AudioTrackPlayer;
import app.audio.playback.RingBuffer;
import app.audio.editor.record.AppPrefs;
import app.audio.editor.record.ProjectManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class PlayBufferCallback implements AudioTrackPlayer.PcmSource {

    public final RMRecPlayService.PlayBinder owner;

    public PlayBufferCallback(RMRecPlayService.PlayBinder binder) {
        this.owner = binder;
    }

    /**
     * Frames are 4 bytes each, two 16-bit channels. Returns 0 when there is no service player,
     * outside PLAY and mic-out RECORD, or when the ring holds fewer than frames*4 bytes; in that
     * last case the buffer is left zeroed.
     */
    @Override
    public int read(AudioTrackPlayer player, ByteBuffer buffer, int frames) {
        if (owner.service.player != null) {
            if (owner.getPlayState() == ProjectManager.PlayState.PLAY) {
                // Once onFinished has set playFinished, silence is written instead of reading the
                // finished player. The requested count is still reported as read.
                if (owner.playFinished == false) {
                    // A short read from the player is reported as is.
                    frames = owner.service.player.read(buffer, frames);
                } else {
                    int bytes = frames * 4;
                    ((Buffer) buffer).clear();
                    for(int i=0; i <bytes; i++)
                        buffer.put((byte)0);

                }
                return frames;
            } else if (owner.getPlayState() == ProjectManager.PlayState.RECORD && owner.micOutEnabled) {
                int bytes = frames * 4;
                ((Buffer) buffer).clear();
                for (int i = 0; i < bytes; i++)
                    buffer.put((byte) 0);

                byte[] data = owner.sampleBuffer.array();
                int offset = owner.sampleBuffer.arrayOffset();
                boolean taken = false;

                RingBuffer buf = owner.ringBuffer.buffer;
                // A partial block is never taken, so the ring keeps its bytes for a later call.
                if (buf.count < bytes) {
                    taken = false;
                } else {
                    buf.lock.lock();
                    // With capacity 8192, readPos 6144 and bytes 4096, 2048 bytes come from the
                    // tail and 2048 from index 0, and readPos becomes 2048.
                    if (buf.readPos + bytes > buf.capacity) {
                        // read wraps around the end of the ring
                        int wrapped = bytes - (buf.capacity - buf.readPos);
                        // Both copies run under the ring's lock, the same lock the writer in
                        // RecWriteCallback takes. They land in sampleBuffer's backing array at its
                        // arrayOffset.
                        buf.copyBytes(data, offset, buf.data, buf.readPos, buf.capacity - buf.readPos);
                        buf.copyBytes(data, offset + (buf.capacity - buf.readPos), buf.data, 0, wrapped);
                        buf.readPos = wrapped;
                    } else {
                        buf.copyBytes(data, offset, buf.data, buf.readPos, bytes);
                        buf.readPos = buf.readPos + bytes;
                    }
                    buf.count -= bytes;
                    buf.lock.unlock();
                    taken = true;
                }

                if (taken) {
                    byte[] bytesDst = buffer.array();
                    int arrayOffset = buffer.arrayOffset();

                    // mix recorded samples into the output, clamped to 16-bit range
                    short result;
                    // There are frames*2 samples because each frame has two channels. Samples
                    // are little-endian with the high byte at the odd index, and they are summed
                    // in an int so the short range cannot wrap before clamping.
                    for (int i = 0; i < frames * 2; i++) {
                        short recSample = (short) (owner.sampleBuffer.get((i * 2) + 1) << 8 | owner.sampleBuffer.get(i * 2) & 0xFF);
                        short outSample = (short) (buffer.get((i * 2) + 1) << 8 | buffer.get(i * 2) & 0xFF);
                        // For example, 30000 and 5000 sum to 35000 and clamp to 32760, while a sum
                        // of -35000 clamps to -32760.
                        int mixed = recSample + outSample;
                        if (mixed > 32760) result = 32760;
                        else if (mixed < -32760) result = -32760;
                        else result = (short) (mixed);

                        // bytesDst is the raw backing array, so its indexes add arrayOffset, while
                        // get works in buffer indexes.
                        bytesDst[(i * 2) + arrayOffset + 1] = (byte) (result >> 8 & 255);
                        bytesDst[(i * 2) + arrayOffset] = (byte) (result & 255);
                    }
                }

                if (taken) return frames;
            }
        }
        return 0;
    }

    /**
     * Runs only in PLAY state. latency is the engine's primed frames minus its buffer size, or 0
     * when there is no engine.
     */
    @Override
    public void seek(long frameOfPlayer) {
        if (owner.getPlayState() == ProjectManager.PlayState.PLAY) {
            long latency = owner.audioEngine == null ? 0 : owner.audioEngine.primedFrames - owner.audioEngine.bufferSize;

            long newPlayPosition = owner.playStart + frameOfPlayer - owner.bufferSize - latency;
            float rate = ProjectManager.getInstance().getFilter().speed;

            // The compound assignment truncates the float product. With lastPosition 4000,
            // frameOfPlayer 5000 and speed 1.5, playedFrames grows by 1500.
            owner.playedFrames += (frameOfPlayer - owner.lastPosition) * rate;
            long newRecPosition = owner.playStart + owner.playedFrames - owner.bufferSize - latency;

            owner.lastPosition = frameOfPlayer;

            // The value passed is always newRecPosition's. With playStart 1000, playedFrames 7500,
            // bufferSize 512 and latency 0 it is 7988, while newPlayPosition for frame 5000 is
            // 5488.
            if (newPlayPosition == newRecPosition) {
                syncPlayhead(newPlayPosition);
            } else {
                syncPlayhead(newRecPosition);
            }
        }
    }

    /**
     * latencyMs is 0, so position equals framePosition. Scrolling is skipped while the user
     * touches or flings the track, but the end checks below still run.
     */
    public final void syncPlayhead(long framePosition) {
        BraviNixActivity activity = ((BraviNixActivity.RecPlayCallback)owner.callback).activity;
        float latencyMs = 0 * 44.1f;
        long latency = (long)latencyMs;
        long position = framePosition - latency;

        if (!activity.trackScroll.touching && !activity.trackScroll.isFlinging()) {
            long halfWidth = activity.getVisibleLength()/2;
            float density = activity.getResources().getDisplayMetrics().density;

            long len = position - halfWidth;

            int x = (int) (AppHelpers.dpToPx(activity, (float) (len / activity.zoomScale)) + activity.trackView.offsetX);
            activity.trackScroll.scrollTo(x, 0);

            // x is turned back into frames, so the cursor and unit position follow where the view
            // actually scrolled.
            len = (long) (((x - activity.trackView.offsetX)
                    / density) * activity.zoomScale);
            long cursor = len + halfWidth;

            activity.setHeadCursorPosition(cursor);
            activity.setUnitPosition(len);
            activity.timeLineTop.invalidate();
            activity.timeLineBottom.invalidate();
            activity.updateCursorTime(position);
        }

        if(position >= activity.project.getLength()
                && activity.getPlayState() == ProjectManager.PlayState.PLAY)
        {
            // Loop play restarts from frame 0. Otherwise playback pauses with the cursor held at
            // the project length.
            if (AppPrefs.get().isPrjLoopPlay()) {
                activity.stopPlayback();
                activity.setHeadCursorPosition(0);
                activity.resumePlay();
            } else {
                activity.pausePlayback();
                activity.setHeadCursorPosition(activity.project.getLength());
                activity.refreshAll();
            }
        }

        // With loop play on and a long selection, reaching getSelEnd jumps back to getSelBegin.
        // This can follow the end-of-project handling in the same call.
        if(AppPrefs.get().isPrjLoopPlay()
                && activity.hasLongSelection())
        {
            long loopStart = activity.project.getSelBegin();
            if(position >= activity.project.getSelEnd()) {
                activity.pausePlayback();
                activity.setHeadCursorPosition(loopStart);
                activity.syncPlayCursor();
                activity.resumePlay();
            }
        }
    }
}
