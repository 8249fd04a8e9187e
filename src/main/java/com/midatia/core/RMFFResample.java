/*
 * Converts interleaved PCM as a stream. Each call decodes frames to stereo floats at 16-bit scale.
 * When the rates differ, it passes them through the Sinc interpolator; otherwise it passes them
 * straight to out. It then down-mixes if needed and encodes into the caller's buffer. Sinc keeps
 * its unconsumed input tail and fractional read position between calls, so consecutive chunks join
 * without gaps. A handle of 0 marks an invalid configuration, after which resample always returns
 * -1.
 */
package com.midatia.core;

import java.util.Arrays;

/**
 * Streaming converter of sample rate, channel count and sample format (1 = S16, 3 = float, as in
 * FFmpeg's AVSampleFormat) using a Kaiser-windowed sinc interpolator. Filter state is kept
 * between calls.
 */
public class RMFFResample {
    public long handle;
    private final int chunk, inCh, inRate, inFmt, outCh, outRate, outFmt;
    private final Sinc sinc;
    private final Buf in = new Buf(), out = new Buf();

    public RMFFResample(int chunkFrames, int inChannels, int inSampleRate, int inSampleFmt,
                        int outChannels, int outSampleRate, int outSampleFmt) {
        chunk = chunkFrames;
        inCh = inChannels;
        inRate = inSampleRate;
        inFmt = inSampleFmt;
        outCh = outChannels;
        outRate = outSampleRate;
        outFmt = outSampleFmt;
        // Output must be mono or stereo, and both formats S16 or float; any other combination
        // leaves handle 0.
        boolean ok = chunk > 0 && inCh > 0 && (outCh == 1 || outCh == 2) && inRate > 0 && outRate > 0
                && (inFmt == 1 || inFmt == 3) && (outFmt == 1 || outFmt == 3);
        double step = (double) inRate / outRate;
        // Taps per side grow as the cutoff falls; for example, 48000 to 44100 gives step 1.088,
        // cutoff 0.873 and half = ceil(18.33) = 19.
        sinc = ok && inRate != outRate ? new Sinc((int) Math.ceil(16 / cutoff(step)), step) : null;
        handle = ok ? System.identityHashCode(this) | 1L : 0;
    }

    /** Upper bound of the output bytes of one chunk. */
    public int GetOutBufferSize(long h) {
        // The handle is ignored. For example, 1024 frames from 44100 to 48000, stereo S16, give
        // (1115 + 64) * 2 * 2 = 4716 bytes, with 64 frames of slack.
        return ((int) Math.ceil((double) chunk * outRate / inRate) + 64) * outCh * (outFmt == 3 ? 4 : 2);
    }

    /** Converts inBytes of input; returns the output bytes written at out[outOff], -1 on error. */
    public synchronized int resample(byte[] src, int inOff, int inBytes, byte[] dst, int outOff) {
        if (handle == 0) return -1;
        // Only whole input frames are read. Float input is scaled by 32768, so both formats share
        // the S16 range internally.
        int bps = inFmt == 3 ? 4 : 2, n = inBytes / (bps * inCh);
        Buf target = sinc != null ? sinc.in : out;
        target.ensure(target.n + n);
        for (int i = 0, p = inOff; i < n; i++, p += bps * inCh) {
            float l = inFmt == 3 ? f32(src, p) * 32768f : s16(src, p);
            // Mono input is copied to both sides; inputs with more than two channels use only the
            // first two.
            float r = inCh == 1 ? l : inFmt == 3 ? f32(src, p + 4) * 32768f : s16(src, p + 2);
            target.l[target.n] = l;
            target.r[target.n++] = r;
        }
        if (sinc != null) sinc.run(out);
        int obps = outFmt == 3 ? 4 : 2, m = Math.min(out.n, (dst.length - outOff) / (obps * outCh));
        for (int i = 0, p = outOff; i < m; i++) {
            float l = out.l[i], r = out.r[i];
            if (outCh == 1) l = (l + r) * 0.5f;
            for (int c = 0; c < outCh; c++, p += obps) {
                float v = c == 0 ? l : r;
                if (outFmt == 3) putF32(dst, p, v / 32768f);
                else putS16(dst, p, v);
            }
        }
        out.n = 0;
        return m * obps * outCh;
    }

    static double cutoff(double step) {
        // Cutoff is 0.95 of the lower Nyquist; for example, step 2 (halving the rate) gives 0.475
        // of the input Nyquist.
        return Math.min(1.0, 1.0 / step) * 0.95;
    }

