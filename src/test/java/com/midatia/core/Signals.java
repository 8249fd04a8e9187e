package com.midatia.core;

import java.util.Random;

/** Test signals and measurements on S16LE PCM. */
final class Signals {
    private Signals() {
    }

    /** Interleaved S16LE tone, channels 1 or 2. */
    static byte[] tone(int frames, int channels, double hz, double amp, int rate) {
        byte[] b = new byte[frames * channels * 2];
        for (int i = 0; i < frames; i++) {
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
        short[] s = new short[len / 2 / channels];
        for (int i = 0; i < s.length; i++) {
            int p = (i * channels + channel) * 2;
            s[i] = (short) ((b[p] & 255) | b[p + 1] << 8);
        }
        return s;
    }

    static double[] noisyTone(int n, double hz, double toneAmp, double noiseRms, long seed, double[] noiseOut) {
        Random rnd = new Random(seed);
        double[] x = new double[n];
        for (int i = 0; i < n; i++) {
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
                double t = i - 1 + (double) -s[i - 1] / (s[i] - s[i - 1]);
                if (first < 0) first = t;
                last = t;
                count++;
            }
        }
        return count < 2 ? 0 : (count - 1) * rate / (last - first);
    }

    static double rms(short[] s, int from, int to) {
        double e = 0;
        for (int i = from; i < to; i++) e += (double) s[i] * s[i];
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
        return (re * re + im * im) / n;
    }
}
