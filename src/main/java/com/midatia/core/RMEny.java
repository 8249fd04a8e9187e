/*
 * Builds and reads a compact min/max summary of 16-bit PCM for drawing waveforms. A writer (mode
 * 2) truncates the file and writes a provisional header. It then folds each frame into the running
 * block in cur and stages finished entries in pend before writing them to disk in runs. close adds
 * the partial last block and rewrites the header. A reader (mode 1) checks the header and serves
 * readPeaks from a cached window of up to CHUNK entries. Every public method except frameCount is
 * synchronized on the instance.
 */
package com.midatia.core;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Waveform peak file ("<audio>.wfm"). Layout, little endian: 32-byte header (magic, version,
 * sample rate, channels, frames per block, frame count as long, reserved), then one 8-byte entry
 * per block of BLOCK frames: L-min, L-max, R-min, R-max as int16. Mode 2 writes, mode 1 reads.
 */
public class RMEny {
    /**
     * BLOCK is the number of frames summarised per entry; readers reject files whose header stores
     * another block size.
     */
    static final int MAGIC = 0x4d465752, HEADER = 32, BLOCK = 64;
    private static final int CHUNK = 4096;

    public long handle;
    private final String path;
    private final boolean writer;
    private RandomAccessFile file;
    private int sampleRate = 44100;
    private long frames;                     // writer: frames written; reader: frames in the file
    private final int[] cur = new int[4];   // writer: min/max of the unfinished block
    private byte[] pend;
    private int pendLen;
    private long blocksInFile;
    private byte[] chunk = new byte[CHUNK * 8];
    private long chunkStart = -1;
    private int chunkBlocks;

    public RMEny(String path, int mode) {
        writer = mode == 2;
        // Writers take the audio path and append the extension; readers expect the full .wfm path.
        this.path = writer ? path + ".wfm" : path;
        open();
    }

    public synchronized boolean open() {
        if (file != null) return true;
        try {
            if (writer) {
                file = new RandomAccessFile(path, "rw");
                file.setLength(0);
                file.write(header());
                if (pend == null) pend = new byte[CHUNK * 8];
                frames = 0;
                blocksInFile = 0;
                resetBlock();
            } else {
                file = new RandomAccessFile(path, "r");
                byte[] h = new byte[HEADER];
                file.readFully(h);
                // Reject files whose magic or block size differ, since entry offsets are computed
                // from BLOCK.
                if (getInt(h, 0) != MAGIC || getInt(h, 16) != BLOCK) throw new IOException("not a wfm file");
                sampleRate = getInt(h, 8);
                // The entry count comes from the file length; the integer division ignores a
                // trailing partial entry.
                blocksInFile = (file.length() - HEADER) / 8;
                frames = getLong(h, 20);
                // A zero frame count, as left in the header open writes when close never rewrote
                // it, falls back to whole blocks.
                if (frames <= 0) frames = blocksInFile * BLOCK;
            }
            // Nonzero token while open, with the low bit forced on; closeFile resets it to 0.
            handle = System.identityHashCode(this) | 1L;
            return true;
        } catch (IOException e) {
            closeFile();
            return false;
        }
    }

    public synchronized boolean isOpen() {
        return file != null;
    }

    /**
     * The handle argument is ignored; the rate reaches the file only when close rewrites the
     * header, since open already wrote the old one.
     */
    public synchronized void WriteSampleRate(long h, int rate) {
        sampleRate = rate;
    }

    /** Appends interleaved S16LE PCM (1 or 2 channels) and accumulates the block peaks. */
    public synchronized int writePcm(byte[] pcm, int off, int nBytes, int bytesPerSample, int channels) {
        if (!writer || file == null || bytesPerSample != 2 || channels < 1) return 0;
        // n counts whole frames, so a trailing partial frame is left unconsumed and excluded from
        // the return value.
        int step = 2 * channels, n = nBytes / step;
        for (int i = 0, p = off; i < n; i++, p += step) {
            // Little endian: the high byte keeps its sign through the shift, and the cast to short
            // folds the result into -32768..32767.
            int l = (short) ((pcm[p] & 255) | pcm[p + 1] << 8);
            int r = channels == 1 ? l : (short) ((pcm[p + 2] & 255) | pcm[p + 3] << 8);
            if (l < cur[0]) cur[0] = l;
            if (l > cur[1]) cur[1] = l;
            if (r < cur[2]) cur[2] = r;
            if (r > cur[3]) cur[3] = r;
            // frames counts from the start of the file, so every 64th frame closes a block; for
            // example, the 128th frame finishes entry 1.
            if (++frames % BLOCK == 0) {
                putBlock(pend, pendLen, cur);
                pendLen += 8;
                resetBlock();
                if (pendLen == pend.length) flushPending();
            }
        }
        return n * step;
    }

