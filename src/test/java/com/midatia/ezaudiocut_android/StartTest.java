/*
 * Checks that the launcher reaches MainActivity with the bottom navigation's three items in order,
 * the Files destination current, and the app's database writable.
 */
package com.midatia.ezaudiocut_android;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;

import com.midatia.ezaudiocut_android.ui.audiolist.FilesTabTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensMainWithThreeTabs() {
        MainActivity main = AppStarter.start();

        Menu tabs = main.bottomNav.getMenu();
        assertEquals(3, tabs.size());
        assertEquals(R.id.navigation_files, tabs.getItem(0).getItemId());
        assertEquals(R.id.action_add, tabs.getItem(1).getItemId());
        assertEquals(R.id.navigation_edit, tabs.getItem(2).getItemId());
        assertEquals(R.id.navigation_files, main.navController.getCurrentDestination().getId());
        // onCreate ran whole: the Files list writes to this app's own database.
        FilesTabTest.record("take", 1000, false);
        // record() inserts through the app's DAO. Opening ezaudiocut.db read-only at the app's
        // database path then shows exactly that one row in t_audiolist.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("ezaudiocut.db").getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            assertEquals(1, DatabaseUtils.queryNumEntries(db, "t_audiolist"));
        }
    }
}
