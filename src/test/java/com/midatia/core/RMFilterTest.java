/*
 * Checks RMFilter's speed, pitch, volume and reverb by pushing a synthetic stereo tone through
 * PushData and draining PullData. The output's length, frequency and level are then measured. Each
 * test sets fields on a filter and calls update() before feeding it.
 */
package com.midatia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class RMFilterTest {
    /**
     * Three seconds at 44.1 kHz, 132300 frames.
     */
    private static final int FRAMES = 3 * 44100;

    /** Pushes a 440 Hz tone the way FilterBuffer does (512 frames, pull until empty). */
    private static short[] run(RMFilter f) {
        byte[] in = Signals.tone(FRAMES, 2, 440, 8000, 44100);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[2048];
        // Each push is drained until PullData returns 0 or less before the next push.
        for (int off = 0; off < in.length; off += 2048) {
            f.PushData(f.handle, in, off, Math.min(2048, in.length - off));
            for (int n; (n = f.PullData(f.handle, buf, 0, 2048)) > 0; ) out.write(buf, 0, n);
        }
        byte[] b = out.toByteArray();
        return Signals.samples(b, b.length, 2, 0);
    }

    @Test
    public void tempoShortensTheAudioAndKeepsThePitch() {
        RMFilter f = new RMFilter();
        f.speed = 1.5f;
        f.update();
        short[] s = run(f);
        // Speed 1.5 gives 132300 / 1.5 = 88200 frames, allowed within 3000.
        assertEquals(FRAMES / 1.5, s.length, 3000);
        assertEquals(440, Signals.frequency(s, 10000, s.length - 10000, 44100), 4);
        assertEquals(8000 / Math.sqrt(2), Signals.rms(s, 10000, s.length - 10000), 800);
    }

    @Test
    public void pitchRaisesTheToneAndKeepsTheLength() {
        RMFilter f = new RMFilter();
        f.pitch = 1.5f;
        f.update();
        short[] s = run(f);
        assertEquals(FRAMES, s.length, 3000);
        // Pitch 1.5 moves 440 Hz to 660 Hz while the length stays near FRAMES.
        assertEquals(660, Signals.frequency(s, 10000, s.length - 10000, 44100), 6);
    }

    @Test
    public void neutralFilterPassesAudioThroughAndReverbAddsATail() {
        RMFilter f = new RMFilter();
        f.volume = 0.5f;
        f.update();
        short[] s = run(f);
        assertEquals(FRAMES, s.length);
        // With volume 0.5 the tone of amplitude 8000 comes out at 4000. Sample 1000 matches the
        // expected sine value within 1, so the output is not delayed.
        assertEquals(4000 * Math.sin(2 * Math.PI * 440 * 1000 / 44100), s[1000], 1);

        RMFilter r = f.copy();
        r.volume = 1;
        r.reverbEnabled = true;
        r.reverbInfo = RMFilter.GetReverbPresets(RMReverbFilterInfo.class)[8];
        r.update();
        byte[] click = new byte[FRAMES * 4];
        // A single full-scale impulse on the first left sample, followed by silence.
        click[0] = (byte) 0xff;
        click[1] = 0x7f;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[2048];
        for (int off = 0; off < click.length; off += 2048) {
            r.PushData(r.handle, click, off, Math.min(2048, click.length - off));
            for (int n; (n = r.PullData(r.handle, buf, 0, 2048)) > 0; ) out.write(buf, 0, n);
        }
        short[] tail = Signals.samples(out.toByteArray(), out.size(), 2, 1);
        // From 1.0 to 1.5 s after the impulse the right channel still carries energy, which can
        // only be the reverb tail.
        assertTrue(Signals.rms(tail, 44100, 66150) > 1);
    }
}
