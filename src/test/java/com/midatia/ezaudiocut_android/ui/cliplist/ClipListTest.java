/*
 * Seeds clips straight into the database, each with a saved project on disk, then starts the app
 * and drives the Edit tab's list, its menu, row taps, the more sheet and the editor launched from
 * them. Opening a clip loads its project into the ProjectManager singleton, which the editor and
 * later checks share. Closing the editor and handing MainActivity a cancelled result is what
 * closes that project and refreshes the list, so tests repeat that order before reading the list
 * or opening another clip.
 */
package com.midatia.ezaudiocut_android.ui.cliplist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.midatia.core.RMPrj;
import com.midatia.ezaudiocut_android.MainActivity;
import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;
import com.midatia.ezaudiocut_android.ui.bravinix.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.audio.edit.ClickDebouncer;
import app.audio.edit.PathManager;
import app.audio.editor.record.ProjectManager;
import app.cliplist.callbacks.RenameClipDialog;
import app.data.ClipListDao;
import app.data.ClipListModel;
import g.e.b.a.g.a.AppHelpers;

/** The Edit tab's list of clips, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Device.Speaker.class, Device.Mic.class, Device.Container.class})
public class ClipListTest {

    /** A clip in the database whose project holds a tone of the given frames. */
    private static ClipListModel clip(MainActivity main, String name, int frames, boolean recycled) throws Exception {
        ClipListModel clip = new ClipListModel();
        clip.fileName = name;
        clip.newItem = false;
        clip.recycle = recycled;
        // Duration is kept in milliseconds and truncated, so 88200 frames give 2000 ms and 66150
        // give 1500.
        clip.duration = frames * 1000L / 44100;
        RMPrj prj = new RMPrj();
        prj.NewPrj(clip.uuid);
        // clip.uuid names both the folder under the audio directory and the .prj inside it, so a
        // tap on the row can open this project.
        String dir = PathManager.getInstance().getAudioDir() + "/" + clip.uuid;
        Device.tone(dir + "/a.wav", frames, 8000);
        prj.insertAudio("a.wav", "a", 0);
        prj.SavePrjToPath(prj.handle, dir + "/" + clip.uuid + ".prj");
        // The row is created only after the project is saved, so the list, opened later, finds
        // both.
        new ClipListDao(main).dao.create(clip);
        return clip;
    }

    private static List<String> row(ListView list, int position) {
        // Asking the adapter with no recycled view gives a fresh row, which is read as title, date
        // and duration text.
        View row = list.getAdapter().getView(position, null, list);
        return Arrays.asList(((TextView) row.findViewById(R.id.clip_item_title)).getText().toString(),
                ((TextView) row.findViewById(R.id.clip_item_date)).getText().toString(),
                ((TextView) row.findViewById(R.id.clip_item_duration)).getText().toString());
    }

    @Test
    public void theListShowsTheClipsNotRecycledWithNameDateAndDuration() throws Exception {
        MainActivity main = Device.start();
        ClipListModel kept = clip(main, "kept", 88200, false);
        clip(main, "recycled", 44100, true);
        ClipListFragment tab = Device.editTab(main);
        // Recycled clips are left out, so only "kept" is counted, and its 88200 frames show as
        // 2000 ms.
        assertEquals(1, tab.listView.getAdapter().getCount());
        assertEquals(Arrays.asList("kept", AppHelpers.formatDate(kept.modifyDate, null), AppHelpers.formatDuration(2000)), row(tab.listView, 0));
    }

    @Test
    public void newClipPassesTheInterstitialThenOpensAnEmptyProjectInTheEditor() throws Exception {
        MainActivity main = Device.start();
        Device.editTab(main);
        // Advancing the main looper a minute lets pending delayed work run before the menu is
        // used.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        shadowOf(main).clickMenuItem(R.id.menu_new_clip);
        ShadowLooper.idleMainLooper();
        // The first click puts up the interstitial dialog instead of starting the editor, and only
        // dismissing it lets the editor request go out.
        assertNull("the ad shows first", shadowOf(main).peekNextStartedActivity());
        ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();

        ShadowActivity.IntentForResult started = Device.editorRequest(main);
        // Request codes started from a fragment carry its index above the low 16 bits, so the mask
        // recovers the code it used: 1 for a new clip and 2 for opening one.
        assertEquals(1, started.requestCode & 0xffff);
        ClipListModel model = (ClipListModel) started.intent.getSerializableExtra("model");
        // A new clip gets a generated name that begins with "Clip " and a digit.
        assertTrue(model.fileName, model.fileName.matches("Clip [0-9].*"));
        BraviNixActivity editor = org.robolectric.Robolectric.buildActivity(BraviNixActivity.class, started.intent).setup().get();
        assertEquals(model.fileName, editor.getTitle().toString());
        assertEquals(0, editor.project.getLength());
        // Opening the editor creates the empty project's folder, named by the clip's uuid.
        assertTrue(new File(PathManager.getInstance().getAudioDir(), model.uuid).isDirectory());
    }

    @Test
    public void aTapOpensTheClipsProjectInTheEditor() throws Exception {
        MainActivity main = Device.start();
        clip(main, "take", 66150, false);
        ClipListFragment tab = Device.editTab(main);
        tab.listView.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult started = Device.editorRequest(main);
        assertEquals(2, started.requestCode & 0xffff);
        BraviNixActivity editor = org.robolectric.Robolectric.buildActivity(BraviNixActivity.class, started.intent).setup().get();
        assertEquals("take", editor.getTitle().toString());
        // The editor and the ProjectManager singleton hold the same 66150-frame project, which is
        // 1.5 s long.
        assertEquals(66150, editor.project.getLength());
        assertEquals(66150, ProjectManager.getInstance().getProject().getLength());
    }

    @Test
    public void aClosedClipsEffectsStayWithIt() throws Exception {
        MainActivity main = Device.start();
        clip(main, "b", 44100, false);
        clip(main, "a", 44100, false);
        ClipListFragment tab = Device.editTab(main);
        // The clip added later, "a", sits at position 0, and "b" sits at 1.
        tab.listView.performItemClick(null, 0, 0);
        ActivityController<BraviNixActivity> a = Device.editor(main);
        // A volume of 2 on a's filter must not reach "b", whose filter is expected to read 1 after
        // the switch.
        a.get().filter.volume = 2;
        shadowOf(a.get()).clickMenuItem(android.R.id.home);
        // Robolectric does not deliver a finished activity's result by itself, so the result is
        // handed to MainActivity as a cancellation, which closes the clip.
        shadowOf(main).receiveResult(a.get().getIntent(), Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        // Resetting the debouncer's last click time keeps the second tap from being dropped as too
        // soon after the first.
        ClickDebouncer.lastClickTime = 0;
        tab.listView.performItemClick(null, 1, 0);
        assertEquals("b", Device.editor(main).get().getTitle().toString());
        assertEquals(1, ProjectManager.getInstance().getFilter().volume, 0);
    }

    @Test
    public void theMoreSheetRenamesAndRecyclesAClip() throws Exception {
        MainActivity main = Device.start();
        ClipListModel clip = clip(main, "old", 44100, false);
        ClipListFragment tab = Device.editTab(main);
        View row = tab.listView.getAdapter().getView(0, null, tab.listView);
        row.findViewById(R.id.clip_item_more).performClick();
        Device.click(main.getString(R.string.clip_sheet_rename));
        RenameClipDialog rename = (RenameClipDialog) ShadowDialog.getLatestDialog();
        // Focus is given first, because the assertion expects the current name in the field after
        // it.
        rename.onWindowFocusChanged(true);
        assertEquals("old", rename.nameInput.getText().toString());
        rename.nameInput.setText("new name");
        // Dismissing the dialog is enough to store the typed name, which the DAO then reads back.
        rename.dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals("new name", new ClipListDao(main).getActive().get(0).fileName);

        row.findViewById(R.id.clip_item_more).performClick();
        Device.click(main.getString(R.string.clip_sheet_delete));
        // Deleting from the sheet only marks the row recycled, so it leaves the list but stays in
        // the database with recycle set.
        assertEquals(0, tab.listView.getAdapter().getCount());
        assertTrue(new ClipListDao(main).dao.queryForEq("uuid", clip.uuid).get(0).recycle);
    }

    @Test
    public void rapidEditOpensANewClipWithTheFileInserted() throws Exception {
        MainActivity main = Device.start();
        // rapidEdit opens a new clip with an 88200-frame file inserted, so the project is 2 s
        // long.
        BraviNixActivity editor = Device.rapidEdit(main, 88200).get();
        assertEquals(88200, editor.project.getLength());
        String copy = editor.project.getStreams()[0].filePath;
        // The inserted file is copied into the project's folder, and a .wfm file is written beside
        // the copy.
        assertTrue("a copy in the clip's folder", copy.startsWith(ProjectManager.getInstance().getProjectDir() + "/"));
        assertTrue(new File(copy + ".wfm").exists());
    }

    @Test
    public void editsAreSavedAndBackAddsTheRowAndClosesTheProject() throws Exception {
        MainActivity main = Device.start();
        ActivityController<BraviNixActivity> editor = Device.rapidEdit(main, 88200);
        ClipListModel model = ProjectManager.getInstance().clip;
        String dir = ProjectManager.getInstance().getProjectDir();
        // The insert's "Notice_Clip_Save_change" saved the project and created the row.
        assertTrue(new File(dir, model.uuid + ".prj").exists());
        // Besides the .prj, the save writes filter.preset and stores the clip's 2000 ms duration
        // in its row.
        assertTrue(new File(dir, "filter.preset").exists());
        assertEquals(2000, new ClipListDao(main).getActive().get(0).duration);

        shadowOf(editor.get()).clickMenuItem(android.R.id.home);
        // The home button finishes the editor, and MainActivity learns of it only through the
        // result delivered next.
        assertTrue(editor.get().isFinishing());
        shadowOf(main).receiveResult(editor.get().getIntent(), Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        List<String> shown = row(Device.editTab(main).listView, 0);
        assertEquals(Arrays.asList(model.fileName, AppHelpers.formatDuration(2000)), Arrays.asList(shown.get(0), shown.get(2)));
        assertNull("the project is closed", ProjectManager.getInstance().project);
        RMPrj reopened = new RMPrj();
        // OpenPrj returns nonzero on success, and reopening by uuid reads the saved 88200 frames
        // back from disk.
        assertTrue(reopened.OpenPrj(model.uuid) != 0);
        assertEquals(88200, reopened.getLength());
    }
}
