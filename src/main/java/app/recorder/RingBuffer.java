/*
 * Fixed-size float ring that overwrites its oldest entry once full; push and available both lock
 * on the instance.
 */
package app.recorder;

public class RingBuffer {
    public float[] buffer;
    public int capacity;
    public int writeIndex;
    public int readIndex;
    public Boolean full;

    public RingBuffer(int capacity) {
        buffer = new float[capacity];
        this.capacity = capacity;
        this.readIndex = this.writeIndex = 0;

        this.full = Boolean.FALSE;
    }

    public void push(float value) {
        synchronized (this) {
            buffer[this.writeIndex] = value;
            this.writeIndex++;
            if (this.writeIndex >= this.capacity) {
                this.writeIndex = 0;
                this.full = true;
            }

            // After the first wrap, readIndex moves with each push and stays one ahead of
            // writeIndex, so with capacity 4, available() returns 3 when full, never 4.
            if (this.full) {
                this.readIndex++;
                if (this.readIndex >= this.capacity) {
                    this.readIndex = 0;
                }
            }
        }
    }

    public int available() {
        int ret;
        synchronized (this) {
            if (this.writeIndex >= this.readIndex) {
                ret = this.writeIndex - this.readIndex;
            } else {
                ret = this.capacity - this.readIndex + this.writeIndex;
            }
        }
        return ret;
    }
}
