/*
 * Handles player dialog callbacks for the share provider screen: a changed item is saved to the
 * audio library and the list refreshed, and dismissal clears the preview dialog reference and the
 * dialogShowing flag that ShowMenuClickListener checks.
 */
package app.share.listeners;

import com.midatia.ezaudiocut_android.ui.shareprovider.AudioShareProviderActivity;

import app.audio.dialog.AudioPlayerDialog;
import app.data.AudioListModel;

/**
 * 音频分享对话框事件监听器
 * 处理分享预览对话框的各种用户交互事件
 */
public class ShareListener implements AudioPlayerDialog.AudioDialogListener {
    public final AudioShareProviderActivity activity;

    /**
     * 构造函数
     * @param activity 音频分享提供者活动实例
     */
    public ShareListener(AudioShareProviderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemChanged(AudioListModel audioListModel) {
        AudioShareProviderActivity context = activity;
        // 更新数据库并刷新列表
        context.getAudioLibrary().updateAudio(audioListModel);
        this.activity.adapter.notifyDataSetChanged();
    }

    @Override
    public void onDismiss() {
        // 清空对话框引用
        activity.previewDialog = null;
        // Resetting the flag lets the next preview tap open a dialog again.
        activity.dialogShowing = false;
    }

    @Override
    public void onAction(int menuItem) {
        // 此回调未使用
    }
}
