/*
 * A serializable holder for reverb parameters, where name labels the preset and the nine float
 * fields hold its values. copyValueFrom copies only the values, so applying a preset's numbers to
 * a custom setting keeps that setting's name.
 */
package com.midatia.core;

import java.io.Serializable;

/** Reverb settings (SoX/Audacity style). name is "Custom" or a string-resource name. */
public class RMReverbFilterInfo implements Serializable {
    /**
     * A fixed id keeps earlier serialized instances readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public String name = "Custom";
    public float mRoomSize = 75;
    public float mPreDelay = 10;
    public float mReverberance = 50;
    public float mHfDamping = 50;
    public float mToneLow = 100;
    public float mToneHigh = 100;
    public float mWetGain = -1;
    public float mDryGain = -1;
    public float mStereoWidth = 100;

    public RMReverbFilterInfo() {
    }

    /**
     * The values are taken in field order from room size to stereo width, and fewer than nine
     * throws ArrayIndexOutOfBoundsException.
     */
    RMReverbFilterInfo(String name, float... v) {
        this.name = name;
        mRoomSize = v[0];
        mPreDelay = v[1];
        mReverberance = v[2];
        mHfDamping = v[3];
        mToneLow = v[4];
        mToneHigh = v[5];
        mWetGain = v[6];
        mDryGain = v[7];
        mStereoWidth = v[8];
    }

    /** Copies the parameter values; the name is kept. */
    public void copyValueFrom(RMReverbFilterInfo src) {
        // A null source leaves every value unchanged.
        if (src == null) return;
        mRoomSize = src.mRoomSize;
        mPreDelay = src.mPreDelay;
        mReverberance = src.mReverberance;
        mHfDamping = src.mHfDamping;
        mToneLow = src.mToneLow;
        mToneHigh = src.mToneHigh;
        mWetGain = src.mWetGain;
        mDryGain = src.mDryGain;
        mStereoWidth = src.mStereoWidth;
    }
}
