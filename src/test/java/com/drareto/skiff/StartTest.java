/*
 * Robolectric tests of the app's start and its search screen. launch takes the launcher activity
 * from the package manager's launch intent, so the tests start whatever activity the manifest
 * marks. startsOnLauncherScreen prints the first screen's view tree and looks for the search
 * field's hint. searchListsEntriesOfEachPage runs searches against a local TestServer and reads
 * the results from the list's adapter. Every wait goes through TestServer.waitFor, which runs the
 * main looper until the condition holds or 15 seconds pass.
 */
package com.drareto.skiff;

import static com.drareto.skiff.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.drareto.skiff.Bean.HomeBean.DataEntity;
import com.drareto.skiff.DataUtils.LocalUtils.SharedPreferencesUtils;
import com.drareto.skiff.View.Fragment.About.SettingsBetaFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app's start, as Android starts it, and its search screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the launcher activity that the manifest names. */
    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        // The package manager answers from the manifest's MAIN/LAUNCHER entry; it returns null
        // when the package declares none, and the next line would then throw.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.drareto.skiff");
        // The component's class name is loaded by reflection; asSubclass throws ClassCastException
        // if the class is not an Activity.
        Class<? extends Activity> activity = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the views exist and are
        // attached on return.
        return Robolectric.buildActivity(activity, launcher).setup();
    }

    /**
     * Appends one line per view, depth first, with each child indented two spaces more than its
     * parent. TextViews also show their text and any hint, so an empty EditText with that hint
     * gives: EditText "" hint "Search URL".
     */
    private static void describe(View view, String indent, StringBuilder screen) {
        screen.append(indent).append(view.getClass().getSimpleName());
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            screen.append(" \"").append(text.getText()).append("\"");
            if (text.getHint() != null) {
                screen.append(" hint \"").append(text.getHint()).append("\"");
            }
        }
        screen.append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent + "  ", screen);
            }
        }
    }

    @Test
    public void startsOnLauncherScreen() throws Exception {
        Activity activity = launch().get();
        // Work posted to the main looper during start may add the list later, so the tree is read
        // only once the list exists.
        waitFor(() -> activity.findViewById(R.id.results_list) != null);
        StringBuilder screen = new StringBuilder("First screen of " + activity.getClass().getName() + ":\n");
        describe(activity.getWindow().getDecorView(), "  ", screen);
        // Printed so the first screen shows in the test output; the assertion message repeats it
        // if the hint is missing.
        System.out.println(screen);
        assertTrue(screen.toString(), screen.toString().contains("hint \"Search URL\""));
    }

    private static List<String> titles(Activity activity) {
        List<String> titles = new ArrayList<>();
        RecyclerView results = activity.findViewById(R.id.results_list);
        // Each data entry is cast to DataEntity, so a list bound with another item type fails here
        // with ClassCastException.
        for (Object entry : ((BaseQuickAdapter<?, ?>) results.getAdapter()).getData()) {
            titles.add(((DataEntity) entry).getTitle());
        }
        return titles;
    }

    private static void search(Activity activity, String url) {
        EditText field = activity.findViewById(R.id.search_field);
        field.setText(url);
        // IME_ACTION_SEARCH calls the field's editor-action listener, as the keyboard's search key
        // would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * True once the loaded and total counters show the given texts and the refresh spinner has
     * stopped. If the counter view does not exist yet, the result is false instead of a
     * NullPointerException.
     */
    private static boolean counted(Activity activity, String loaded, String sum) {
        TextView have = activity.findViewById(R.id.tv_havelode);
        TextView total = activity.findViewById(R.id.tv_loadingsum);
        return have != null && loaded.equals(have.getText().toString()) && sum.equals(total.getText().toString())
                && !((SwipeRefreshLayout) activity.findViewById(R.id.searchswipeRefreshLayout)).isRefreshing();
    }

    @Test
    public void searchListsEntriesOfEachPage() throws Exception {
        try (TestServer server = new TestServer()) {
            // Each pattern gets pages 1 and 2. The list pages hold two linked entries each and the
            // blank pages hold none, so the expected titles from both pages show that {QZPage} is
            // filled with each page number.
            for (int page = 1; page <= 2; page++) {
                server.pages.put("/list" + page, "<html><body><ul><li><a href=\"/a" + page + "\">Alpha " + page
                        + "</a></li><li><a href=\"/b" + page + "\">Beta " + page + "</a></li></ul></body></html>");
                server.pages.put("/blank" + page, "<html><body><p>nothing listed</p></body></html>");
            }
            Activity activity = launch().get();
            // The settings are written after launch but before the search, so the search is the
            // first thing to read them.
            SharedPreferencesUtils.writeSetting(SettingsBetaFragment.SEARCH_LOAD_SUM, 1, activity);
            SharedPreferencesUtils.writeSetting(SettingsBetaFragment.SEARCH_VIEW, 1, activity);
            search(activity, server.url("/list{QZPage}"));
            // Both counters at 2 with the spinner stopped mark both pages as done.
            waitFor(() -> counted(activity, "2", "2"));
            assertEquals(List.of("Alpha 1", "Beta 1", "Alpha 2", "Beta 2"), titles(activity));
            assertTrue(((RecyclerView) activity.findViewById(R.id.results_list)).getLayoutManager() instanceof GridLayoutManager);

            SwipeRefreshLayout refresh = activity.findViewById(R.id.searchswipeRefreshLayout);
            TestServer.pull(refresh);
            // A refresh repeats the search: two more requests make four in all, and the list holds
            // four titles again rather than eight.
            waitFor(() -> server.requests.size() == 4 && counted(activity, "2", "2"));
            assertEquals(4, titles(activity).size());

            // The search type becomes 3 and the search runs on pages that list nothing: the
            // requests reach six and the list ends up empty.
            SharedPreferencesUtils.writeSetting(SettingsBetaFragment.SEARCH_TYPE, 3, activity);
            search(activity, server.url("/blank{QZPage}"));
            waitFor(() -> server.requests.size() == 6 && counted(activity, "2", "2"));
            assertTrue(titles(activity).isEmpty());

            // A search of a single space sends no request: the count stays at six, the loaded
            // counter is cleared and the list stays empty.
            search(activity, " ");
            waitFor(() -> activity.findViewById(R.id.tv_havelode) != null
                    && ((TextView) activity.findViewById(R.id.tv_havelode)).getText().length() == 0);
            assertTrue(titles(activity).isEmpty());
            assertEquals(6, server.requests.size());
        }
    }
}
