/*
 * Reacts to the result of an app update check: the delivered object is read as AppUpdateInfo, and
 * only when an update is available does it ask the settings activity's update manager for an
 * immediate update flow.
 */
package app.setting;

import android.content.IntentSender;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import com.midatia.ezaudiocut_android.ui.setting.SettingActivity;

public final class AppUpdateListener implements OnSuccessListener<Object>
{
    public final SettingActivity activity;

    @Override
    public final void onSuccess(Object resultObj)
    {

        SettingActivity activity = this.activity;
        AppUpdateInfo info = (AppUpdateInfo) resultObj;

        // The update flow starts only when an update is available; any other value leaves the activity
        // untouched.
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE)
        {

            try
            {
                // The flow's outcome returns to the activity's result callback under
                // MY_REQUEST_CODE; if the intent cannot be sent, the error is only printed and no
                // update starts.
                activity.appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, activity, activity.MY_REQUEST_CODE);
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
