/*
 * Deletes the selected range of the open project when tapped, pausing playback around the edit and
 * resuming it afterwards.
 */
package app.bravinix.listeners;

import android.view.View;
import android.widget.Toast;

import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

import app.audio.editor.record.ProjectManager;

public class DeleteRangeClickListener implements View.OnClickListener {

    public final BraviNixActivity activity;

    public DeleteRangeClickListener(BraviNixActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Without a loaded project there is nothing to edit, so the tap is ignored silently, with
        // no toast.
        if(activity.project == null) {
            return;
        }

        // 範囲選択チェック
        if (activity.hasEditedRange() == false) {
            Toast toast = Toast.makeText(activity.getApplicationContext(), R.string.msg_ci_99, Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        // 必要なら一時停止してから初期化後、再生再開
        boolean isResumePlay = false;
        if (activity.getPlayState() == ProjectManager.PlayState.PLAY) {
            // Only the PLAY state is paused; any other state leaves isResumePlay false, and
            // playback stays as it was.
            activity.pausePlayback();
            isResumePlay = true;
        }

        activity.project.DeleteSelectRange(activity.project.handle);
        // 変更した旨を登録
        activity.sendSaveChangeNotice();
        // 波形再描画
        activity.refreshLayout();
        // The player is closed and the play cursor resynced after the edit, so resumePlay, when it
        // runs, starts from the changed project.
        activity.closePlayer();
        activity.syncPlayCursor();

        if (isResumePlay) {
            activity.resumePlay();
            activity.refreshAll();
        }
    }
}
