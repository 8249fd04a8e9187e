// Stand-in for the app's native RNNoise-style noise suppressor (RMNNRLib), not the original: a
// plain-Java spectral subtraction denoiser with a minimum-tracking noise-floor estimate.
package com.midatia.core;

import java.util.Arrays;

/**
 * Mono S16LE 44.1 kHz, processed in place. STFT of 1024 samples with a hop of 512 (sine window
 * for analysis and synthesis). Per bin, the noise floor is the minimum of the smoothed power over
 * the last 1.5 s (minimum statistics), then the median over neighbouring bins so that steady
 * tones are kept as signal; the gain is a floored over-subtraction with a release limit against
 * musical noise. The output lags the input by 512 samples, so the first call returns that much
 * less than it was given.
 */
public class RMRNNNR {
    private static final int N = 1024, H = N / 2, BINS = N / 2 + 1, SPREAD = 6, SUB = 16, SUBS = 8;
    private static final float OVER = 10f, GMIN = 0.1f;   // over-subtraction (incl. the minimum's bias), gain floor

    public long handle;
    private final float[] win = new float[N], frame = new float[N], ola = new float[N];
    private final float[] re = new float[N], im = new float[N];
    private final float[] smooth = new float[BINS], floor = new float[BINS], gain = new float[BINS];
    private final float[] curMin = new float[BINS], near = new float[2 * SPREAD + 1];
    private final float[][] mins = new float[SUBS][BINS];
    private int frameLen = H, skip = H, count;
    private short[] ready = new short[8192];
    private int readyLen;

    public RMRNNNR() {
        for (int i = 0; i < N; i++) win[i] = (float) Math.sin(Math.PI * (i + 0.5) / N);
        Arrays.fill(gain, 1f);
        for (float[] m : mins) Arrays.fill(m, Float.MAX_VALUE);
        handle = System.identityHashCode(this) | 1L;
    }

    /** Returns the bytes written to out (in may be out). */
    public synchronized int process(byte[] in, int inOff, int inBytes, byte[] out, int outOff, int outCapacityBytes) {
        for (int i = 0, n = inBytes / 2; i < n; i++) {
            frame[frameLen++] = (short) ((in[inOff + 2 * i] & 255) | in[inOff + 2 * i + 1] << 8);
            if (frameLen == N) {
                processFrame();
                System.arraycopy(frame, H, frame, 0, H);
                frameLen = H;
            }
        }
        int n = Math.min(readyLen, outCapacityBytes / 2);
        for (int i = 0; i < n; i++) {
            out[outOff + 2 * i] = (byte) ready[i];
            out[outOff + 2 * i + 1] = (byte) (ready[i] >> 8);
        }
        System.arraycopy(ready, n, ready, 0, readyLen - n);
        readyLen -= n;
        return n * 2;
    }

    public void Delete(long h) {
        handle = 0;
    }

    private void processFrame() {
        for (int i = 0; i < N; i++) {
            re[i] = frame[i] * win[i];
            im[i] = 0;
        }
        fft(re, im);
        boolean newSub = count % SUB == 0;
        for (int k = 0; k < BINS; k++) {
            float p = re[k] * re[k] + im[k] * im[k];
            smooth[k] = count > 0 ? 0.7f * smooth[k] + 0.3f * p : p;
            curMin[k] = newSub ? smooth[k] : Math.min(curMin[k], smooth[k]);
            floor[k] = curMin[k];
            for (float[] m : mins) floor[k] = Math.min(floor[k], m[k]);
        }
        if (++count % SUB == 0) System.arraycopy(curMin, 0, mins[count / SUB % SUBS], 0, BINS);
        for (int k = 0; k < BINS; k++) {
            int a = Math.max(0, Math.min(BINS - 1 - 2 * SPREAD, k - SPREAD));
            System.arraycopy(floor, a, near, 0, near.length);
            Arrays.sort(near);
            float noise = near[SPREAD];
            float p = re[k] * re[k] + im[k] * im[k];
            float g = Math.max(GMIN, 1 - OVER * noise / Math.max(p, 1e-9f));
            gain[k] = g = Math.max(g, gain[k] * 0.7f);
            re[k] *= g;
            im[k] *= g;
            if (k > 0 && k < N / 2) {
                re[N - k] *= g;
                im[N - k] *= g;
            }
        }
        for (int i = 0; i < N; i++) im[i] = -im[i];         // inverse FFT via conjugation
        fft(re, im);
        for (int i = 0; i < N; i++) ola[i] += re[i] / N * win[i];
        if (readyLen + H > ready.length) ready = Arrays.copyOf(ready, ready.length * 2);
        for (int i = 0; i < H; i++) {
            if (skip > 0) {
                skip--;
                continue;
            }
            ready[readyLen++] = (short) Math.max(-32768, Math.min(32767, Math.round(ola[i])));
        }
        System.arraycopy(ola, H, ola, 0, H);
        Arrays.fill(ola, H, N, 0f);
    }

    private static void fft(float[] re, float[] im) {
        int n = re.length;
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1) j ^= bit;
            j ^= bit;
            if (i < j) {
                float t = re[i];
                re[i] = re[j];
                re[j] = t;
                t = im[i];
                im[i] = im[j];
                im[j] = t;
            }
        }
        for (int len = 2; len <= n; len <<= 1) {
            double a = -2 * Math.PI / len;
            float wr = (float) Math.cos(a), wi = (float) Math.sin(a);
            for (int i = 0; i < n; i += len) {
                float cr = 1, ci = 0;
                for (int k = 0; k < len / 2; k++) {
                    int u = i + k, v = u + len / 2;
                    float xr = re[v] * cr - im[v] * ci, xi = re[v] * ci + im[v] * cr;
                    re[v] = re[u] - xr;
                    im[v] = im[u] - xi;
                    re[u] += xr;
                    im[u] += xi;
                    float t = cr * wr - ci * wi;
                    ci = cr * wi + ci * wr;
                    cr = t;
                }
            }
        }
    }
}
