/*
 * Base activity for the clip screens. It sets up the up arrow in the action bar and recovers the
 * open project when the process was killed. onSaveInstanceState stores the open clip's uuid. When
 * onCreate runs with saved state and no project is open, it looks that uuid up in the clip
 * database and reopens the project. If that fails, it starts MainActivity and finishes. Subclasses
 * call super.onCreate first, so they may already be finishing when their own setup runs.
 */
package com.midatia.ezaudiocut_android.ui.bravinix;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import android.view.Window;

import com.midatia.ezaudiocut_android.EZAudioCutAPP;
import com.midatia.ezaudiocut_android.MainActivity;
import com.midatia.ezaudiocut_android.ui.common.BaseActicity;

import app.data.ClipListDao;
import app.data.ClipListModel;
import app.audio.editor.record.ProjectManager;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Activity基类 用于处理部分行为
 * 修改样式
 * 防止程序因故被系统杀掉时可以恢复会话
 */
public class ClipBaseActivity extends BaseActicity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        // 如果项目未打开，需要从意外关闭恢复会话或返回主页面
        if(savedInstanceState!=null) {
            EZAudioCutAPP app= (EZAudioCutAPP)EZAudioCutAPP.appContext;
            // If the project is still open in memory, nothing needs restoring.
            if(!app.projectManager.isProjectOpen()) {
                String theUUID=savedInstanceState.getString("openedPrjUUID");
                boolean isOpen=false;
                // A uuid that is missing or 10 characters or shorter skips the lookup and goes
                // straight to the main screen.
                if (theUUID != null && theUUID.length() > 10) {
                    ClipListDao dao= app.getClipListDao();
                    ArrayList<ClipListModel> clipInfos;
                    try {
                        QueryBuilder<ClipListModel, Integer> queryBuilder = dao.dao.queryBuilder();
                        // Matching rows are sorted newest first by createDate.
                        queryBuilder.orderBy("createDate", false);
                        Where<ClipListModel, Integer> where = queryBuilder.where();
                        where.eq("uuid", theUUID);
                        clipInfos = (ArrayList<ClipListModel>) where.query();
                    } catch (SQLException e) {
                        e.printStackTrace();
                        clipInfos = null;
                    }

                    // The project reopens only when exactly one record matches; otherwise, or when
                    // the lookup failed, it returns to the main screen.
                    if(clipInfos!=null && clipInfos.size()==1){
                        ClipListModel clipInfo= clipInfos.get(0);
                        isOpen=app.projectManager.openProject( clipInfo);
                    }
                    // A reopened project leaves this activity running as normal.
                    if(isOpen) return;
                }
                Intent intent = new Intent(this, MainActivity.class);
                // CLEAR_TOP brings an existing MainActivity to the front and removes the
                // activities above it in the stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // The uuid comes from the ProjectManager's current clip. When there is none, nothing is
        // saved, and a later restore sends the user to the main screen.
        ClipListModel config= ProjectManager.getInstance().clip;
        if(config!=null){
            outState.putString("openedPrjUUID",config.uuid);
        }
    }

}
