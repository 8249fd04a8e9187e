/*
 * One listener per contact button. A tap copies that item's string to the clipboard, with the
 * string as both clip label and text, and shows it in a toast.
 */
package com.midatia.ezaudiocut_android.ui.setting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.midatia.ezaudiocut_android.R;

/** Copies one contact item (0 web, 1 mail, 2 WeChat, 3 QQ) to the clipboard. */
public class ContactButtonListener implements View.OnClickListener {
    /**
     * Indexed by item, so item must be 0 to 3; any other value throws
     * ArrayIndexOutOfBoundsException on click.
     */
    private static final int[] ITEMS = {R.string.contact_web, R.string.contact_mail,
            R.string.contact_wechat, R.string.contact_qq};

    public final ContactInfoActivity activity;
    public final int item;

    public ContactButtonListener(ContactInfoActivity activity, int item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        String text = activity.getString(ITEMS[item]);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
}
