/*
 * Lets the clip list react to three broadcast actions. "Notice_New_Clip" reloads the list.
 * "Notice_Rapid_Edit_Audio_Step1", unless ClickDebouncer flags it as a fast repeat, shows an
 * interstitial and then creates a clip for the intent's "filePath". "Notice_Clip_Save_change"
 * saves the open project and then stores its clip with the current duration and modify date. Any
 * other action is ignored.
 */
package app.cliplist.callbacks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.audio.edit.ClickDebouncer;
import app.data.ClipListDao;
import app.data.ClipListModel;
import app.audio.editor.record.ProjectManager;

import com.midatia.ezaudiocut_android.ui.cliplist.ClipListFragment;

import g.e.b.a.g.a.AppHelpers;

import java.sql.SQLException;
import java.util.Date;

public class ClipNoticeReceiver extends BroadcastReceiver {
    final ClipListFragment fragment;

    public ClipNoticeReceiver(ClipListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(action.equals("Notice_New_Clip")) {
            fragment.refreshClips();
        }
        else if(action.equals("Notice_Rapid_Edit_Audio_Step1")) {
            String path = intent.getStringExtra("filePath");
			if (!ClickDebouncer.isFastClick()) {
				AppHelpers.showInterstitialThen(fragment.getActivity(),new NewClipCallback(fragment,path));
			}
        }
        else if(action.equals("Notice_Clip_Save_change")) {
			// Nothing is stored when no project is open or when saveProject returns false.
			if (!ProjectManager.getInstance().isProjectOpen()) {
				return;
			}
			if (!ProjectManager.getInstance().saveProject()) {
				return;
			}
			long duration = ProjectManager.getInstance().getDurationMs();
			ClipListModel model = ProjectManager.getInstance().clip;
			model.duration = duration;
			boolean newItem = model.newItem;
			// A new clip is inserted with create and then saved again; an existing clip is only
			// saved. The newItem flag is cleared before create, so the inserted row already
			// records false.
			if (newItem) {
				boolean created = false;
				model.newItem = false;
				model.modifyDate = new Date();
				ClipListDao dao = fragment.getClipDao();
				try {
					dao.dao.create(model);
					created = true;
				} catch (SQLException e) {
					e.printStackTrace();
				}
				if (created) {
					// saveClip runs only after create returned without SQLException.
					fragment.getClipDao().saveClip(model);
				}
			} else {
				model.modifyDate = new Date();
				fragment.getClipDao().saveClip(model);
			}
        }
    }
}
