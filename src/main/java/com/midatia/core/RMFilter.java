/*
 * Processes 16-bit stereo blocks. PushData decodes them and scales by volume, runs the Stretch
 * time-stretcher at ratio speed/pitch, and optionally resamples by pitch with the shared Sinc
 * interpolator. It then applies reverb and chorus in place and appends S16 frames to an output
 * FIFO that PullData drains. update() freezes the settings into an immutable Params published
 * through a volatile field, and the next PushData applies it under the lock. Only the settings are
 * serialized; init rebuilds all transient state.
 */
package com.midatia.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

import com.midatia.core.RMFFResample.Buf;

/**
 * Effect chain for S16LE stereo 44.1 kHz: volume, tempo (WSOLA time-stretch, pitch kept), pitch
 * (time-stretch by 1/pitch, then band-limited resampling by pitch, length kept), reverb
 * (SoX/Freeverb style) and chorus. Fields may be set from any thread; update() applies them.
 */
public class RMFilter implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Pitch within EPS of 1 creates no resampler; speed/pitch within EPS of 1 turns Stretch into a
     * pass-through.
     */
    private static final double EPS = 1e-4;
    private static final float SR = 44100f;

    public static RMReverbFilterInfo[] reverbPresets;
    public static RMChorusFilterInfo[] chorusPresets;

    public long handle;
    public double bytesPerMs = 176.4;
    public float volume = 1f;
    public float speed = 1f;
    public float pitch = 1f;
    public boolean reverbEnabled;
    public RMReverbFilterInfo reverbInfo;
    public RMReverbFilterInfo customReverbInfo = new RMReverbFilterInfo();
    public boolean chorusEnabled;
    public RMChorusFilterInfo chorusInfo;
    public RMChorusFilterInfo customChorusInfo = new RMChorusFilterInfo();

    /**
     * params may be written by update on any thread; applied is the snapshot last handed to the
     * DSP objects and is compared by identity.
     */
    private transient volatile Params params;
    private transient Params applied;
    private transient Object lock;
    private transient Stretch stretch;
    private transient RMFFResample.Sinc shifter;
    private transient Buf shifted;
    private transient Reverb reverb;
    private transient Chorus chorus;
    private transient byte[] out;
    private transient int outHead, outTail;

    public RMFilter() {
        init();
    }

    /** Rebuilds the processing state from the fields (also after deserialisation). */
    public void init() {
        // Every transient field is reset here, since deserialisation leaves them null or zero; a
        // filter read from a stream must call init before use.
        lock = new Object();
        stretch = new Stretch();
        shifter = null;
        shifted = new Buf();
        reverb = null;
        chorus = null;
        out = new byte[16384];
        outHead = outTail = 0;
        applied = null;
        update();
        handle = System.identityHashCode(this) | 1L;
    }

    /** Takes a snapshot of the parameters; the processing thread picks it up on its next push. */
    public void update() {
        // A fresh object each time, so PushData sees the change by reference even when the values
        // repeat.
        params = new Params(this);
    }

    public RMFilter copy() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream o = new ObjectOutputStream(bytes);
            // Serialisation copies the settings and info objects deeply; init then rebuilds the
            // transient state, so the copy starts with empty buffers.
            o.writeObject(this);
            o.close();
            RMFilter f = (RMFilter) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
            f.init();
            return f;
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public int PushData(long h, byte[] buf, int off, int nBytes) {
        synchronized (lock) {
            Params p = params;
            if (p != applied) apply(p);
            // Four bytes per stereo S16 frame; a trailing partial frame is ignored, though nBytes
            // is still reported as consumed.
            int n = nBytes / 4;
            Buf in = stretch.in;
            in.ensure(in.n + n);
            for (int i = 0, q = off; i < n; i++, q += 4) {
                // Volume scales the input before any effect, so reverb and chorus tails follow it.
                in.l[in.n] = RMFFResample.s16(buf, q) * p.volume;
                in.r[in.n++] = RMFFResample.s16(buf, q + 2) * p.volume;
            }
            // Stretching by speed/pitch and then resampling by pitch changes tempo and pitch
            // separately. For example, speed 1 and pitch 2 stretch to twice the length (ratio
            // 0.5), and reading every second sample restores the length an octave up.
            stretch.run(p.speed / p.pitch);
            Buf cur = stretch.out;
            if (shifter != null) {
                shifter.in.add(cur.l, cur.r, 0, cur.n);
                cur.n = 0;
                shifter.run(shifted);
                cur = shifted;
            }
            if (reverb != null) reverb.process(cur.l, cur.r, cur.n);
            if (chorus != null) chorus.process(cur.l, cur.r, cur.n);
            int need = cur.n * 4;
            // When the tail lacks room, unread bytes slide to index 0 first; the array grows only
            // if that is still not enough.
            if (outTail + need > out.length) {
                System.arraycopy(out, outHead, out, 0, outTail - outHead);
                outTail -= outHead;
                outHead = 0;
                if (outTail + need > out.length) out = Arrays.copyOf(out, Math.max(out.length * 2, outTail + need));
            }
            for (int i = 0; i < cur.n; i++, outTail += 4) {
                RMFFResample.putS16(out, outTail, cur.l[i]);
                RMFFResample.putS16(out, outTail + 2, cur.r[i]);
            }
            cur.n = 0;
            return nBytes;
        }
    }

    /** Takes up to maxBytes of processed audio; returns the bytes (a multiple of 4), 0 if none. */
    public int PullData(long h, byte[] buf, int off, int maxBytes) {
        synchronized (lock) {
            // Rounded down to whole 4-byte frames; the result is 0 when empty or when maxBytes is
            // below 4.
            int n = Math.min(outTail - outHead, maxBytes) & ~3;
            System.arraycopy(out, outHead, buf, off, n);
            outHead += n;
            if (outHead == outTail) outHead = outTail = 0;
            return n;
        }
    }

    public static RMReverbFilterInfo[] GetReverbPresets(Class<RMReverbFilterInfo> cls) {
        return new RMReverbFilterInfo[]{
                new RMReverbFilterInfo("reverb_vocal_1", 70, 20, 40, 99, 100, 50, -12, 0, 70),
                new RMReverbFilterInfo("reverb_vocal_2", 50, 0, 50, 99, 50, 100, -1, -1, 70),
                new RMReverbFilterInfo("reverb_bathroom", 16, 8, 80, 0, 0, 100, -6, 0, 100),
                new RMReverbFilterInfo("reverb_small_room_bright", 30, 10, 50, 50, 50, 100, -1, -1, 100),
                new RMReverbFilterInfo("reverb_small_room_dark", 30, 10, 50, 50, 100, 0, -1, -1, 100),
                new RMReverbFilterInfo("reverb_medium_room", 75, 10, 40, 50, 100, 70, -1, -1, 70),
                new RMReverbFilterInfo("reverb_large_room", 85, 10, 40, 50, 100, 80, 0, -6, 90),
                new RMReverbFilterInfo("reverb_church_hall", 90, 32, 60, 50, 100, 50, 0, -12, 100),
                new RMReverbFilterInfo("reverb_cathedral", 90, 16, 90, 50, 100, 0, 0, -20, 100)};
    }

    public static RMChorusFilterInfo[] GetChorusPresets(Class<RMChorusFilterInfo> cls) {
        return new RMChorusFilterInfo[]{
                new RMChorusFilterInfo("chorus_subtle", 12, 2, 0.3f, 0, 30),
                new RMChorusFilterInfo("chorus_classic", 20, 4, 0.8f, 10, 50),
                new RMChorusFilterInfo("chorus_deep", 30, 8, 0.5f, 25, 50),
                new RMChorusFilterInfo("chorus_flanger", 2, 2, 0.25f, 60, 50)};
    }

    /** type 0 = reverb, 1 = chorus. */
    public boolean isCustomPreset(int type) {
        // A custom setting is recognised either by identity with the custom object or by name;
        // reverb and chorus check different names.
        if (type == 0) return reverbInfo != null && (reverbInfo == customReverbInfo || "Custom".equals(reverbInfo.name));
        return chorusInfo != null && (chorusInfo == customChorusInfo || "CustomPreset".equals(chorusInfo.name));
    }

    /** Index of the active preset (matched by name) in reverbPresets / chorusPresets, -1 if none. */
    public int getPresetIndex(int type) {
        if (type == 0) {
            if (reverbPresets == null) reverbPresets = GetReverbPresets(RMReverbFilterInfo.class);
            for (int i = 0; reverbInfo != null && i < reverbPresets.length; i++)
                if (reverbPresets[i].name.equals(reverbInfo.name)) return i;
        } else {
            if (chorusPresets == null) chorusPresets = GetChorusPresets(RMChorusFilterInfo.class);
            for (int i = 0; chorusInfo != null && i < chorusPresets.length; i++)
                if (chorusPresets[i].name.equals(chorusInfo.name)) return i;
        }
        return -1;
    }

    private void apply(Params p) {
        // The resampler is created only once pitch leaves 1. Afterwards it is kept and retuned, so
        // returning to pitch 1 still runs it at step 1.
        if (shifter == null && Math.abs(p.pitch - 1) > EPS) shifter = new RMFFResample.Sinc(40, p.pitch);
        if (shifter != null) shifter.setStep(p.pitch);
        if (p.reverb == null) {
            reverb = null;
        } else {
            if (reverb == null) reverb = new Reverb();
            // Existing reverb and chorus objects are retuned rather than replaced, keeping their
            // delay lines; disabling an effect drops its state.
            reverb.set(p.reverb);
        }
        if (p.chorus == null) {
            chorus = null;
        } else {
            if (chorus == null) chorus = new Chorus();
            chorus.set(p.chorus);
        }
        applied = p;
    }

    private static float clamp(float v, float lo, float hi) {
        return v < lo ? lo : Math.min(v, hi);
    }

    private static final class Params {
        final float volume, speed, pitch;
        final RMReverbFilterInfo reverb;
        final RMChorusFilterInfo chorus;

        Params(RMFilter f) {
            volume = f.volume;
            // Speed or pitch at or below 0.05 falls back to 1, so the stretch ratio never becomes
            // extreme or infinite.
            speed = f.speed > 0.05f ? f.speed : 1f;
            pitch = f.pitch > 0.05f ? f.pitch : 1f;
            // With no selected info object the custom one is used, so enabling an effect without
            // choosing a preset still works.
            RMReverbFilterInfo ri = f.reverbInfo != null ? f.reverbInfo : f.customReverbInfo;
            RMChorusFilterInfo ci = f.chorusInfo != null ? f.chorusInfo : f.customChorusInfo;
            // Only the numbers are copied into new objects, so later edits to the info objects
            // take effect only on the next update.
            reverb = f.reverbEnabled && ri != null ? new RMReverbFilterInfo() : null;
            if (reverb != null) reverb.copyValueFrom(ri);
            chorus = f.chorusEnabled && ci != null ? new RMChorusFilterInfo() : null;
            if (chorus != null) chorus.copyValueFrom(ci);
        }
    }

    /**
     * WSOLA: frames of W samples (Hann window) are overlap-added every HO output samples; each is
     * taken near its nominal input position (advancing HO*ratio) where it best continues the
     * previous frame. At ratio 1 it passes the input through, seamlessly in both directions.
     */
    private static final class Stretch {
        /**
         * W is the frame length, HO the hop (50 % overlap of Hann windows, which sum to a
         * constant), and SEEK the search radius in samples on either side of the nominal position.
         */
        static final int W = 2048, HO = W / 2, SEEK = 384;
        final Buf in = new Buf(), out = new Buf();
        final float[] win = new float[W], olaL = new float[W], olaR = new float[W];
        /**
         * base is the absolute input index of in[0], cont is where the last frame's natural
         * continuation starts, and nominal is the ideal read position.
         */
        long base, cont;
        double nominal;
        boolean on;

        Stretch() {
            for (int i = 0; i < W; i++) win[i] = (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * i / W));
        }

        void run(double ratio) {
            if (Math.abs(ratio - 1) < EPS) {
                // After stretching, pass-through resumes at cont, so no input is repeated or
                // skipped; in is emptied and base advances by its old length.
                int from = on ? (int) (cont - base) : 0;
                out.add(in.l, in.r, from, in.n - from);
                base += in.n;
                in.n = 0;
                on = false;
                return;
            }
            if (!on) {
                if (in.n < HO) return;
                // Seeds the overlap buffer with the first HO samples under the falling half of the
                // window. The first output hop then cross-fades from the unstretched input into
                // the first searched frame.
                for (int i = 0; i < W; i++) {
                    olaL[i] = i < HO ? in.l[i] * win[HO + i] : 0;
                    olaR[i] = i < HO ? in.r[i] * win[HO + i] : 0;
                }
                cont = base;
                nominal = base;
                on = true;
            }
            while (true) {
                long nom = Math.round(nominal), end = base + in.n;
                // A frame needs W samples past the farthest candidate, and the continuation needs
                // HO samples for the correlation; otherwise it waits for more input.
                if (nom + SEEK + W > end || cont + HO > end) break;
                int t = (int) (best(Math.max(base, nom - SEEK), nom + SEEK) - base);
                for (int i = 0; i < W; i++) {
                    olaL[i] += in.l[t + i] * win[i];
                    olaR[i] += in.r[t + i] * win[i];
                }
                // Only the first HO samples are final; the second half waits for the next frame's
                // rising window.
                out.add(olaL, olaR, 0, HO);
                System.arraycopy(olaL, HO, olaL, 0, HO);
                System.arraycopy(olaR, HO, olaR, 0, HO);
                Arrays.fill(olaL, HO, W, 0f);
                Arrays.fill(olaR, HO, W, 0f);
                cont = base + t + HO;
                nominal += HO * ratio;
                // Keeps everything the next search (from nominal - SEEK) and correlation (at cont)
                // may read; at ratio 0.5, nominal advances 512 per 1024 samples output.
                long keep = Math.min(Math.round(nominal) - SEEK, cont);
                if (keep > base) {
                    in.drop((int) (keep - base));
                    base = keep;
                }
            }
        }

        private long best(long lo, long hi) {
            long bt = lo;
            double bc = -Double.MAX_VALUE;
            // A coarse pass every 4 samples, then every sample within 3 of the best: for SEEK 384
            // that is 193 coarse and up to 7 fine evaluations instead of 769.
            for (long t = lo; t <= hi; t += 4) {
                double c = corr(t);
                if (c > bc) {
                    bc = c;
                    bt = t;
                }
            }
            for (long t = Math.max(lo, bt - 3), e = Math.min(hi, bt + 3); t <= e; t++) {
                double c = corr(t);
                if (c > bc) {
                    bc = c;
                    bt = t;
                }
            }
            return bt;
        }

        private double corr(long at) {
            // Correlates the candidate's mono sum with the continuation at cont over HO samples,
            // using every second one. Only the candidate energy normalises, since the reference is
            // the same for all candidates. yy starts at 1e-6 so silence never divides by zero.
            int t = (int) (at - base), r = (int) (cont - base);
            double xy = 0, yy = 1e-6;
            for (int i = 0; i < HO; i += 2) {
                float y = in.l[t + i] + in.r[t + i];
                xy += y * (in.l[r + i] + in.r[r + i]);
                yy += y * y;
            }
            return xy / Math.sqrt(yy);
        }
    }

    /** SoX reverb: per channel 8 damped combs + 4 allpasses, pre-delay, tone filters, stereo width. */
    private static final class Reverb {
        static final int[] COMB = {1116, 1188, 1277, 1356, 1422, 1491, 1557, 1617}, AP = {225, 341, 441, 556};
        Lane[][] lanes;
        float[][] pre;
        int prePos;
        float room = -1, width = -1, feedback, damp, gain, dry, hpA, lpA;
        final float[] hp = new float[2], lp = new float[2];

        void set(RMReverbFilterInfo p) {
            // scale maps room size 0..100 to 0.1..1.0 of the comb lengths; depth is the stereo
            // width as 0..1.
            float scale = clamp(p.mRoomSize, 0, 100) / 100 * 0.9f + 0.1f, depth = clamp(p.mStereoWidth, 0, 100) / 100;
            // Lanes are rebuilt, which silences the tail, only when room or width changes.
            if (lanes == null || scale != room || depth != width) {
                lanes = new Lane[2][];
                for (int c = 0; c < 2; c++)
                    lanes[c] = depth > 0 ? new Lane[]{new Lane(scale, 0), new Lane(scale, depth)} : new Lane[]{new Lane(scale, 0)};
                room = scale;
                width = depth;
            }
            // Pre-delay in samples, for example 882 for 20 ms; the buffer holds one more slot
            // because process writes before it reads the oldest.
            int delay = Math.round(clamp(p.mPreDelay, 0, 200) / 1000 * SR);
            if (pre == null || pre[0].length != delay + 1) {
                pre = new float[2][delay + 1];
                prePos = 0;
            }
            double a = -1 / Math.log(1 - 0.3), b = 100 / (Math.log(1 - 0.98) * a + 1);
            // Maps reverberance 0..100 to comb feedback 0.3..0.98 along an exponential curve; 50
            // gives about 0.88.
            feedback = (float) (1 - Math.exp((clamp(p.mReverberance, 0, 100) - b) / (a * b)));
            damp = clamp(p.mHfDamping, 0, 100) / 100 * 0.3f + 0.2f;
            // Converts wet gain from dB to linear, scaled by 0.015 against the sum of eight combs.
            gain = (float) (Math.pow(10, clamp(p.mWetGain, -60, 20) / 20) * 0.015);
            dry = (float) Math.pow(10, clamp(p.mDryGain, -60, 20) / 20);
            // Tone controls set one-pole corners by MIDI note. Low 0..100 moves the high-pass from
            // note 72 (about 523 Hz) down to note 24 (about 33 Hz). High 0..100 moves the low-pass
            // from 523 Hz up to note 120 (about 8.4 kHz).
            hpA = onePole(72 - clamp(p.mToneLow, 0, 100) / 100 * 48);
            lpA = onePole(72 + clamp(p.mToneHigh, 0, 100) / 100 * 48);
        }

        private static float onePole(float midiNote) {
            double hz = 440 * Math.pow(2, (midiNote - 69) / 12.0);
            return (float) (1 - Math.exp(-2 * Math.PI * Math.min(hz, SR / 2) / SR));
        }

        void process(float[] l, float[] r, int n) {
            int len = pre[0].length;
            for (int i = 0; i < n; i++) {
                float wl = 0, wr = 0;
                // With len = delay + 1, the slot after prePos holds the input from delay samples
                // ago; zero delay reads the sample just written.
                int next = prePos + 1 == len ? 0 : prePos + 1;
                for (int c = 0; c < 2; c++) {
                    float[] d = pre[c];
                    d[prePos] = c == 0 ? l[i] : r[i];
                    float x = d[next];
                    x = lp[c] += lpA * (x - lp[c]);
                    hp[c] += hpA * (x - hp[c]);
                    x -= hp[c];
                    Lane[] ln = lanes[c];
                    // With width, each channel feeds both sides at half level through its two
                    // lanes; without it, left and right stay separate.
                    if (ln.length == 2) {
                        wl += 0.5f * ln[0].process(x, feedback, damp);
                        wr += 0.5f * ln[1].process(x, feedback, damp);
                    } else if (c == 0) {
                        wl = ln[0].process(x, feedback, damp);
                    } else {
                        wr = ln[0].process(x, feedback, damp);
                    }
                }
                prePos = next;
                l[i] = l[i] * dry + wl * gain;
                r[i] = r[i] * dry + wr * gain;
            }
        }

        private static final class Lane {
            final float[][] comb = new float[8][], ap = new float[4][];
            final int[] cp = new int[8], app = new int[4];
            final float[] store = new float[8];

            Lane(float scale, float offset) {
                for (int i = 0; i < 8; i++) comb[i] = new float[(int) (scale * (COMB[i] + 12 * offset) + 0.5f)];
                for (int i = 0; i < 4; i++) ap[i] = new float[(int) (AP[i] + 12 * offset + 0.5f)];
            }

            float process(float in, float fb, float damp) {
                float o = 0;
                for (int i = 0; i < 8; i++) {
                    float[] c = comb[i];
                    int p = cp[i];
                    float y = c[p];
                    // store low-passes the comb feedback, so a higher damp darkens the tail more
                    // on each pass.
                    store[i] = y + (store[i] - y) * damp;
                    c[p] = in + store[i] * fb;
                    cp[i] = ++p == c.length ? 0 : p;
                    o += y;
                }
                for (int i = 0; i < 4; i++) {
                    float[] a = ap[i];
                    int p = app[i];
                    float y = a[p];
                    a[p] = o + y * 0.5f;
                    app[i] = ++p == a.length ? 0 : p;
                    o = y - o;
                }
                return o;
            }
        }
    }

    /** Stereo chorus: LFO-swept delay lines (L and R 90 degrees apart) with feedback. */
    private static final class Chorus {
        /**
         * Line length in samples; the longest read-back, 40 ms delay plus 10 ms depth (2205
         * samples), stays inside it.
         */
        static final int MAX = 4096;
        final float[][] line = new float[2][MAX];
        int wp;
        double phase, inc;
        float delay, depth, fb, mix;

        void set(RMChorusFilterInfo c) {
            // Delay and depth are in samples; feedback is capped at 0.9 so the loop keeps
            // decaying.
            delay = clamp(c.mDelay, 0.5f, 40) * SR / 1000;
            depth = clamp(c.mDepth, 0, 10) * SR / 1000;
            inc = 2 * Math.PI * clamp(c.mRate, 0.01f, 10) / SR;
            fb = clamp(c.mFeedback, 0, 100) / 100 * 0.9f;
            mix = clamp(c.mMix, 0, 100) / 100;
        }

        void process(float[] l, float[] r, int n) {
            for (int i = 0; i < n; i++) {
                for (int c = 0; c < 2; c++) {
                    float[] b = line[c];
                    float x = c == 0 ? l[i] : r[i];
                    // Read-back is the delay plus depth times a 0..1 sine; the right channel runs
                    // a quarter period ahead.
                    double rp = wp - (delay + depth * 0.5 * (1 + Math.sin(phase + c * Math.PI / 2)));
                    if (rp < 0) rp += MAX;
                    int i0 = (int) rp, i1 = i0 + 1 == MAX ? 0 : i0 + 1;
                    float v = b[i0] + (float) (rp - i0) * (b[i1] - b[i0]);
                    // The line takes input plus fed-back signal; the output blends dry and wet by
                    // mix.
                    b[wp] = x + v * fb;
                    float y = x * (1 - mix) + v * mix;
                    if (c == 0) l[i] = y;
                    else r[i] = y;
                }
                wp = wp + 1 == MAX ? 0 : wp + 1;
                phase += inc;
                if (phase > 2 * Math.PI) phase -= 2 * Math.PI;
            }
        }
    }
}
