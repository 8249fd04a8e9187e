/*
 * Tied to one activity. Navigation always stays in the WebView, and the activity title follows the
 * page that finished loading last.
 */
package web;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Keeps links inside PublicWebViewActivity's WebView and shows each page's title. */
public class PublicWebViewClient extends WebViewClient {
    public final int type;
    public final Activity activity;

    public PublicWebViewClient(int type, Activity activity) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // false lets the WebView load the URL itself rather than handing it to another app.
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.setTitle(view.getTitle());
    }
}
