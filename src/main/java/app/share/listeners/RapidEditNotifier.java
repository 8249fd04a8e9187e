/*
 * Runnable that, when run, sends a local broadcast with action "Notice_Rapid_Edit_Audio" carrying
 * the stored file path; AudioImportListener posts it 500 ms after starting MainActivity.
 */
package app.share.listeners;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.midatia.ezaudiocut_android.ui.shareprovider.AudioImportActivity;

/**
 * 快速编辑通知发送器
 * 延迟发送广播通知以开始快速编辑流程
 */
public class RapidEditNotifier implements Runnable {
    public final AudioImportActivity activity;
    public final String filePath;

    /**
     * 构造函数
     * @param activity 音频导入活动实例
     * @param filePath 要编辑的音频文件路径
     */
    public RapidEditNotifier(AudioImportActivity activity, String filePath) {
        this.activity = activity;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        // 创建广播Intent
        Intent intent = new Intent("Notice_Rapid_Edit_Audio");
        // Receivers must read the path under this same "filePath" key.
        intent.putExtra("filePath", this.filePath);
        // 发送广播
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }
}