    static float s16(byte[] b, int p) {
        return (short) ((b[p] & 255) | b[p + 1] << 8);
    }

    static void putS16(byte[] b, int p, float v) {
        // Rounds to nearest and saturates instead of wrapping, so overshoot from filtering or
        // effects clips.
        int s = Math.round(v);
        if (s > 32767) s = 32767;
        else if (s < -32768) s = -32768;
        b[p] = (byte) s;
        b[p + 1] = (byte) (s >> 8);
    }

    private static float f32(byte[] b, int p) {
        return Float.intBitsToFloat((b[p] & 255) | (b[p + 1] & 255) << 8 | (b[p + 2] & 255) << 16 | b[p + 3] << 24);
    }

    private static void putF32(byte[] b, int p, float v) {
        int s = Float.floatToIntBits(Math.max(-1f, Math.min(1f, v)));
        b[p] = (byte) s;
        b[p + 1] = (byte) (s >> 8);
        b[p + 2] = (byte) (s >> 16);
        b[p + 3] = (byte) (s >> 24);
    }

    /** Growable stereo float FIFO. */
    static final class Buf {
        float[] l = new float[4096], r = new float[4096];
        int n;

        void ensure(int cap) {
            if (cap <= l.length) return;
            int c = Math.max(cap, l.length * 2);
            l = Arrays.copyOf(l, c);
            r = Arrays.copyOf(r, c);
        }

        void add(float[] sl, float[] sr, int off, int cnt) {
            ensure(n + cnt);
            System.arraycopy(sl, off, l, n, cnt);
            System.arraycopy(sr, off, r, n, cnt);
            n += cnt;
        }

        void drop(int cnt) {
            cnt = Math.min(cnt, n);
            System.arraycopy(l, cnt, l, 0, n - cnt);
            System.arraycopy(r, cnt, r, 0, n - cnt);
            n -= cnt;
        }
    }

    /**
     * Band-limited stereo interpolator: output sample k is the input read at time k*step (input
     * samples), low-passed at 0.95 of the lower Nyquist. half = taps on each side.
     */
    static final class Sinc {
        private static final int PH = 256;
        final Buf in = new Buf();
        private final int half;
        private final float[] tab;
        private double step, pos;

        Sinc(int half, double step) {
            this.half = half;
            // Covers distances 0..half in 1/PH steps, plus one slot so tab[j + 1] stays in bounds
            // at the edge.
            tab = new float[half * PH + 2];
            in.n = half;             // leading zeros: output 0 is aligned with input 0
            pos = half;
            setStep(step);
        }

        void setStep(double s) {
            // Skips the rebuild when the ratio is unchanged; pos and the buffered input are kept
            // either way.
            if (s == step) return;
            step = s;
            double fc = cutoff(s), beta = 8, i0b = bessel(beta);
            for (int i = 0; i < tab.length; i++) {
                double x = (double) i / PH, u = x / half;
                // Kaiser window with beta 8 that reaches zero at half samples; the sinc is scaled
                // by fc so passband gain stays near 1.
                double w = u >= 1 ? 0 : bessel(beta * Math.sqrt(1 - u * u)) / i0b;
                double a = Math.PI * fc * x;
                tab[i] = (float) (fc * (x == 0 ? 1 : Math.sin(a) / a) * w);
            }
        }

        void run(Buf out) {
            float[] l = in.l, r = in.r;
            // An output needs input up to index i0 + half, so it waits until that sample has
            // arrived.
            while ((long) pos + half < in.n) {
                int i0 = (int) pos;
                double fr = pos - i0, sl = 0, sr = 0;
                for (int k = i0 - half + 1; k <= i0 + half; k++) {
                    double x = Math.abs(fr + i0 - k) * PH;
                    int j = (int) x;
                    float h = tab[j] + (float) (x - j) * (tab[j + 1] - tab[j]);
                    sl += l[k] * h;
                    sr += r[k] * h;
                }
                out.ensure(out.n + 1);
                out.l[out.n] = (float) sl;
                out.r[out.n++] = (float) sr;
                pos += step;
            }
            // Keeps input from i0 - half + 1, the first tap the next output can use, and shifts
            // pos back by the same amount.
            int drop = (int) pos - half + 1;
            if (drop > 0) {
                in.drop(drop);
                pos -= drop;
            }
        }

        private static double bessel(double x) {
            // Power series of the modified Bessel function I0, summed over 30 terms.
            double sum = 1, t = 1;
            for (int k = 1; k < 30; k++) {
                t *= (x / (2 * k)) * (x / (2 * k));
                sum += t;
            }
            return sum;
        }
    }
}
