/*
 * Handles callbacks from the audio player dialog opened on the import screen for the item at a
 * fixed list position. Edits are saved to the audio library and the adapter is refreshed, and
 * dismissal clears the activity's dialog state. Menu actions 0, 1 and 2 launch a quick edit, open
 * the share sheet, or move the item to the recycle bin.
 */
package app.share.listeners;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.midatia.ezaudiocut_android.MainActivity;
import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.shareprovider.AudioImportActivity;

import app.audio.dialog.AudioPlayerDialog;
import app.audio.edit.PathManager;
import app.audio.edit.ShareDialogHelper;
import app.data.AudioListModel;
import app.audio.editor.record.ProjectManager;

import java.util.ArrayList;

/**
 * 音频详情对话框事件监听器
 * 处理音频详情对话框的各种用户交互事件
 */
public class AudioImportListener implements AudioPlayerDialog.AudioDialogListener {
    public final AudioImportActivity activity;
    /**
     * position indexes activity.audioItems and must still be valid when an action arrives.
     */
    public final int position;

    /**
     * 构造函数
     * @param activity 导入音频活动实例
     * @param position 音频列表中的位置索引
     */
    public AudioImportListener(AudioImportActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onItemChanged(AudioListModel audioListModel) {
        // 更新数据库
        activity.audioLibrary.updateAudio(audioListModel);
        // 更新列表项
        activity.importAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDismiss() {
        // 清空对话框引用
        activity.detailDialog = null;
        activity.dialogShowing = false;
    }

    @Override
    public void onAction(int menuItem) {
        if (menuItem == 0) {
            // 快速编辑
            if (ProjectManager.getInstance().isProjectOpen()) {
                // Quick edit is refused while another project is open.
                Toast.makeText(activity, R.string.project_busy, Toast.LENGTH_SHORT).show();
            } else {
                activity.finish();
                AudioListModel audioListModel = activity.audioItems.get(position);
                String filePath = PathManager.getInstance().getRecordDir() + "/" + audioListModel.uuid + "." + audioListModel.fileType;
                Intent intent = new Intent();
                intent.setClass(activity, MainActivity.class);
                // 能解析到主界面时延迟发送广播，否则通过Intent参数传递路径
                boolean resolvable = activity.getPackageManager().resolveActivity(intent, 0) != null;
                if (!resolvable) {
                    intent.putExtra("Rapid_Edit_Audio", filePath);
                }
                activity.startActivity(intent);
                if (resolvable) {
                    // The handler is stored on the activity finished above and posts to the
                    // current thread's looper.
                    activity.handler = new Handler();
                    activity.handler.postDelayed(new RapidEditNotifier(activity, filePath), 500L);
                }
            }
        } else if (menuItem == 1) {
            // 分享
            ArrayList<AudioListModel> audioList = new ArrayList<>();
            audioList.add(activity.audioItems.get(position));
            ShareDialogHelper.showShareSheet(activity, audioList);
        } else if (menuItem == 2) {
            // 删除文件
            AudioListModel audioListModel = activity.audioItems.get(position);
            // Deletion here only flags the item as recycled and saves it; the file under the
            // record directory is not touched.
            audioListModel.recycle = true;
            activity.audioLibrary.updateAudio(audioListModel);
            // The item leaves the in-memory list before reloadModels rebuilds the view.
            activity.audioItems.remove(position);
            activity.reloadModels();
        }
    }
}
