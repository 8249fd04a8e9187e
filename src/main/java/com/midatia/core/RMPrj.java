/*
 * Holds one editing project in memory and persists it as a binary .prj file. The timeline is a
 * list of RMPrjStream segments played end to end, and every position is a frame offset into that
 * concatenation. Edits first call save() to push a deep copy onto the undo stack. They then use
 * split() to cut segments at the frame positions involved and change the list, while the cursor
 * and selection are shifted or clamped to match. OpenPrj and SavePrjToPath read and write the same
 * field order, so the two must change together.
 */
package com.midatia.core;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * Edit project rootDir/<name>/: a timeline of RMPrjStream segments laid end to end, head cursor,
 * view window, selection, imported sources and an undo history of the edits. All positions and
 * lengths are frames at 44.1 kHz. Segment paths under the project folder are stored relative.
 */
public class RMPrj {
    /**
     * A .prj file starts with MAGIC then VERSION, and OpenPrj rejects anything else; MAX_UNDO caps
     * how many snapshots the undo stack keeps.
     */
    private static final int MAGIC = 0x524d5052, VERSION = 1, MAX_UNDO = 50;

    /**
     * Shared by all projects; while it is null, dir() returns null and New/Open fail.
     */
    public static String rootDir;

    public long handle;
    private String name;
    private ArrayList<RMPrjStream> streams = new ArrayList<>();
    private final ArrayList<RMAudioSrc> sources = new ArrayList<>();
    private final ArrayDeque<State> undo = new ArrayDeque<>(), redo = new ArrayDeque<>();
    /**
     * pageRange defaults to 441000 frames, which is 10 seconds at 44.1 kHz; canvas is an extra
     * timeline length from SetPrjLen that every edit, undo and redo resets to 0.
     */
    private long head, unitPos, pageRange = 441000, selBegin, selEnd, canvas;
    private int addMode;

    public RMPrj() {
    }

    public static void SetProjectRootFolder(String dir) {
        rootDir = dir;
    }

    /** Creates an empty project (and its folder); returns the handle, 0 on failure. */
    public synchronized long NewPrj(String prjName) {
        reset();
        File dir = dir(prjName);
        if (dir == null || !(dir.isDirectory() || dir.mkdirs())) return 0;
        name = prjName;
        // Setting the low bit keeps the handle nonzero, so 0 stays reserved for "no project".
        return handle = System.identityHashCode(this) | 1L;
    }