    /**
     * Fills up to count 8-byte entries, entry i covering frames [start + i*fpp, start + (i+1)*fpp).
     * Returns the number of entries written (entries that start past the data are not written).
     */
    public synchronized int readPeaks(byte[] out, int count, long startFrame, double framesPerPeak) {
        if (file == null || count <= 0 || framesPerPeak <= 0) return 0;
        if (writer) flushPending();
        long total = frames;
        // avail is how many entries start before the end of the data. For example, 1000 frames
        // read from 0 at 100 frames per entry give 10, and reading from 950 gives 1.
        long avail = (long) Math.ceil((total - startFrame) / framesPerPeak);
        int n = (int) Math.max(0, Math.min(Math.min(count, avail), out.length / 8));
        int[] acc = new int[4];
        for (int i = 0; i < n; i++) {
            double fs = startFrame + i * framesPerPeak;
            // Entry i=3 at 100 frames per entry covers frames 300..400, so b0 = floor(300/64) = 4
            // and b1 = ceil(400/64) = 7, merging blocks 4 to 6. Each entry reads at least one
            // block.
            long b0 = (long) Math.floor(Math.max(0, fs) / BLOCK);
            long b1 = Math.max(b0 + 1, (long) Math.ceil(Math.min(total, fs + framesPerPeak) / BLOCK));
            acc[0] = acc[2] = Short.MAX_VALUE;
            acc[1] = acc[3] = Short.MIN_VALUE;
            for (long b = b0; b < b1; b++) block(b, acc);
            // No block contributed (for example after a failed read), so the entry is written as
            // silence rather than as inverted extremes.
            if (acc[0] > acc[1]) acc[0] = acc[1] = acc[2] = acc[3] = 0;
            putBlock(out, i * 8, acc);
        }
        return n;
    }

    public synchronized void close() {
        if (file != null && writer) {
            try {
                // Emit the unfinished last block; with an exact multiple of BLOCK frames nothing
                // is pending.
                if (frames % BLOCK != 0) {
                    putBlock(pend, pendLen, cur);
                    pendLen += 8;
                }
                flushPending();
                // Rewrite the header so it carries the final frame count and any rate set after
                // open.
                file.seek(0);
                file.write(header());
            } catch (IOException ignored) {
            }
        }
        closeFile();
    }

    /** Frame count stored in a .wfm file, -1 if it cannot be read. */
    static long frameCount(String wfmPath) {
        // Opens as a reader, so wfmPath must already include the extension.
        RMEny e = new RMEny(wfmPath, 1);
        long n = e.isOpen() ? e.frames : -1;
        e.close();
        return n;
    }

    private void block(long b, int[] acc) {
        int v0, v1, v2, v3;
        if (b < blocksInFile) {
            // Cache miss: load up to CHUNK entries starting at b, fewer near the end of the file.
            if (b < chunkStart || b >= chunkStart + chunkBlocks) {
                try {
                    int nb = (int) Math.min(CHUNK, blocksInFile - b);
                    file.seek(HEADER + b * 8);
                    file.readFully(chunk, 0, nb * 8);
                    chunkStart = b;
                    chunkBlocks = nb;
                } catch (IOException e) {
                    chunkStart = -1;
                    chunkBlocks = 0;
                    return;
                }
            }
            int p = (int) (b - chunkStart) * 8;
            v0 = getShort(chunk, p);
            v1 = getShort(chunk, p + 2);
            v2 = getShort(chunk, p + 4);
            v3 = getShort(chunk, p + 6);
        } else if (writer && b == frames / BLOCK && frames % BLOCK != 0) {
            v0 = cur[0];
            v1 = cur[1];
            v2 = cur[2];
            v3 = cur[3];
        } else {
            return;
        }
        if (v0 < acc[0]) acc[0] = v0;
        if (v1 > acc[1]) acc[1] = v1;
        if (v2 < acc[2]) acc[2] = v2;
        if (v3 > acc[3]) acc[3] = v3;
    }

    private void flushPending() {
        if (pendLen == 0) return;
        try {
            file.seek(HEADER + blocksInFile * 8);
            file.write(pend, 0, pendLen);
            blocksInFile += pendLen / 8;
        } catch (IOException ignored) {
        }
        pendLen = 0;
    }

    private void resetBlock() {
        cur[0] = cur[2] = Short.MAX_VALUE;
        cur[1] = cur[3] = Short.MIN_VALUE;
    }

    private void closeFile() {
        try {
            if (file != null) file.close();
        } catch (IOException ignored) {
        }
        file = null;
        handle = 0;
    }

    private byte[] header() {
        byte[] h = new byte[HEADER];
        putInt(h, 0, MAGIC);
        putInt(h, 4, 1);
        putInt(h, 8, sampleRate);
        putInt(h, 12, 2);
        putInt(h, 16, BLOCK);
        // The 64-bit frame count is stored as two little-endian ints, low word first, which
        // getLong reassembles.
        putInt(h, 20, (int) frames);
        putInt(h, 24, (int) (frames >>> 32));
        return h;
    }

    private static void putBlock(byte[] b, int at, int[] v) {
        for (int i = 0; i < 4; i++) {
            b[at + 2 * i] = (byte) v[i];
            b[at + 2 * i + 1] = (byte) (v[i] >> 8);
        }
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
        b[at + 2] = (byte) (v >> 16);
        b[at + 3] = (byte) (v >> 24);
    }

    private static int getShort(byte[] b, int at) {
        return (short) ((b[at] & 255) | b[at + 1] << 8);
    }

    private static int getInt(byte[] b, int at) {
        return (b[at] & 255) | (b[at + 1] & 255) << 8 | (b[at + 2] & 255) << 16 | (b[at + 3] & 255) << 24;
    }

    private static long getLong(byte[] b, int at) {
        return (getInt(b, at) & 0xffffffffL) | (long) getInt(b, at + 4) << 32;
    }
}
