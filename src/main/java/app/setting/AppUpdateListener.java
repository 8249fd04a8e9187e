package app.setting;

import android.content.IntentSender;

import com.midatia.ezaudiocut_android.ui.setting.SettingActivity;

/**
 * Success listener for the app-update info request made from the settings screen.
 */
public final class AppUpdateListener implements g.e.b.c.a.k.c
{
    public final SettingActivity activity;

    @Override
    public final void a(Object resultObj)
    {

        SettingActivity activity = this.activity;
        g.e.b.c.a.a.a info = (g.e.b.c.a.a.a) resultObj;

        // The update flow starts only when info.a equals 2; any other value leaves the activity
        // untouched.
        if (info.a == 2)
        {

            try
            {
                activity.appUpdateManager.b(info, 1, activity, 1009);
            }
            catch (IntentSender.SendIntentException e)
            {
                e.printStackTrace();
            }
        }
    }

    public AppUpdateListener(SettingActivity activity)
    {
        this.activity = activity;
    }
}