    /** Loads rootDir/<name>/<name>.prj; returns the handle, 0 on failure. */
    public synchronized long OpenPrj(String prjName) {
        reset();
        File dir = dir(prjName);
        if (dir == null) return 0;
        // Layout: magic, version, five longs (head, unitPos, pageRange, selBegin, selEnd),
        // addMode, a counted list of segments (begin, end, mute, path), then a counted list of
        // sources (storage name, mark name).
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(new File(dir, prjName + ".prj"))))) {
            if (in.readInt() != MAGIC || in.readInt() != VERSION) return 0;
            head = in.readLong();
            unitPos = in.readLong();
            pageRange = in.readLong();
            selBegin = in.readLong();
            selEnd = in.readLong();
            addMode = in.readInt();
            for (int i = 0, n = in.readInt(); i < n; i++) {
                RMPrjStream s = new RMPrjStream();
                s.beginPos = in.readLong();
                s.endPos = in.readLong();
                s.bMuteFile = in.readBoolean();
                // Relative paths are resolved against the project folder, while absolute and empty
                // ones are kept as stored.
                s.filePath = resolve(dir, in.readUTF());
                streams.add(s);
            }
            for (int i = 0, n = in.readInt(); i < n; i++) {
                RMAudioSrc a = new RMAudioSrc();
                a.storageName = in.readUTF();
                a.markName = in.readUTF();
                // Only the storage name is stored, so the full path is rebuilt from it on load.
                a.filePath = resolve(dir, a.storageName);
                sources.add(a);
            }
        } catch (IOException e) {
            // A partly read project is discarded, so a failed open leaves an empty, closed
            // instance.
            reset();
            return 0;
        }
        name = prjName;
        return handle = System.identityHashCode(this) | 1L;
    }

    public synchronized boolean SavePrjToPath(long h, String path) {
        if (handle == 0) return false;
        File dir = dir(name);
        // The file goes to the given path, but segment paths are made relative to the project's
        // own folder. The undo history and canvas are not written.
        try (DataOutputStream o = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)))) {
            o.writeInt(MAGIC);
            o.writeInt(VERSION);
            for (long v : new long[]{head, unitPos, pageRange, selBegin, selEnd}) o.writeLong(v);
            o.writeInt(addMode);
            o.writeInt(streams.size());
            for (RMPrjStream s : streams) {
                o.writeLong(s.beginPos);
                o.writeLong(s.endPos);
                o.writeBoolean(s.bMuteFile);
                // A null path is written as an empty string, which resolve leaves empty on load.
                o.writeUTF(s.filePath == null ? "" : relative(dir, s.filePath));
            }
            o.writeInt(sources.size());
            for (RMAudioSrc a : sources) {
                o.writeUTF(a.storageName);
                o.writeUTF(a.markName);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public synchronized void ClosePrj(long h) {
        reset();
    }

    public synchronized boolean isOpen() {
        return handle != 0;
    }

    public synchronized boolean isLoaded() {
        return handle != 0;
    }

    public boolean hasFilter() {
        return true;
    }

    public synchronized String getName() {
        return name;
    }

    public synchronized void SetAddMode(long h, int mode) {
        addMode = mode;
    }

    public synchronized int GetAddMode(long h) {
        return addMode;
    }

    public synchronized long getLength() {
        long n = 0;
        for (RMPrjStream s : streams) n += s.endPos - s.beginPos;
        return n;
    }

    /** Canvas length: the audio length, or more while a recording extends the timeline. */
    public synchronized long GetPrjLen(long h) {
        // For example, 1000 frames of audio with a canvas of 5000 gives 5000, so the cursor can
        // move past the audio while recording.
        return Math.max(getLength(), canvas);
    }

    public synchronized void SetPrjLen(long h, long frames) {
        canvas = frames;
    }

    public synchronized long getPacketSize() {
        return 1024;
    }

    /** The view needs no recomputation here (kept for the old editor's record loop). */
    public void updateWindow() {
    }

    public synchronized long getHeadCursor() {
        return head;
    }

    public synchronized void SetHeadCursor(long h, long frames) {
        // Clamped to the canvas length, not the audio length.
        head = clamp(frames, 0, GetPrjLen(h));
    }

    public synchronized long getCurUnitPos() {
        return unitPos;
    }

    public synchronized void SetCurUnitPos(long h, long frames) {
        unitPos = frames;
    }

    public synchronized long getPageRange() {
        return pageRange;
    }

    public synchronized void SetPageRange(long h, long frames) {
        pageRange = Math.max(1, frames);
    }

    public synchronized long getSelBegin() {
        return selBegin;
    }

    public synchronized long getSelEnd() {
        return selEnd;
    }

    public synchronized void SetSelBegin(long h, long frames) {
        // The selection is clamped to the audio length, and moving one end past the other drags
        // the other end along, so selBegin <= selEnd always holds after these setters.
        selBegin = clamp(frames, 0, getLength());
        if (selEnd < selBegin) selEnd = selBegin;
    }

    public synchronized void SetSelEnd(long h, long frames) {
        selEnd = clamp(frames, 0, getLength());
        if (selBegin > selEnd) selBegin = selEnd;
    }

    public synchronized void SetSelRange(long h, long begin, long end) {
        long len = getLength();
        // Ends may be given in either order; for example, (500, 100) selects [100, 500).
        selBegin = clamp(Math.min(begin, end), 0, len);
        selEnd = clamp(Math.max(begin, end), 0, len);
    }

    /**
     * Inserts the whole file (a name in the project folder, or an absolute path) at atFrame and
     * records it as an imported source. Returns its length in frames, 0 on failure.
     */
    public synchronized long insertAudio(String fileName, String displayName, long atFrame) {
        if (handle == 0 || fileName == null || fileName.isEmpty()) return 0;
        String path = resolve(dir(name), fileName);
        long len = fileFrames(path);
        if (len <= 0) return 0;
        // The snapshot is taken only after the file has proved readable, so a failed insert leaves
        // no undo entry.
        save();
        long at = clamp(atFrame, 0, getLength());
        // split(at) cuts the segment under at and returns the index where the new whole-file
        // segment goes.
        streams.add(split(at), segment(path, len));
        // Selection ends after the insert point move right by the inserted length; for example,
        // [100, 300) with 50 frames inserted at 200 becomes [100, 350).
        if (selBegin > at) selBegin += len;
        if (selEnd > at) selEnd += len;
        // Sources are kept unique by resolved path; a repeated insert still succeeds but adds no
        // new source.
        for (RMAudioSrc a : sources) if (a.filePath.equals(path)) return len;
        RMAudioSrc a = new RMAudioSrc();
        a.storageName = fileName;
        a.markName = displayName != null ? displayName : fileName;
        a.filePath = path;
        sources.add(a);
        return len;
    }

    public synchronized void DeleteSelectRange(long h) {
        long b = selBegin, e = Math.min(selEnd, getLength());
        if (handle == 0 || e <= b) return;
        save();
        // Both cuts are made before removal; split(e) measures positions afresh after split(b) may
        // have added a segment, so i..j covers exactly the selected frames.
        int i = split(b), j = split(e);
        streams.subList(i, j).clear();
        // The cursor keeps its place in the remaining audio; for example, deleting [100, 300)
        // moves a head at 500 to 300 and a head at 200 to 100.
        if (head >= e) head -= e - b;
        else if (head > b) head = b;
        selBegin = selEnd = b;
    }

    /** Replaces the whole content by one file (tag and code are not used). */
    public synchronized void ReplaceActObjWithFile(long h, String fileName, String tag, int code) {
        if (handle == 0 || fileName == null || fileName.isEmpty()) return;
        String path = resolve(dir(name), fileName);
        long len = fileFrames(path);
        if (len <= 0) return;
        save();
        streams.clear();
        streams.add(segment(path, len));
        // The cursor and selection are clipped to the new single-file length.
        head = Math.min(head, len);
        selBegin = Math.min(selBegin, len);
        selEnd = Math.min(selEnd, len);
    }

    public synchronized void Undo(long h) {
        if (undo.isEmpty()) return;
        // The current state goes onto the opposite stack so Redo can return to it. Sources, add
        // mode and view fields are not in snapshots, so undo leaves them unchanged.
        redo.push(snapshot());
        restore(undo.pop());
    }

    public synchronized void Redo(long h) {
        if (redo.isEmpty()) return;
        undo.push(snapshot());
        restore(redo.pop());
    }

    public synchronized int CanUndo(long h) {
        return undo.size();
    }

    public synchronized int CanRedo(long h) {
        return redo.size();
    }

    /** Timeline segments in play order (copies; empty when there is no audio). */
    public synchronized RMPrjStream[] getStreams() {
        RMPrjStream[] r = new RMPrjStream[streams.size()];
        // Returned as copies, so callers cannot change the timeline through them.
        for (int i = 0; i < r.length; i++) r[i] = new RMPrjStream(streams.get(i));
        return r;
    }

    /** The segments clipped to [selBegin, selEnd). */
    public synchronized RMPrjStream[] GetSelRangeAudioStreamModel(Class<RMPrjStream> cls, long h) {
        ArrayList<RMPrjStream> r = new ArrayList<>();
        long acc = 0;
        for (RMPrjStream s : streams) {
            // acc is the timeline start of segment s, and [a, b) is the part of the selection
            // inside it. For example, with two 1000-frame segments that each start at file frame 0
            // and a selection of [500, 1500), this yields [500, 1000) of the first and [0, 500) of
            // the second.
            long len = s.endPos - s.beginPos, a = Math.max(selBegin, acc), b = Math.min(selEnd, acc + len);
            if (a < b) {
                RMPrjStream c = new RMPrjStream(s);
                c.beginPos = s.beginPos + a - acc;
                c.endPos = s.beginPos + b - acc;
                r.add(c);
            }
            acc += len;
        }
        return r.toArray(new RMPrjStream[0]);
    }

    /** Files inserted into this project, oldest first (empty when none). */
    public synchronized RMAudioSrc[] GetImportSrcFile(long h, Class<RMAudioSrc> cls) {
        RMAudioSrc[] r = new RMAudioSrc[sources.size()];
        for (int i = 0; i < r.length; i++) {
            RMAudioSrc s = sources.get(i), c = new RMAudioSrc();
            c.storageName = s.storageName;
            c.markName = s.markName;
            c.filePath = s.filePath;
            r[i] = c;
        }
        return r;
    }

    /** Frames of an audio file: from its .wfm peak file, else from a WAV header; -1 if unknown. */
    private static long fileFrames(String path) {
        if (!new File(path).isFile()) return -1;
        // The .wfm sidecar next to the file is tried first, and the WAV header only when that
        // gives no positive count and the name ends in .wav.
        long n = RMEny.frameCount(path + ".wfm");
        if (n <= 0 && path.toLowerCase().endsWith(".wav")) n = RMWavFileWriter.frames(path);
        return n;
    }

    private static RMPrjStream segment(String path, long len) {
        RMPrjStream s = new RMPrjStream();
        s.endPos = len;
        s.filePath = path;
        return s;
    }

    /** Makes a segment boundary at pos and returns the index of the segment starting there. */
    private int split(long pos) {
        // acc is the timeline position where segment i starts. A pos on a boundary returns that
        // index unsplit, and a pos at or past the end returns size(), so inserts append. For
        // example, with segments of 1000 and 500 frames, split(1200) ends the second at its start
        // plus 200, adds the tail after it and returns 2.
        long acc = 0;
        for (int i = 0; i < streams.size(); i++) {
            RMPrjStream s = streams.get(i);
            long len = s.endPos - s.beginPos;
            if (pos <= acc) return i;
            if (pos < acc + len) {
                RMPrjStream tail = new RMPrjStream(s);
                // The original keeps the head part and the copy starts where it now ends, so the
                // file frames stay continuous across the cut.
                s.endPos = tail.beginPos = s.beginPos + pos - acc;
                streams.add(i + 1, tail);
                return i + 1;
            }
            acc += len;
        }
        return streams.size();
    }

    private void save() {
        undo.push(snapshot());
        // push adds to the front, so removeLast drops the oldest snapshot; redo is cleared because
        // a new edit starts a new branch.
        if (undo.size() > MAX_UNDO) undo.removeLast();
        redo.clear();
        canvas = 0;
    }

    private State snapshot() {
        State st = new State();
        // Segments are deep-copied because split changes endPos in place, which would otherwise
        // alter saved states.
        for (RMPrjStream s : streams) st.streams.add(new RMPrjStream(s));
        st.head = head;
        st.selBegin = selBegin;
        st.selEnd = selEnd;
        return st;
    }

    private void restore(State st) {
        // The popped state's list is adopted directly; nothing else refers to it once it is off
        // the stack.
        streams = st.streams;
        head = st.head;
        selBegin = st.selBegin;
        selEnd = st.selEnd;
        canvas = 0;
    }

    private void reset() {
        handle = 0;
        name = null;
        // A fresh list is used rather than clear(), because the current list may be one adopted
        // from a snapshot.
        streams = new ArrayList<>();
        sources.clear();
        undo.clear();
        redo.clear();
        head = unitPos = selBegin = selEnd = canvas = 0;
        pageRange = 441000;
        addMode = 0;
    }

    private static File dir(String prjName) {
        return rootDir == null || prjName == null ? null : new File(rootDir, prjName);
    }

    private static String resolve(File dir, String p) {
        if (p.isEmpty() || new File(p).isAbsolute() || dir == null) return p;
        return new File(dir, p).getPath();
    }

    private static String relative(File dir, String p) {
        // Only paths under the folder plus a separator are shortened; for example, with dir /r/p,
        // /r/p/a.wav becomes a.wav and /x/a.wav is kept.
        String d = dir == null ? null : dir.getPath() + File.separator;
        return d != null && p.startsWith(d) ? p.substring(d.length()) : p;
    }

    private static long clamp(long v, long lo, long hi) {
        // When hi is below lo, lo wins; for example, clamp(5, 0, -1) gives 0.
        return Math.max(lo, Math.min(v, hi));
    }

    private static final class State {
        final ArrayList<RMPrjStream> streams = new ArrayList<>();
        long head, selBegin, selEnd;
    }
}
