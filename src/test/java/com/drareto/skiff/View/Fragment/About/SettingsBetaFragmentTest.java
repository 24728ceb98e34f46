/*
 * Robolectric tests of the settings screen, opened from MainActivity's settings menu item. Each
 * case resets the database singleton, opens the screen and waits for its theme row. pick taps a
 * row, waits for the AlertDialog it shows, chooses an item by position and returns the row's
 * summary text once the dialog has closed. After each case the default night mode goes back to
 * follow-system, because AppCompatDelegate keeps it statically and it would otherwise carry into
 * later cases.
 */
package com.drareto.skiff.View.Fragment.About;

import static com.drareto.skiff.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import com.drareto.skiff.DataUtils.LocalUtils.SQLiteUtils;
import com.drareto.skiff.R;
import com.drareto.skiff.TestServer;
import com.drareto.skiff.View.Activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsBetaFragmentTest {
    private ActivityController<MainActivity> controller;

    @Before
    public void openSettings() throws Exception {
        TestServer.resetDatabase();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Sends R.id.settings to the activity's options-item handler, as a tap on that menu item
        // would.
        shadowOf(controller.get()).clickMenuItem(R.id.settings);
        waitFor(() -> controller.get().findViewById(R.id.theme) != null);
    }

    @After
    public void dayAgain() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /** Taps a row, then lets the main looper run: ButterKnife drops a second tap until it has. */
    private void click(int row) {
        controller.get().findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String pick(int row, int item, int text) throws InterruptedException {
        Activity activity = controller.get();
        click(row);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A null view is enough: this fires the list's item-click listener for the position, as a
        // tap on the row would.
        dialog.getListView().performItemClick(null, item, item);
        waitFor(() -> !dialog.isShowing());
        return ((TextView) activity.findViewById(text)).getText().toString();
    }

    @Test
    public void choicesAreShownAndKept() throws Exception {
        assertEquals("List", ((TextView) controller.get().findViewById(R.id.tv_viewtype)).getText().toString());
        assertEquals("Grid", pick(R.id.searchview, 1, R.id.tv_viewtype));
        assertEquals("3", pick(R.id.serachloadsum, 2, R.id.tv_loadsum));
        assertEquals("Table", pick(R.id.searchtype, 3, R.id.tv_searchtype));
        assertEquals("Manual", pick(R.id.loadsetting, 1, R.id.loadText));
        assertEquals("Never", pick(R.id.imgloada, 1, R.id.ImgLoadText));
        // recreate builds a new activity, so the summaries checked afterwards come from stored
        // settings, not from the old views.
        controller.recreate();
        waitFor(() -> controller.get().findViewById(R.id.tv_searchtype) != null);
        assertEquals("Table", ((TextView) controller.get().findViewById(R.id.tv_searchtype)).getText().toString());
        assertEquals("Grid", ((TextView) controller.get().findViewById(R.id.tv_viewtype)).getText().toString());

        assertEquals("Night", pick(R.id.theme, 1, R.id.themeText));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // The mode was reset by hand, so the application's onCreate must read the stored Night
        // choice and set MODE_NIGHT_YES again.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    private static int readIndex() {
        try (Cursor stored = SQLiteUtils.getInstance().getReadableDatabase()
                .rawQuery("SELECT readIndex FROM favorite WHERE title = ?", new String[]{"Book"})) {
            // getInt on an empty cursor throws, so a missing Book row fails the test here.
            stored.moveToFirst();
            return stored.getInt(0);
        }
    }

    private static void store(int index) {
        ContentValues favourite = new ContentValues();
        favourite.put("title", "Book");
        favourite.put("sourcesName", "source");
        favourite.put("readIndex", index);
        // replace is SQLite's INSERT OR REPLACE. Since readIndex reads the first matching row, the
        // checks for 5 and then 2 expect a single Book row.
        SQLiteUtils.getInstance().getWritableDatabase().replace("favorite", null, favourite);
    }

    @Test
    public void backupAndRecover() throws Exception {
        // Recover before any backup is expected to fail with a toast that starts with "Copy
        // failed".
        click(R.id.recover);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Copy failed"));

        store(2);
        click(R.id.backup);
        assertEquals("Backed up", ShadowToast.getTextOfLatestToast());
        store(5);
        assertEquals(5, readIndex());
        // The backup was taken at 2 and the row then changed to 5, so recover must bring back 2.
        click(R.id.recover);
        assertEquals("Restored", ShadowToast.getTextOfLatestToast());
        assertEquals(2, readIndex());
    }
}
