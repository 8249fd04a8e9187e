/*
 * Serializable value object for one chorus setting. The public defaults form a usable custom
 * chorus, and the package constructor builds named presets. copyValueFrom moves only the numbers,
 * so a snapshot can take a preset's values without its name.
 */
package com.midatia.core;

import java.io.Serializable;

/** Chorus settings. name is "CustomPreset" or a string-resource name. */
public class RMChorusFilterInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name = "CustomPreset";
    public float mDelay = 20;     // base delay, ms (1..40)
    public float mDepth = 4;      // sweep depth, ms (0..10)
    public float mRate = 0.8f;    // sweep rate, Hz (0.05..5)
    public float mFeedback = 10;  // % (0..100)
    public float mMix = 50;       // wet share, % (0..100)

    public RMChorusFilterInfo() {
    }

    /**
     * Package-private, so only code in this package, such as the preset table, builds named
     * instances.
     */
    RMChorusFilterInfo(String name, float delay, float depth, float rate, float feedback, float mix) {
        this.name = name;
        mDelay = delay;
        mDepth = depth;
        mRate = rate;
        mFeedback = feedback;
        mMix = mix;
    }

    /** Copies the parameter values; the name is kept. */
    public void copyValueFrom(RMChorusFilterInfo src) {
        if (src == null) return;
        mDelay = src.mDelay;
        mDepth = src.mDepth;
        mRate = src.mRate;
        mFeedback = src.mFeedback;
        mMix = src.mMix;
    }
}
