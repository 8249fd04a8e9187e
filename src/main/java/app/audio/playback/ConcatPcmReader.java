/*
 * Presents a list of project streams as one continuous run of 4-byte frames, each stream being the
 * range beginPos to endPos of a file, or silence when marked mute. seek maps a global frame to a
 * stream and an offset and opens that stream's file. read takes frames from the open file, or
 * zero-fills for a mute stream, advancing cursor and position together, and calls openNext when a
 * stream ends. Each read reports cursor to the listener and sets flushing once no further stream
 * can be opened.
 */
package app.audio.playback;

import com.midatia.core.RMPrjStream;

import app.audio.editor.record.FilterBuffer;

import java.nio.ByteBuffer;

/*
複数のストリームをつなぎあわせて順に読み出す。
実際につなぎあわせるファイルを制御する。
*/
public class ConcatPcmReader {
    public RMPrjStream[] streams;
    public Position position = new Position();  // 読み出し中のstreamのインデックスと位置
    public AudioFile current;  // 現在読み出し中のファイルリーダ
    /**
     * Sum of every stream's endPos minus beginPos. Streams spanning 0..100 and 10..60 give 150.
     */
    public long totalLength;

    public long cursor; // 現在のフレーム位置(総合)

    public Listener listener;  // 再生位置と終了の通知先

    public interface Listener {
    }

    public ConcatPcmReader(RMPrjStream[] src) {
        streams = src;
        cursor = 0;
        long sampleCount = 0;
        for (RMPrjStream track : src) {
            sampleCount += track.endPos - track.beginPos;
        }
        totalLength = sampleCount;
        // Selects the first stream and opens its file. Until a seek succeeds, position holds -1 in
        // both fields.
        seek(cursor);
    }

    public boolean release() {
        if (current != null)
            current.close();
        return true;
    }

    /**
     * Returns frames read, at most what is left of the stream, or -1 when the file reader or the
     * last stream reaches its end. Mute streams yield zero frames.
     */
    public int read(ByteBuffer data, int sampleCount) {
        RMPrjStream track = streams[position.streamIndex];
        // Reads no further than the stream's end, so the next stream starts exactly there.
        sampleCount = (int) Math.min(sampleCount, track.endPos - position.offset);
        // Once the last stream is exhausted, openNext has failed and offset stays at endPos, so
        // every later call ends here with -1.
        if (sampleCount <= 0) return -1;
        int count = 0;
        data.clear();
        boolean lastStream = false;
        if (current == null) {
            // Writes 4 zero bytes per frame with absolute puts, so data's position is not moved.
            for (int i = 0; i < sampleCount * 4; i++) {
                data.put(i, (byte) 0);
            }
            count = sampleCount;
            cursor += count;
            position.offset += count;
        } else {
            count = current.read(data, sampleCount);
            if (count > 0) {
                cursor += count;
                position.offset += count;

            }
        }
        // -1が返るか終端に達したら隣のファイルに切り替える。
        if (count == -1) {
            if(!openNext()) {
                lastStream = true;  // 最終トラックだ！
            }
        } else if (position.offset >= track.endPos){
            if(!openNext()) {
                lastStream = true;  // 最終トラックだ！
            }
        }
        // The listener is cast to FilterBuffer.PositionCallback; any other implementation throws
        // ClassCastException.
        if (listener != null) {
            ((FilterBuffer.PositionCallback) listener).outer.position = cursor;
            if (lastStream) {
                ((FilterBuffer.PositionCallback) listener).outer.flushing = true;
            }
        }
        return count;
    }

    /*
    指定したframeの位置に移動する。
    範囲外の場合はfalseを返す。
     */
    public boolean seek(long frame) {
        if (frame < 0) return false;

        long count = 0;

        for (int i = 0; i < streams.length; i++) {
            RMPrjStream track = streams[i];
            count += track.endPos - track.beginPos;
            if (frame < count) {
                // Converts the global frame to a file offset. With streams 0..100 and 10..60,
                // frame 130 stops at i=1 with count 150, giving 130 - (150 - 50) + 10 = 40.
                long offset = frame - (count - (track.endPos - track.beginPos)) + track.beginPos;
                if (track.bMuteFile) {
                    if (current != null)
                        current.close();
                    current = null;
                }
                else {
                    if (current != null)
                        current.close();
                    current = new AudioFile(track.filePath);
                    if (current == null) {
                        return false;
                    }
                    current.seekTo(offset);
                }
                // cursor, streamIndex and offset are set only on success. Out-of-range frames
                // return false and leave them unchanged.
                cursor = frame;
                position.streamIndex = i;
                position.offset = offset;
                return true;
            }
        }
        return false;
    }

    /**
     * Moves to the next stream at its beginPos. It returns false after the last stream, leaving
     * position and current as they were.
     */
    public boolean openNext() {
        RMPrjStream track;

        int nextIndex = position.streamIndex + 1;
        if (nextIndex < streams.length) {
            track = streams[nextIndex];
        }
        else {
            return false;
        }

        if (track.bMuteFile) {
            if (current != null)
                current.close();
            current = null;
        } else {
            if (current != null)
                current.close();
            current = new AudioFile(track.filePath);
            if (current == null) {
                return false;
            }
            current.seekTo(track.beginPos);
        }

        position.streamIndex++;
        position.offset = track.beginPos;

        return true;
    }

    public class Position {
        /**
         * -1 marks that no stream has been selected yet.
         */
        public int streamIndex = -1;
        public long offset = -1;

    }
}
