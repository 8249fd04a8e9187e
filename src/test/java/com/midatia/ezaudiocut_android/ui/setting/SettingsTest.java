/*
 * Robolectric tests that reach the settings screen from a started MainActivity and check its rows,
 * what each row does, and the recycle bin and review flow. The switch rows write AppPrefs and the
 * keep-screen-on window flag. The format row round-trips through RecFormatActivity. A reported
 * purchase reshapes the list and drops the banner ad. The version row drives a fake update
 * manager. The test class shares the application's recording and clip DAOs with the code under
 * test. It also keeps a notices list, filled by a local broadcast receiver, so tests can assert
 * which library notices were sent and in what order. Every tap helper idles the main looper so
 * posted work finishes before assertions.
 */
package com.midatia.ezaudiocut_android.ui.setting;

import static com.midatia.ezaudiocut_android.ui.audiolist.FilesTabTest.path;
import static com.midatia.ezaudiocut_android.ui.audiolist.FilesTabTest.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.midatia.ezaudiocut_android.AppStarter;
import com.midatia.ezaudiocut_android.EZAudioCutAPP;
import com.midatia.ezaudiocut_android.MainActivity;
import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.bravinix.Device;
import com.midatia.ezaudiocut_android.ad.RMBannerAD;
import com.midatia.ezaudiocut_android.ui.setting.recycle.RecycleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.audio.edit.PathManager;
import app.audio.editor.record.AppPrefs;
import app.billing.AppSettings;
import app.data.AudioListDao;
import app.data.AudioListModel;
import app.data.ClipListDao;
import app.data.ClipListModel;
import app.setting.ReviewFlowListener;
import app.setting.ReviewHost;

