/*
 * JUnit tests that run the codec classes on synthetic tones from Signals and judge the output by
 * measurement rather than by exact bytes. WAV output is read back with javax.sound, and MP3 output
 * is decoded with jump3r. Peak files are checked entry by entry, while resampling and noise
 * reduction are judged by length, frequency, RMS and power. Files go into a TemporaryFolder, so
 * every test starts with an empty folder.
 */
package com.midatia.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CodecTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void wavFileIsReadableWithItsSizes() throws Exception {
        File file = tmp.newFile("t.wav");
        // 44100 stereo frames of a 440 Hz tone at amplitude 8000, generated for a 32000 Hz rate,
        // so the header's rate and frame count can each be checked.
        byte[] pcm = Signals.tone(44100, 2, 440, 8000, 32000);
        RMWavFileWriter w = new RMWavFileWriter(file.getPath(), 32000);
        // Written in 4096-byte pieces (1024 stereo frames). 176400 bytes make 43 full pieces, plus
        // a last one of 176400 - 43 * 4096 = 288 bytes.
        for (int off = 0; off < pcm.length; off += 4096) w.write(w.handle, pcm, off, Math.min(4096, pcm.length - off));
        w.close(w.handle);
        try (AudioInputStream in = AudioSystem.getAudioInputStream(file)) {
            AudioFormat f = in.getFormat();
            assertEquals(32000, f.getSampleRate(), 0);
            assertEquals(2, f.getChannels());
            assertEquals(16, f.getSampleSizeInBits());
            // getFrameLength comes from the header, so this checks the size it records against the
            // 44100 frames written.
            assertEquals(44100, in.getFrameLength());
            byte[] back = new byte[pcm.length];
            assertEquals(pcm.length, in.readNBytes(back, 0, back.length));
            assertArrayEquals(pcm, back);
        }
    }

    @Test
    public void mp3StreamWithFlushedTailDecodesToTheTone() {
        int frames = 2 * 44100;
        byte[] pcm = Signals.tone(frames, 2, 440, 8000, 44100);
        RMLAME lame = new RMLAME(44100, 2, 44100, 128000);
        ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
        byte[] out = new byte[8192];
        for (int off = 0; off < pcm.length; off += 4096) {
            // The count passed is in frames: a 4096-byte piece of 16-bit stereo is 1024 frames.
            int n = RMLAME.encodeInterval(lame.handle, pcm, off, Math.min(4096, pcm.length - off) / 4, out);
            mp3.write(out, 0, n);
        }
        // The flushed tail must be non-empty, and it is appended after the interval output so the
        // stream ends with the last audio.
        int tail = RMLAME.close(lame.handle, out);
        assertTrue(tail > 0);
        mp3.write(out, 0, tail);

        short[] left = Signals.decodeMp3(mp3.toByteArray());
        // MP3 decoding adds delay and padding, so the length may be off by up to one 1152-sample
        // frame either side of frames + 1152.
        assertEquals(frames + 1152, left.length, 1152);
        assertEquals(440, Signals.frequency(left, 5000, left.length - 5000, 44100), 2);
        // A sine of amplitude 8000 has RMS 8000 / √2 ≈ 5657. It is checked in the body and in the
        // last 1000 frames, where a lost tail would show as silence.
        assertEquals(8000 / Math.sqrt(2), Signals.rms(left, 5000, frames - 2000), 600);
        assertEquals(8000 / Math.sqrt(2), Signals.rms(left, frames - 1000, frames), 600);
    }

    @Test
    public void peakFileGivesBackThePeaksOfThePcm() throws Exception {
        String audio = new File(tmp.getRoot(), "rec.aac").getPath();
        RMEny w = new RMEny(audio, 2);
        w.WriteSampleRate(w.handle, 44100);
        // 44160 frames each, 88320 in all, which is the frame count asserted for the .wfm file
        // below.
        byte[] quiet = Signals.tone(44160, 2, 440, 1000, 44100), loud = Signals.tone(44160, 2, 440, 20000, 44100);
        w.writePcm(quiet, 0, quiet.length, 2, 2);
        byte[] live = new byte[16];
        // Read while still writing. Entries are 8 bytes, start at frame 0 and hold 22080 frames
        // each, so the 44160 frames so far fill exactly 2 entries.
        assertEquals(2, w.readPeaks(live, 2, 0, 22080));   // readable while recording
        assertEquals(1000, peak(live, 1), 2);
        w.writePcm(loud, 0, loud.length, 2, 2);
        w.close();

        RMEny r = new RMEny(audio + ".wfm", 1);
        assertTrue(r.isOpen());
        assertEquals(88320, RMEny.frameCount(audio + ".wfm"));
        byte[] peaks = new byte[8 * 10];
        assertEquals(4, r.readPeaks(peaks, 10, 0, 22080.0));
        // The entry's first short, read little-endian, is -1000, the quiet tone's negative peak.
        assertEquals(-1000, (short) ((peaks[0] & 255) | peaks[1] << 8), 2);
        assertEquals(1000, peak(peaks, 0), 2);
        assertEquals(1000, peak(peaks, 1), 2);
        // Entries 2 and 3 cover frames 44160 to 88320, the loud part.
        assertEquals(20000, peak(peaks, 2), 2);
        assertEquals(20000, peak(peaks, 3), 2);
        // From frame 88100 only 220 frames remain, less than one 441-frame step, so a single
        // partial entry comes back.
        assertEquals(1, r.readPeaks(peaks, 10, 88100, 441.0));
        r.close();
    }

    /**
     * Largest absolute value among the four little-endian shorts of an 8-byte entry.
     */
    private static int peak(byte[] b, int entry) {
        int m = 0;
        for (int i = 0; i < 4; i++) m = Math.max(m, Math.abs((short) ((b[entry * 8 + 2 * i] & 255) | b[entry * 8 + 2 * i + 1] << 8)));
        return m;
    }

    @Test
    public void resampling48kTo44kKeepsFrequencyAndLength() {
        int frames = 48000 * 2;
        byte[] in = Signals.tone(frames, 2, 1000, 8000, 48000);
        RMFFResample rs = new RMFFResample(1024, 2, 48000, 1, 2, 44100, 1);
        // At least 44100 bytes, even when GetOutBufferSize reports less.
        byte[] out = new byte[Math.max(rs.GetOutBufferSize(rs.handle), 44100)];
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        // Only whole 4096-byte chunks are fed: 384000 bytes hold 93 of them, so the last 3072
        // bytes are left out.
        for (int off = 0; off + 4096 <= in.length; off += 4096) all.write(out, 0, rs.resample(in, off, 4096, out, 0));
        // Channel 1, the right channel.
        short[] s = Signals.samples(all.toByteArray(), all.size(), 2, 1);
        // 93 blocks of 1024 frames make 95232 frames, and 95232 * 44100 / 48000 ≈ 87494 output
        // frames.
        assertEquals(frames / 1024 * 1024 * 44100.0 / 48000, s.length, 40);
        assertEquals(1000, Signals.frequency(s, 1000, s.length - 1000, 44100), 0.5);
        assertEquals(8000 / Math.sqrt(2), Signals.rms(s, 1000, s.length - 1000), 100);
    }

    @Test
    public void noiseReductionLowersTheNoiseOfANoisyTone() {
        // Four seconds of mono. noisyTone also returns the exact noise it added, so the residual
        // after processing can be separated from the tone.
        int n = 4 * 44100;
        double[] noise = new double[n];
        double[] x = Signals.noisyTone(n, 440, 6000, 1500, 7, noise);
        byte[] buf = new byte[n * 2];
        for (int i = 0; i < n; i++) {
            int v = (int) Math.round(x[i]);
            // Low byte first, then high byte, as 16-bit little-endian.
            buf[2 * i] = (byte) v;
            buf[2 * i + 1] = (byte) (v >> 8);
        }
        RMRNNNR nr = new RMRNNNR();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Processed in place in block, which is larger than one 4096-byte input piece.
        byte[] block = new byte[40960];
        for (int off = 0; off < buf.length; off += 4096) {
            int len = Math.min(4096, buf.length - off);
            System.arraycopy(buf, off, block, 0, len);
            out.write(block, 0, nr.process(block, 0, len, block, 0, 20480));
        }
        short[] y = Signals.samples(out.toByteArray(), out.size(), 1, 0);
        // Measured from second 1 to second 3, leaving out the first and the last second.
        int from = 44100, len = 2 * 44100;
        double[] res = new double[len], clean = new double[len];
        for (int i = 0; i < len; i++) {
            clean[i] = x[from + i] - noise[from + i];
            // res is whatever the output holds besides the clean tone. Its energy compared with
            // the added noise gives the reduction.
            res[i] = y[from + i] - clean[i];
        }
        double noiseIn = 0, noiseOut = 0;
        for (int i = 0; i < len; i++) {
            noiseIn += noise[from + i] * noise[from + i];
            noiseOut += res[i] * res[i];
        }
        double reductionDb = 10 * Math.log10(noiseIn / noiseOut);
        // More than 6 dB means the residual energy is under about a quarter of the input noise
        // energy.
        assertTrue("noise lowered by " + reductionDb + " dB", reductionDb > 6);
        double[] yd = new double[len];
        for (int i = 0; i < len; i++) yd[i] = y[from + i];
        double keptDb = 10 * Math.log10(Signals.power(yd, 0, len, 440, 44100) / Signals.power(clean, 0, len, 440, 44100));
        // The output's power at 440 Hz must stay within 1.5 dB of the clean tone's.
        assertEquals(0, keptDb, 1.5);
    }
}
