/*
 * Plain mutable holder with public fields; the no-argument constructor leaves all three null.
 */
package com.midatia.core;

/** A file imported into a project: stored name in the project folder, display name, absolute path. */
public class RMAudioSrc {
    public String storageName;
    public String markName;
    public String filePath;

    public RMAudioSrc() {
    }
}