/** Settings, record format, upgrade, app update, recycle bin and review, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same DAO instances the app uses, so rows seeded here are the ones the screens load, and
     * the tests can count what remains afterwards.
     */
    private final AudioListDao recordings = ((EZAudioCutAPP) app).getAudioListDao();
    private final ClipListDao clips = ((EZAudioCutAPP) app).getClipListDao();
    /**
     * Actions in arrival order; JUnit builds a fresh instance per test, so each test starts with
     * an empty list.
     */
    private final List<String> notices = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Registered before each test so broadcasts sent during restore are captured; only the two
        // listed actions pass the filter.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notices.add(intent.getAction());
            }
        }, new IntentFilter() {{ addAction("Notice_Insert_RecFile"); addAction("Notice_New_Clip"); }});
    }

    /** The Files tab's menu, in the first minute (no interstitial yet). */
    private static SettingActivity openSettings() {
        MainActivity main = AppStarter.start();
        // Clicking the settings menu item is expected to start SettingActivity, which follow hands
        // back as a running activity.
        shadowOf(main).clickMenuItem(R.id.settings);
        return AppStarter.follow(SettingActivity.class);
    }

    /** Each row's texts, as the list shows them. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // getView is called with a null convertView, so every row is inflated fresh and reflects
        // the adapter's current data rather than a recycled cell.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Texts are joined with trailing spaces and then trimmed, e.g. "Recording format " +
            // "WAV " gives "Recording format WAV".
            rows.add(texts(list.getAdapter().getView(i, null, list)).trim());
        }
        return rows;
    }

    private static String texts(View view) {
        // Switch is itself a TextView subclass, so it must be excluded first or its label would
        // leak into the row text.
        if (view instanceof Switch) return "";
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        String all = "";
        // The instanceof test in the loop condition makes a plain View that is neither text nor
        // group contribute nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all += texts(((ViewGroup) view).getChildAt(i));
        }
        return all;
    }

    private static void tap(ListView list, int position) {
        // A null view and id 0 are enough for the list's item-click listener, which uses only the
        // position here.
        list.performItemClick(null, position, 0);
        ShadowLooper.idleMainLooper();
    }

    /** Taps a button of the dialog on top. */
    private static void choose(String button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The button is found by its label inside the topmost dialog's window, so the label text
        // must match exactly.
        Device.find(dialog.getWindow().getDecorView(), button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private Intent started() {
        // Each call removes the intent from the started-activity queue, so the next call returns
        // the following start.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void settingsListsItsRowsAndATapRunsTheRow() {
        SettingActivity settings = openSettings();
        ListView list = settings.findViewById(R.id.listView);
        // Unpaid order: the premium row comes first and the format row shows the saved format.
        assertEquals(List.of("Upgrade to premium", "Auto-start playback", "Keep screen on", "Recycle bin",
                "Recording format WAV", "Version V1.0 (1)"), rows(list));
        // Position 3 is the recycle bin row in the unpaid order above.
        tap(list, 3);
        assertEquals(RecycleActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void switchesSaveThePreferencesAndLockSleepActsAtOnce() {
        SettingActivity settings = openSettings();
        ListView list = settings.findViewById(R.id.listView);
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // The keep-screen-on flag is already set on open because EnableLockSleep starts enabled.
        assertTrue((settings.getWindow().getAttributes().flags & keepOn) != 0);

        ((Switch) list.getAdapter().getView(1, null, list).findViewById(R.id.switch1)).setChecked(false);
        Switch lockSleep = list.getAdapter().getView(2, null, list).findViewById(R.id.switch1);
        lockSleep.setChecked(false);
        // The default passed is true, so reading false proves a false value was written, not
        // merely absent.
        assertFalse(AppPrefs.get().prefs.getBoolean("autoStartPlay", true));
        assertFalse(AppPrefs.get().prefs.getBoolean("EnableLockSleep", true));
        // Unchecking acts on the window at once, without reopening the screen.
        assertEquals(0, settings.getWindow().getAttributes().flags & keepOn);
        lockSleep.setChecked(true);
        // Here the default is false, so reading true proves the re-check wrote true.
        assertTrue(AppPrefs.get().prefs.getBoolean("EnableLockSleep", false));
        assertTrue((settings.getWindow().getAttributes().flags & keepOn) != 0);
    }

    @Test
    public void aSwitchCellReusedForTheOtherSwitchRowChangesThatRow() {
        ListView list = openSettings().findViewById(R.id.listView);
        View cell = list.getAdapter().getView(1, null, list);
        ((Switch) cell.findViewById(R.id.switch1)).setChecked(false);
        // Row 1's cell, left unchecked, is passed as convertView for row 2; the switch must then
        // show row 2's own state (true) and write only EnableLockSleep.
        Switch lockSleep = list.getAdapter().getView(2, cell, list).findViewById(R.id.switch1);
        assertTrue(lockSleep.isChecked());
        assertFalse(AppPrefs.get().prefs.getBoolean("autoStartPlay", true));
        lockSleep.setChecked(false);
        assertFalse(AppPrefs.get().prefs.getBoolean("EnableLockSleep", true));
        // autoStartPlay is still false, so the reused switch's listener no longer targets row 1.
        assertFalse(AppPrefs.get().prefs.getBoolean("autoStartPlay", true));
    }

    @Test
    public void recordFormatIsSavedAndShownOnReturn() {
        SettingActivity settings = openSettings();
        ListView list = settings.findViewById(R.id.listView);
        tap(list, 4);
        // The format row's tap started RecFormatActivity; its intent is reused to build that
        // activity and later to deliver its result.
        Intent pick = started();
        RecFormatActivity formats = Robolectric.buildActivity(RecFormatActivity.class, pick).setup().get();
        assertEquals(List.of("AAC", "MP3", "WAV"), rows(formats.listView));
        // Index 2 is WAV, the current format, so its check image is visible.
        assertEquals(View.VISIBLE, formats.listView.getAdapter().getView(2, null, formats.listView).findViewById(R.id.imageView).getVisibility());

        tap(formats.listView, 1);
        // The choice is saved as soon as the row is tapped, before the picker closes.
        assertEquals(AppPrefs.RecordFormat.mp3, AppPrefs.get().getRecordFormat());
        shadowOf(formats).clickMenuItem(android.R.id.home);
        assertTrue(formats.isFinishing());
        // The result comes back cancelled with no data, so the MP3 shown below must come from the
        // saved preference, not from the result.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("Recording format MP3", rows(list).get(4));
    }

    @Test
    public void upgradeStaysUnpaidUntilTheStoreReportsAPurchase() {
        SettingActivity settings = openSettings();
        ListView list = settings.findViewById(R.id.listView);
        RMBannerAD banner = settings.findViewById(R.id.bannerAD);
        assertNotNull(banner.adView);
        // Tapping upgrade alone changes nothing; only the billing report further down marks the
        // purchase.
        tap(list, 0);
        assertFalse(AppSettings.getInstance().purchased);
        assertEquals(6, list.getAdapter().getCount());

        AppSettings.getInstance().billing.reportPurchased();
        // Idling lets the purchase change reach the list and banner before they are checked.
        ShadowLooper.idleMainLooper();
        // After purchase the premium row is gone and the remaining rows appear in a different
        // order from the unpaid list.
        assertEquals(List.of("Auto-start playback", "Recycle bin", "Keep screen on", "Recording format WAV",
                "Version V1.0 (1)"), rows(list));
        assertNull(banner.adView);
    }

    @Test
    public void versionRowStartsTheImmediateUpdateAndReportsAFailedOne() {
        SettingActivity settings = openSettings();
        // The fake store replaces the activity's update manager before the tap, so the row uses
        // it; 2 is the version code offered.
        FakeAppUpdateManager store = new FakeAppUpdateManager(settings);
        store.setUpdateAvailable(2);
        settings.appUpdateManager = store;
        tap(settings.findViewById(R.id.listView), 5);
        assertTrue(store.isImmediateFlowVisible());

        // The user rejects in the fake store; the test then delivers the cancelled result itself,
        // with request code 1009, and expects the failure toast.
        store.userRejectsUpdate();
        settings.onActivityResult(1009, Activity.RESULT_CANCELED, null);
        assertEquals("Update Failed", ShadowToast.getTextOfLatestToast());
    }

    private ClipListModel clip(String name, boolean recycled) throws Exception {
        // A recycled clip needs both a database row and a folder, named by its uuid and holding
        // name.prj, so deletion of the folder can be checked.
        ClipListModel clip = new ClipListModel();
        clip.fileName = name;
        clip.recycle = recycled;
        File folder = new File(PathManager.getInstance().getAudioDir(), clip.uuid);
        folder.mkdirs();
        new File(folder, name + ".prj").createNewFile();
        clips.dao.create(clip);
        return clip;
    }

    private RecycleActivity openRecycleBin() {
        tap(openSettings().findViewById(R.id.listView), 3);
        RecycleActivity bin = AppStarter.follow(RecycleActivity.class);
        // Loading the bin takes a short delayed step, so 100 ms of looper time is run before the
        // lists are read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return bin;
    }

    @Test
    public void recycleBinRestoresOrDeletesAnItem() throws Exception {
        AudioListModel restored = record("restored", 2000, true);
        AudioListModel deleted = record("deleted", 1000, true);
        record("active", 3000, false);
        ClipListModel clipBack = clip("clipBack", true);
        ClipListModel clipGone = clip("clipGone", true);
        RecycleActivity bin = openRecycleBin();
        assertEquals(View.VISIBLE, bin.deleteButton.getVisibility());
        // The row made with 2000 is listed before the one made with 1000; the active row is not in
        // the bin.
        assertEquals(List.of("restored", "deleted"), List.of(bin.audioFragment.audioFiles.get(0).fileName, bin.audioFragment.audioFiles.get(1).fileName));

        tap(bin.audioFragment.listView, 0);
        choose("Restore");
        // After "restored" leaves the bin, "deleted" moves up to position 0.
        tap(bin.audioFragment.listView, 0);
        choose("Delete");
        // Two active rows: the one that was never recycled plus the restored one.
        assertEquals(2, recordings.getActive().size());
        assertTrue(recordings.getRecycled().isEmpty());
        // Restoring a recording sends Notice_Insert_RecFile; deleting sends nothing.
        assertEquals(List.of("Notice_Insert_RecFile"), notices);
        assertFalse(new File(path(deleted)).exists());
        assertTrue(new File(path(restored)).exists());
        // The focus callback is invoked directly so the bin re-checks whether anything is left;
        // empty hides the delete-all button.
        bin.onWindowFocusChanged(true);
        assertEquals(View.INVISIBLE, bin.deleteButton.getVisibility());

        // button2 switches to the clip tab, which loads after a delay, hence the 100 ms idle.
        bin.modeGroup.check(R.id.button2);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, bin.deleteButton.getVisibility());
        // The test does not fix the clip order, so clipBack's position is looked up.
        int back = bin.recordingFragment.recordings.get(0).uuid.equals(clipBack.uuid) ? 0 : 1;
        tap(bin.recordingFragment.listView, back);
        choose("Restore");
        // After the restore, clipGone is the only entry and sits at position 0.
        tap(bin.recordingFragment.listView, 0);
        choose("Delete");
        assertEquals(List.of(clipBack.uuid), List.of(clips.getActive().get(0).uuid));
        // The deleted clip's row is removed from the table, not merely flagged.
        assertEquals(1, clips.dao.countOf());
        assertEquals(List.of("Notice_Insert_RecFile", "Notice_New_Clip"), notices);
        assertFalse(new File(PathManager.getInstance().getAudioDir(), clipGone.uuid).exists());
    }

    @Test
    public void recycleBinDeletesAllOfTheCurrentTab() throws Exception {
        AudioListModel a = record("a", 1000, true);
        AudioListModel b = record("b", 2000, true);
        ClipListModel c = clip("c", true);
        RecycleActivity bin = openRecycleBin();

        // Delete-all acts on the recordings tab only, after a confirm dialog whose positive button
        // reads "Delete".
        bin.deleteButton.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete", confirm.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Only recycled recordings were seeded, so clearing the tab empties the table.
        assertEquals(0, recordings.dao.countOf());
        assertFalse(new File(path(a)).exists() || new File(path(b)).exists());
        assertEquals(0, bin.audioFragment.listView.getAdapter().getCount());
        bin.onWindowFocusChanged(true);
        assertEquals(View.INVISIBLE, bin.deleteButton.getVisibility());

        // Clips are untouched by the first delete-all and are cleared only from their own tab.
        bin.modeGroup.check(R.id.button2);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        bin.deleteButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, clips.dao.countOf());
        assertFalse(new File(PathManager.getInstance().getAudioDir(), c.uuid).exists());
        bin.onWindowFocusChanged(true);
        assertEquals(View.INVISIBLE, bin.deleteButton.getVisibility());
    }

    @Test
    public void reviewFlowLaunchesWithTheReviewInfo() {
        MainActivity main = AppStarter.start();
        // A one-slot array so the anonymous subclass can record the info it was given.
        ReviewInfo[] launched = {null};
        FakeReviewManager reviews = new FakeReviewManager(main) {
            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
                launched[0] = info;
                return super.launchReviewFlow(activity, info);
            }
        };
        // The listener receives the manager, activity and an empty ReviewHost; once
        // requestReviewFlow completes it must launch the flow with the obtained ReviewInfo, which
        // the non-null slot proves.
        reviews.requestReviewFlow().addOnCompleteListener(new ReviewFlowListener(reviews, main, new ReviewHost() {}));
        ShadowLooper.idleMainLooper();
        assertNotNull(launched[0]);
    }
}
