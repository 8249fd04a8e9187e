/*
 * Holds a segment's file range, mute flag and path; RMPrj copies it through the package-private
 * constructor whenever it snapshots, clips or returns segments.
 */
package com.midatia.core;

/** One timeline segment: frames [beginPos, endPos) of filePath, or silence when bMuteFile. */
public class RMPrjStream {
    public long beginPos;
    public long endPos;
    public String filePath = "";
    public boolean bMuteFile;

    public RMPrjStream() {
    }

    RMPrjStream(RMPrjStream o) {
        beginPos = o.beginPos;
        endPos = o.endPos;
        filePath = o.filePath;
        bMuteFile = o.bMuteFile;
    }
}
