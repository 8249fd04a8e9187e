/*
 * Wraps a single RingBuffer of the given byte capacity, fixed at construction.
 */
package app.audio.playback;

public class BufferHolder {
    public final RingBuffer buffer;

    public BufferHolder(int size) {
        buffer = new RingBuffer(size);
    }
}
