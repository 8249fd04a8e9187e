/*
 * Shows the page named in the "openWebUrl" intent extra in a WebView with JavaScript and DOM
 * storage enabled, under the orientation and background set up by BaseActivity. The back key and
 * the action bar up arrow both step back through the page history before the activity closes.
 */
package com.midatia.ezaudiocut_android.ui.common;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;

import com.midatia.ezaudiocut_android.R;

import web.PublicWebViewClient;

public class PublicWebViewActivity extends BaseActivity {
    public WebView webView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_public_web_view);
        webView = findViewById(R.id.webviewID);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.show();
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        // An empty title leaves only the up arrow in the action bar.
        setTitle("");

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Page navigation is handled by PublicWebViewClient, given this activity and the integer
        // 2.
        webView.setWebViewClient(new PublicWebViewClient(2, this));
        String openWebUrl = getIntent().getStringExtra("openWebUrl");
        // A missing or empty extra leaves the WebView blank and raises no error.
        if (openWebUrl != null && openWebUrl.length() > 0) {
            webView.loadUrl(openWebUrl);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The back key walks back through the WebView history; only once that history is empty
        // does default handling close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow is handled like the back button, and the event is still passed on to
            // super.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
