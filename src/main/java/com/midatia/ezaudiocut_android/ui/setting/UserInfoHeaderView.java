/*
 * FrameLayout subclass with no behavior of its own; its three constructors pass straight to super,
 * so it can be built in code or inflated from XML, with or without a style attribute.
 */
package com.midatia.ezaudiocut_android.ui.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class UserInfoHeaderView extends FrameLayout {


    public UserInfoHeaderView(@NonNull Context context) {
        super(context);
    }

    public UserInfoHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UserInfoHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
