/*
 * Dialog click handler that, for any button, dismisses the dialog, finishes the given activity and
 * then ends the whole process with System.exit(0).
 */
package app.audio.edit;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 退出监听器
 * 用于对话框确认后退出应用的操作
 */
public class ExitOnClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    /**
     * 构造函数
     * 
     * @param activity 当前活动
     */
    public ExitOnClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 关闭对话框
        dialog.dismiss();
        // 结束当前活动
        activity.finish();
        // 退出应用
        System.exit(0);
    }
}
