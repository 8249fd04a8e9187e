/*
 * Contact screen with four copy buttons, each given its own ContactButtonListener. The listeners
 * are told apart only by their integer: web 0, mail 1, WeChat 2, QQ 3.
 */
package com.midatia.ezaudiocut_android.ui.setting;

import android.os.Bundle;
import android.widget.ImageButton;

import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.common.BaseActivity;

public class ContactInfoActivity extends BaseActivity {
    public ImageButton copyWebButton;
    public ImageButton copyQQButton;
    public ImageButton copyWeChatButton;
    public ImageButton copyMailButton;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_contact_info);
        setTitle(R.string.contact_us);
        this.copyWebButton = findViewById(R.id.copyWeb);
        this.copyQQButton =  findViewById(R.id.copyQQ);
        this.copyWeChatButton =  findViewById(R.id.copyWeChat);
        this.copyMailButton = findViewById(R.id.copyMail);
        // The codes follow web, mail, WeChat, QQ, not the order in which the fields are declared.
        this.copyWebButton.setOnClickListener(new ContactButtonListener(this, 0));
        this.copyMailButton.setOnClickListener(new ContactButtonListener(this, 1));
        this.copyWeChatButton.setOnClickListener(new ContactButtonListener(this, 2));
        this.copyQQButton.setOnClickListener(new ContactButtonListener(this, 3));
    }
}
