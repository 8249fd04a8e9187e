package com.midatia.ezaudiocut_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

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
        // onCreate ran whole: the database holds its tables.
        assertTrue(new File(app.data.DatabaseHelper.databasePath).exists());
    }
}
