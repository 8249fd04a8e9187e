package app.ui.ad;

import android.content.Context;

public class AdInitListener implements g.e.b.a.a.w.c {
    public final Context context;

    public AdInitListener(Context context) {
        this.context = context;
    }

    /**
     * Each call creates a new AdManager, which replaces the static instance.
     */
    @Override
    public void a(g.e.b.a.a.w.b consentInfo) {
        new AdManager(context);
    }
}
