/*
 * Dialog that binds its link field and download button when content is added, and pulls a link out
 * of whatever text the user typed or pasted.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.midatia.ezaudiocut_android.R;

/**
 * Asks for the link of a song to download into the clip. The caller adds the content
 * (download_dlg) and handles confirmButton.
 */
public class SongLinkDialog extends Dialog {
    public EditText urlField;
    public View confirmButton;

    public SongLinkDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        super.addContentView(view, params);
        urlField = findViewById(R.id.song_url);
        confirmButton = findViewById(R.id.song_download);
    }

    /** The link typed or pasted: the first word that starts with http, else the whole text. */
    public String parseSongUrl() {
        String text = urlField.getText().toString().trim();
        // Splitting on runs of whitespace lets shared text such as listen here followed by a link
        // yield just the link. The first matching word wins, and text with no http word is
        // returned whole.
        for (String word : text.split("\\s+")) {
            if (word.startsWith("http")) {
                return word;
            }
        }
        return text;
    }
}
