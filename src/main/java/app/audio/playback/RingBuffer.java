/*
 * Holds a fixed-capacity byte array with read and write positions and a fill count, all starting
 * at zero, plus a ReentrantLock. copyBytes copies length bytes one at a time between two arrays.
 */
package app.audio.playback;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class RingBuffer {
    public int capacity;  // 容量
    public int readPos;  // 読み出し位置
    public int writePos;  // 書き出し位置
    public int count;  // データ数

    public byte[] data;
    public Lock lock;

    public RingBuffer(int size) {
        capacity = size;
        lock = new ReentrantLock();

        readPos = 0;
        writePos = 0;
        count = 0;

        this.data = new byte[capacity];
    }

    public final void copyBytes(byte[] dest, int destPos, byte[] src, int srcPos, int length) {
        for (int i = 0; i < length; i++) {
            dest[destPos + i] = src[srcPos + i];
        }
    }


}
