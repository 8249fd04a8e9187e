/*
 * Button listener that closes the dialog on any button press; the activity passed to the
 * constructor is not kept.
 */
package app.setting.recycle;

import android.content.DialogInterface;

import com.midatia.ezaudiocut_android.ui.setting.recycle.RecycleActivity;

public class DialogDismissListener implements DialogInterface.OnClickListener
{
    public DialogDismissListener(RecycleActivity activity)
    {
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
