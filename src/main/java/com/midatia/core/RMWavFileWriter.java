/*
 * Writes 16-bit stereo PCM to a WAV file and reads back frame counts. The constructor writes a
 * 44-byte header with zero sizes, write appends raw sample bytes and counts them, and close pads,
 * closes and rewrites the header in place with the final sizes. frames() parses the RIFF chunks
 * and accepts a data size of 0 or past the file end, as left when close never ran.
 */
package com.midatia.core;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/** 16-bit stereo PCM WAV writer; the RIFF and data sizes are patched on close. */
public class RMWavFileWriter {
    public long handle;
    private final String path;
    private final int rate;
    private OutputStream out;
    /**
     * Counts sample bytes only; the pad byte that close may add is excluded.
     */
    private long dataBytes;

    public RMWavFileWriter(String path, int sampleRate) {
        this.path = path;
        this.rate = sampleRate;
        try {
            out = new BufferedOutputStream(new FileOutputStream(path), 65536);
            out.write(header(rate, 0));
            handle = System.identityHashCode(this) | 1L;
        } catch (IOException e) {
            // On failure out stays null and handle 0, so write and close do nothing.
            out = null;
        }
    }

    public synchronized void write(long h, byte[] pcm, int off, int n) {
        if (out == null || n <= 0) return;
        try {
            out.write(pcm, off, n);
            // Counted only after the write succeeds.
            dataBytes += n;
        } catch (IOException ignored) {
        }
    }

    public synchronized void close(long h) {
        if (out == null) return;
        try {
            // RIFF chunks must have even length, so an odd data size gets one zero pad byte.
            if ((dataBytes & 1) != 0) out.write(0);
            out.close();
            // Opening in "rw" mode does not truncate, so only the first 44 bytes are overwritten.
            try (RandomAccessFile f = new RandomAccessFile(path, "rw")) {
                f.write(header(rate, dataBytes));
            }
        } catch (IOException ignored) {
        }
        out = null;
        handle = 0;
    }

    static byte[] header(int rate, long dataBytes) {
        byte[] h = new byte[44];
        put(h, 0, 0x46464952);                       // "RIFF"
        // 36 covers "WAVE", the 24-byte fmt chunk and the 8-byte data chunk header; for example,
        // 1001 data bytes give 36 + 1001 + 1 = 1038.
        put(h, 4, (int) (36 + dataBytes + (dataBytes & 1)));
        put(h, 8, 0x45564157);                       // "WAVE"
        put(h, 12, 0x20746d66);                      // "fmt "
        put(h, 16, 16);
        put(h, 20, 1 | (2 << 16));                   // PCM, 2 channels
        put(h, 24, rate);
        // Byte rate is two channels of two bytes per frame; for example, 44100 Hz gives 176400.
        put(h, 28, rate * 4);
        put(h, 32, 4 | (16 << 16));                  // block align 4, 16 bits
        put(h, 36, 0x61746164);                      // "data"
        put(h, 40, (int) dataBytes);
        return h;
    }

    /**
     * Stores v little-endian.
     */
    private static void put(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
        b[at + 2] = (byte) (v >> 16);
        b[at + 3] = (byte) (v >> 24);
    }

    private static int get(byte[] b, int at) {
        return (b[at] & 255) | (b[at + 1] & 255) << 8 | (b[at + 2] & 255) << 16 | (b[at + 3] & 255) << 24;
    }

    /** Length of a PCM WAV file in 44.1 kHz frames, -1 if it is not one. Tolerates unpatched sizes. */
    static long frames(String path) {
        File file = new File(path);
        try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
            byte[] b = new byte[12];
            f.readFully(b);
            if (get(b, 0) != 0x46464952 || get(b, 8) != 0x45564157) return -1;
            int channels = 0, rate = 0, align = 0;
            long pos = 12;
            while (pos + 8 <= f.length()) {
                f.seek(pos);
                f.readFully(b, 0, 8);
                int id = get(b, 0);
                // The chunk size is read as unsigned, so sizes above 2 GiB do not turn negative.
                long size = get(b, 4) & 0xffffffffL;
                if (id == 0x20746d66) {
                    // Only the first 16 fmt bytes are read; a longer fmt chunk is skipped by the
                    // position advance below.
                    byte[] fmt = new byte[16];
                    f.readFully(fmt);
                    channels = fmt[2] & 255 | (fmt[3] & 255) << 8;
                    rate = get(fmt, 4);
                    align = fmt[12] & 255 | (fmt[13] & 255) << 8;
                } else if (id == 0x61746164) {
                    long avail = f.length() - pos - 8;
                    // A zero or too-large size falls back to the rest of the file.
                    if (size == 0 || size > avail) size = avail;
                    if (channels <= 0 || rate <= 0 || align <= 0) return -1;
                    long fr = size / align;
                    // Frames are rescaled to 44.1 kHz; for example, 48000 frames at 48000 Hz give
                    // 44100.
                    return rate == 44100 ? fr : fr * 44100 / rate;
                }
                // The + (size & 1) skips the pad byte after an odd-sized chunk.
                pos += 8 + size + (size & 1);
            }
        } catch (IOException e) {
            return -1;
        }
        return -1;
    }
}
