/*
 * Opens a preview player dialog for the tapped item, at most one at a time, guarded by the
 * activity's dialogShowing flag, which ShareListener.onDismiss clears.
 */
package app.share.listeners;

import android.content.res.Configuration;
import android.view.View;

import com.midatia.ezaudiocut_android.ui.shareprovider.AudioShareProviderActivity;

import app.audio.dialog.AudioPlayerDialog;
import app.data.AudioListModel;

/**
 * 显示菜单点击监听器
 * 处理音频项预览按钮的点击事件，显示音频播放器对话框
 */
public class ShowMenuClickListener implements View.OnClickListener {

    public final AudioShareProviderActivity.AudioAdapter adapter;
    public final int position;

    /**
     * 构造函数
     * @param adapter 音频适配器
     * @param position 音频项位置
     */
    public ShowMenuClickListener(AudioShareProviderActivity.AudioAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        AudioShareProviderActivity context = this.adapter.activity;
        int index = this.position;
        
        // 防止重复点击
        if (!context.dialogShowing) {
            // The flag is set before the dialog is built, so a second tap that arrives meanwhile
            // does nothing.
            context.dialogShowing = true;
            
            // 检查是否为横屏模式
            int orientation = context.getResources().getConfiguration().orientation;
            // Any orientation other than portrait, including ORIENTATION_UNDEFINED, counts as
            // landscape and gets the compact layout.
            boolean isLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE) || (orientation != Configuration.ORIENTATION_PORTRAIT);
            
            // 获取选中的音频文件
            AudioListModel audioListModel = context.audioItems.get(index);

            // =============【创建并配置音频播放器对话框】--开始
            AudioPlayerDialog.Builder builder = new AudioPlayerDialog.Builder(context);
            // The item is read by position at tap time, so it reflects the list as it is now.
            builder.audioFile = audioListModel;  // 设置音频文件
            builder.showControls = false;        // 不显示控制按钮
            builder.fullLayout = !isLandscape;   // 根据横竖屏调整布局
            builder.listener = new ShareListener(context);  // 设置监听器
            AudioPlayerDialog dialog = builder.create();
            dialog.show();
            
            // 保存对话框引用
            context.previewDialog = dialog;
            // =============【创建并配置音频播放器对话框】--结束
        }
    }
}
