/*
 * Exercises RMPrj in a project folder under a TemporaryFolder. setUp creates project p1 and two
 * 16-byte dummy audio files, each with a peak file. The tests then insert, delete, undo, redo,
 * replace, save and reopen, comparing stream layouts as flat {begin, end, file} triples. The
 * lengths returned by insertAudio match the frames written into the peak files, not the dummy
 * bytes.
 */
package com.midatia.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RMPrjTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private RMPrj prj;
    private File dir;

    @Before
    public void setUp() throws IOException {
        // Set first, so NewPrj places p1 under the temporary root; audio() then writes into that
        // folder.
        RMPrj.SetProjectRootFolder(tmp.getRoot().getPath());
        prj = new RMPrj();
        prj.handle = prj.NewPrj("p1");
        dir = new File(tmp.getRoot(), "p1");
        audio("a.aac", 44100);
        audio("b.aac", 22050);
    }

    /** A dummy audio file with the .wfm that the app writes for every inserted file. */
    private void audio(String name, int frames) throws IOException {
        String path = new File(dir, name).getPath();
        try (FileOutputStream o = new FileOutputStream(path)) {
            // Only 16 placeholder bytes; the frames come from the peak data written below.
            o.write(new byte[16]);
        }
        RMEny eny = new RMEny(path, 2);
        byte[] pcm = Signals.tone(frames, 2, 440, 1000, 44100);
        eny.writePcm(pcm, 0, pcm.length, 2, 2);
        eny.close();
    }

    /** Streams as {beginPos, endPos, fileIndex} (a = 0, b = 1). */
    private long[] layout(RMPrjStream[] s) {
        long[] r = new long[s.length * 3];
        for (int i = 0; i < s.length; i++) {
            r[3 * i] = s[i].beginPos;
            r[3 * i + 1] = s[i].endPos;
            // -1 marks a stream from any other file, so a wrong path fails the comparison.
            r[3 * i + 2] = s[i].filePath.equals(new File(dir, "a.aac").getPath()) ? 0 : s[i].filePath.equals(new File(dir, "b.aac").getPath()) ? 1 : -1;
        }
        return r;
    }

    @Test
    public void savedProjectReopensWithStreamsCursorSelectionAndView() {
        assertEquals(44100, prj.insertAudio("a.aac", "Song A", 0));
        // Inserting b at 10000 splits a. The layout becomes a[0, 10000], b[0, 22050], a[10000,
        // 44100], 66150 frames in all.
        assertEquals(22050, prj.insertAudio("b.aac", "Song B", 10000));
        prj.SetHeadCursor(prj.handle, 12345);
        prj.SetSelRange(prj.handle, 5000, 30000);
        prj.SetCurUnitPos(prj.handle, -2000);
        prj.SetPageRange(prj.handle, 100000);
        // Saved to a .bak path, then renamed to p1.prj, which is what OpenPrj("p1") opens.
        String bak = new File(dir, "p1.bak").getPath();
        assertTrue(prj.SavePrjToPath(prj.handle, bak));
        assertTrue(new File(bak).renameTo(new File(dir, "p1.prj")));
        prj.ClosePrj(prj.handle);
        assertFalse(prj.isOpen());

        RMPrj again = new RMPrj();
        again.handle = again.OpenPrj("p1");
        assertTrue(again.isOpen());
        assertArrayEquals(new long[]{0, 10000, 0, 0, 22050, 1, 10000, 44100, 0}, layout(again.getStreams()));
        assertEquals(66150, again.getLength());
        assertEquals(12345, again.getHeadCursor());
        assertEquals(5000, again.getSelBegin());
        assertEquals(30000, again.getSelEnd());
        assertEquals(-2000, again.getCurUnitPos());
        assertEquals(100000, again.getPageRange());
        RMAudioSrc[] src = again.GetImportSrcFile(again.handle, RMAudioSrc.class);
        assertEquals(2, src.length);
        assertEquals("b.aac", src[1].storageName);
        assertEquals("Song B", src[1].markName);
        assertEquals(new File(dir, "b.aac").getPath(), src[1].filePath);
    }

    @Test
    public void insertDeleteUndoRedoChangeLengthAndStreams() {
        // A file missing from the project folder inserts nothing and returns 0, the case
        // ImportFinishTask reports as a failed insert.
        assertEquals(0, prj.insertAudio("missing.aac", "x", 0));
        prj.insertAudio("a.aac", "A", 0);
        prj.insertAudio("b.aac", "B", 10000);
        long[] inserted = {0, 10000, 0, 0, 22050, 1, 10000, 44100, 0};
        assertArrayEquals(inserted, layout(prj.getStreams()));

        prj.SetSelRange(prj.handle, 5000, 15000);
        // Selection 5000 to 15000 spans the end of a's first piece (5000 to 10000) and the start
        // of b (0 to 5000).
        assertArrayEquals(new long[]{5000, 10000, 0, 0, 5000, 1},
                layout(prj.GetSelRangeAudioStreamModel(RMPrjStream.class, prj.handle)));
        prj.SetHeadCursor(prj.handle, 20000);
        // Deleting 10000 frames leaves 66150 - 10000 = 56150. The cursor at 20000 lies after the
        // range, so it moves back by 10000 to 10000.
        prj.DeleteSelectRange(prj.handle);
        assertEquals(56150, prj.getLength());
        assertArrayEquals(new long[]{0, 5000, 0, 5000, 22050, 1, 10000, 44100, 0}, layout(prj.getStreams()));
        assertEquals(10000, prj.getHeadCursor());

        // Undo restores both the streams and the cursor at 20000.
        prj.Undo(prj.handle);
        assertArrayEquals(inserted, layout(prj.getStreams()));
        assertEquals(20000, prj.getHeadCursor());
        assertTrue(prj.CanRedo(prj.handle) != 0);
        prj.Redo(prj.handle);
        assertEquals(56150, prj.getLength());

        prj.ReplaceActObjWithFile(prj.handle, "b.aac", "AudioNR", 41);
        // After the replace, the whole project is one stream of b from 0 to 22050.
        assertArrayEquals(new long[]{0, 22050, 1}, layout(prj.getStreams()));
        // Four undos reverse the replace, the delete and both inserts. The failed insert left no
        // undo step, since CanUndo is 0 afterwards.
        prj.Undo(prj.handle);
        prj.Undo(prj.handle);
        prj.Undo(prj.handle);
        prj.Undo(prj.handle);
        assertEquals(0, prj.getLength());
        assertEquals(0, prj.CanUndo(prj.handle));
    }

    @Test
    public void wavWithoutPeakFileIsMeasuredFromItsHeader() {
        RMWavFileWriter w = new RMWavFileWriter(new File(dir, "rec.wav").getPath(), 44100);
        byte[] pcm = Signals.tone(30000, 2, 440, 1000, 44100);
        w.write(w.handle, pcm, 0, pcm.length);
        w.close(w.handle);
        // No peak file exists for rec.wav, so the 30000 frames come from the WAV header.
        assertEquals(30000, prj.insertAudio("rec.wav", "Rec", 0));
    }
}
