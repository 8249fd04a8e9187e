/*
 * Static helpers for the core tests. They build interleaved 16-bit little-endian test signals,
 * take one channel back out as shorts, and measure frequency, RMS and power at one frequency.
 * decodeMp3 decodes a byte stream through jump3r. Ranges are half-open [from, to) and count
 * frames, not bytes.
 */
package com.midatia.core;

import java.util.Arrays;
import java.util.Random;

import de.sciss.jump3r.mp3.MP3Data;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

/** Test signals and measurements on S16LE PCM. */
public final class Signals {
    private Signals() {
    }

    /** Interleaved S16LE tone, channels 1 or 2. */
    static byte[] tone(int frames, int channels, double hz, double amp, int rate) {
        byte[] b = new byte[frames * channels * 2];
        for (int i = 0; i < frames; i++) {
            // Every channel gets the same sample. Values beyond the 16-bit range wrap on the short
            // cast, so amp must stay within ±32767.
            short v = (short) Math.round(amp * Math.sin(2 * Math.PI * hz * i / rate));
            for (int c = 0; c < channels; c++) {
                int p = (i * channels + c) * 2;
                b[p] = (byte) v;
                b[p + 1] = (byte) (v >> 8);
            }
        }
        return b;
    }

    static short[] samples(byte[] b, int len, int channels, int channel) {
        // len is in bytes. Example: 8 bytes of stereo give 2 frames, and channel chooses 0 for
        // left or 1 for right.
        short[] s = new short[len / 2 / channels];
        for (int i = 0; i < s.length; i++) {
            int p = (i * channels + channel) * 2;
            // & 255 stops the low byte's sign from spreading into the high bits; the high byte's
            // sign makes the short negative.
            s[i] = (short) ((b[p] & 255) | b[p + 1] << 8);
        }
        return s;
    }

    static double[] noisyTone(int n, double hz, double toneAmp, double noiseRms, long seed, double[] noiseOut) {
        Random rnd = new Random(seed);
        double[] x = new double[n];
        for (int i = 0; i < n; i++) {
            // Gaussian noise scaled to noiseRms, from a fixed seed so every run gets the same
            // signal. noiseOut receives it and must hold at least n values.
            noiseOut[i] = rnd.nextGaussian() * noiseRms;
            x[i] = toneAmp * Math.sin(2 * Math.PI * hz * i / 44100) + noiseOut[i];
        }
        return x;
    }

    /** Frequency from the rising zero crossings in [from, to), interpolated. */
    static double frequency(short[] s, int from, int to, int rate) {
        double first = -1, last = -1;
        int count = 0;
        for (int i = Math.max(1, from); i < to; i++) {
            if (s[i - 1] < 0 && s[i] >= 0) {
                // Linear interpolation of the crossing: -100 followed by 300 gives t = i - 1 +
                // 0.25.
                double t = i - 1 + (double) -s[i - 1] / (s[i] - s[i - 1]);
                if (first < 0) first = t;
                last = t;
                count++;
            }
        }
        // count crossings span count - 1 periods. Example: 441 crossings spread over 44100 samples
        // at 44100 Hz give 440 Hz. Fewer than two crossings give 0.
        return count < 2 ? 0 : (count - 1) * rate / (last - first);
    }

    static double rms(short[] s, int from, int to) {
        double e = 0;
        for (int i = from; i < to; i++) e += (double) s[i] * s[i];
        // to must exceed from; an empty range divides 0 by 0 and gives NaN.
        return Math.sqrt(e / (to - from));
    }

    /** Power of x[from, from+n) at hz (Goertzel-style DFT). */
    static double power(double[] x, int from, int n, double hz, int rate) {
        double re = 0, im = 0;
        for (int i = 0; i < n; i++) {
            double a = 2 * Math.PI * hz * i / rate;
            re += x[from + i] * Math.cos(a);
            im += x[from + i] * Math.sin(a);
        }
        // Correlation with a cosine and a sine at hz. For a sine of amplitude A over whole
        // periods, the result is about A² · n / 4.
        return (re * re + im * im) / n;
    }

    /** Decodes with jump3r's mpglib port; returns the left channel. */
    public static short[] decodeMp3(byte[] mp3) {
        MPGLib mpg = new MPGLib();
        Interface intf = new Interface();
        Common common = new Common();
        mpg.setModules(intf, common);
        intf.setModules(new VBRTag(), common);
        MPGLib.mpstr_tag hip = mpg.hip_decode_init();
        // all is sized at 20 samples per MP3 byte; l and r hold one 1152-sample frame each.
        short[] l = new short[1152], r = new short[1152], all = new short[mp3.length * 20];
        int n = 0;
        MP3Data data = new MP3Data();
        // The bound is inclusive, so when the length is a multiple of 1024 one extra call with len
        // 0 is made; chunk keeps at least one byte for it.
        for (int off = 0; off <= mp3.length; off += 1024) {
            int len = Math.min(1024, mp3.length - off);
            byte[] chunk = new byte[Math.max(len, 1)];
            System.arraycopy(mp3, off, chunk, 0, len);
            // After a chunk is fed, calls with length 0 drain frames already buffered until the
            // decoder returns 0 or less. Each positive return is the number of left samples in l.
            for (int ret = mpg.hip_decode1_headers(hip, chunk, len, l, r, data); ret > 0;
                 ret = mpg.hip_decode1_headers(hip, chunk, 0, l, r, data)) {
                System.arraycopy(l, 0, all, n, ret);
                n += ret;
            }
        }
        mpg.hip_decode_exit(hip);
        return Arrays.copyOf(all, n);
    }
}
