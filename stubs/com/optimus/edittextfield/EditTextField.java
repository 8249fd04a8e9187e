/* Stand-in for com.optimus.edittextfield.EditTextField (not served): a plain EditText; the app only
 * sets and reads its text and hint. */
package com.optimus.edittextfield;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextField extends EditText {
    public EditTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
