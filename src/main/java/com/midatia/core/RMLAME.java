/*
 * Encodes interleaved 16-bit PCM into constant-bitrate MP3 frames through jump3r's LAME port, with
 * each open encoder reachable only through a numeric handle. The constructor wires the encoder
 * modules, configures them and registers the instance in a shared table. encodeInterval then
 * converts and encodes each block of PCM, and close flushes and frees the encoder. Encoded bytes
 * first collect in a per-instance byte buffer, and drain hands the caller only as many as fit,
 * keeping the rest for the next call.
 */
package com.midatia.core;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

/**
 * CBR MP3 encoder on jump3r's LAME port (only its javax.sound-free classes). Input is S16LE
 * interleaved. Output that does not fit the caller's buffer is kept and returned by the next call.
 */
public class RMLAME {
    /**
     * Live encoders by handle; it is a concurrent map because the static entry points may be
     * called from any thread, and close removes the entry before flushing so later calls with that
     * handle return 0.
     */
    private static final Map<Long, RMLAME> OPEN = new ConcurrentHashMap<>();
    /**
     * Starts at 0 and is incremented before use, so handles begin at 1 and 0 never names an
     * encoder.
     */
    private static final AtomicLong IDS = new AtomicLong();

    public long handle;
    private final int channels;
    private Lame lame;
    private LameGlobalFlags gf;
    /**
     * Encoded bytes not yet handed out occupy buf[0, pending); reserve grows it and drain shifts
     * the remainder to the front.
     */
    private byte[] buf = new byte[16384];
    private int pending;
    /**
     * Per-channel scratch arrays reused across calls; they only ever grow.
     */
    private int[] left = new int[0], right = new int[0];

    public RMLAME(int inSampleRate, int channels, int outSampleRate, int bitRate) {
        this.channels = channels;
        lame = new Lame();
        GainAnalysis ga = new GainAnalysis();
        BitStream bs = new BitStream();
        Presets p = new Presets();
        QuantizePVT qupvt = new QuantizePVT();
        Quantize qu = new Quantize();
        VBRTag vbr = new VBRTag();
        Version ver = new Version();
        ID3Tag id3 = new ID3Tag();
        Reservoir rv = new Reservoir();
        Takehiro tak = new Takehiro();
        MPGLib mpg = new MPGLib();
        Interface intf = new Interface();
        Common common = new Common();
        // Each module receives its collaborators through setModules here, before any encoder call
        // below.
        lame.setModules(ga, bs, p, qupvt, qu, vbr, ver, id3, mpg);
        bs.setModules(ga, mpg, ver, vbr);
        id3.setModules(bs, ver);
        p.setModules(lame);
        qu.setModules(bs, rv, qupvt, tak);
        qupvt.setModules(tak, rv, lame.enc.psy);
        rv.setModules(bs);
        tak.setModules(qupvt);
        vbr.setModules(lame, bs, ver);
        mpg.setModules(intf, common);
        intf.setModules(vbr, common);

        gf = lame.lame_init();
        gf.num_channels = channels;
        gf.in_samplerate = inSampleRate;
        gf.out_samplerate = outSampleRate;
        int kbps = bitRate / 1000;
        // MP3 at sample rates below 32 kHz uses the MPEG-2/2.5 bitrate table, which tops out at
        // 160 kbps; for example, 22050 Hz with bitRate 192000 gives kbps 192, capped to 160.
        gf.brate = outSampleRate < 32000 ? Math.min(kbps, 160) : kbps;
        gf.quality = 5;
        // With the VBR tag and the automatic ID3 tag both off, the output is bare MP3 frames with
        // no header or tag bytes.
        gf.bWriteVbrTag = false;
        id3.id3tag_init(gf);
        gf.write_id3tag_automatic = false;
        // The channel check comes first, so lame_init_params is never called for an unsupported
        // count; on failure handle stays 0 and the instance is never registered.
        if (channels < 1 || channels > 2 || lame.lame_init_params(gf) < 0) {
            lame = null;
            return;
        }
        handle = IDS.incrementAndGet();
        OPEN.put(handle, this);
    }

    /** Encodes framesPerChannel frames; returns the MP3 bytes written to mp3Out. */
    public static int encodeInterval(long h, byte[] pcm, int off, int framesPerChannel, byte[] mp3Out) {
        RMLAME e = OPEN.get(h);
        if (e == null) return 0;
        synchronized (e) {
            int n = framesPerChannel;
            if (n > 0) {
                if (e.left.length < n) {
                    e.left = new int[n];
                    e.right = new int[n];
                }
                for (int i = 0, p = off; i < n; i++) {
                    // Little-endian bytes to a signed 16-bit value (the high byte keeps its sign),
                    // then shifted into the top half of an int for lame_encode_buffer_int; for
                    // example, bytes 0x00 0x80 give -32768 and then Integer.MIN_VALUE.
                    e.left[i] = ((pcm[p] & 255) | pcm[p + 1] << 8) << 16;
                    p += 2;
                    if (e.channels == 2) {
                        e.right[i] = ((pcm[p] & 255) | pcm[p + 1] << 8) << 16;
                        p += 2;
                    } else {
                        // For mono input the right buffer mirrors the left, so both arrays are
                        // always filled for n frames.
                        e.right[i] = e.left[i];
                    }
                }
                // Worst-case output size for one encode call: 1.25 bytes per frame plus 7200; for
                // example, 1152 frames reserve 8640 bytes after the pending ones.
                e.reserve(n * 5 / 4 + 7200);
                int k = e.lame.lame_encode_buffer_int(e.gf, e.left, e.right, n, e.buf, e.pending, e.buf.length - e.pending);
                // The encoder writes after the pending bytes; a negative result adds nothing.
                if (k > 0) e.pending += k;
            }
            // Draining even when n is 0 lets a caller collect leftover bytes by passing zero
            // frames.
            return e.drain(mp3Out);
        }
    }

    /**
     * Flushes the encoder (the last partial frames) into mp3Out, frees it and returns the bytes
     * written; the caller must write them before closing its file.
     */
    public static int close(long h, byte[] mp3Out) {
        RMLAME e = OPEN.remove(h);
        if (e == null) return 0;
        synchronized (e) {
            // Room for the flushed tail frames, on top of any bytes still pending.
            e.reserve(16384);
            int k = e.lame.lame_encode_flush(e.gf, e.buf, e.pending, e.buf.length - e.pending);
            if (k > 0) e.pending += k;
            e.lame.lame_close(e.gf);
            e.handle = 0;
            return e.drain(mp3Out);
        }
    }

    private void reserve(int extra) {
        if (pending + extra > buf.length) buf = Arrays.copyOf(buf, pending + extra);
    }

    /**
     * Copies min(pending, out.length) bytes and moves the rest to the front; for example, with
     * 10000 pending and a 4096-byte out, it returns 4096 and 5904 remain.
     */
    private int drain(byte[] out) {
        int n = Math.min(pending, out.length);
        System.arraycopy(buf, 0, out, 0, n);
        System.arraycopy(buf, n, buf, 0, pending - n);
        pending -= n;
        return n;
    }
}
