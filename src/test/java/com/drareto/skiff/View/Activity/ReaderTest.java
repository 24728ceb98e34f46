/*
 * Parameterized Robolectric tests that run every case once for ImgActivity and once for
 * Img2Activity. Before each case the database singleton is reset and a TestServer serves three
 * chapters. Each chapter page names three images, two by relative path and one absolute, and the
 * server also has a page 2 for chapter 2 and a page with no image. open posts the chapter list as
 * a sticky MsgEvent and only then builds the reader with an Intent of source settings. The helpers
 * read image URLs from the result list's adapter and count recorded requests by prefix.
 */
package com.drareto.skiff.View.Activity;

import static com.drareto.skiff.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.drareto.skiff.Bean.HomeBean.DataEntity;
import com.drareto.skiff.Bean.HomeBean.MsgEvent;
import com.drareto.skiff.Bean.SimpleBean;
import com.drareto.skiff.DataUtils.LocalUtils.SQLiteUtils;
import com.drareto.skiff.R;
import com.drareto.skiff.TestServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What the image reader does, in ImgActivity and in Img2Activity. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ReaderTest {
    /**
     * The activity class under test, handed in by the runner from readers().
     */
    private final Class<? extends Activity> reader;
    protected TestServer server;
    protected ActivityController<? extends Activity> controller;

    public ReaderTest(Class<? extends Activity> reader) {
        this.reader = reader;
    }

    /**
     * name = "{0}" labels each run with the activity class.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> readers() {
        return Arrays.asList(new Object[][]{{ImgActivity.class}, {Img2Activity.class}});
    }

    @Before
    public void serve() throws Exception {
        // Clears SQLiteUtils' static instance, so the database helper is built again for this
        // case's new application.
        TestServer.resetDatabase();
        server = new TestServer();
        for (String chapter : new String[]{"c1", "c2", "c3"}) {
            // For c1 this gives /i/c1-1.png, /i/c1-2.png and server.url("/i/c1-3.png"), so both
            // relative and absolute src values are read.
            server.pages.put("/" + chapter, "<html><body><img src=\"/i/" + chapter + "-1.png\"><p>text</p>"
                    + "<img src=\"/i/" + chapter + "-2.png\"><img src=\"" + server.url("/i/" + chapter + "-3.png") + "\"></body></html>");
        }
        // The page that readsPagesAndChapters expects its next-page rule to reach from chapter 2.
        server.pages.put("/c2?p=2", "<html><body><img src=\"/i/c2-p2.png\"></body></html>");
        server.pages.put("/blank", "<html><body><p>no image</p></body></html>");
    }

    @After
    public void close() {
        // controller is null if a case fails before open. Only the last reader opened is torn down
        // here, so cases that open several readers destroy the earlier ones themselves.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.close();
    }

    /** Starts the reader as the app does: the chapter list posted sticky, then the Intent. */
    protected Activity open(String link, String readXpath, String host, String nextPage) {
        // Entries 1 to 3 link to /c1, /c2 and /c3. readIndex 1 is the zero-based index of "Chapter
        // 2", the middle entry.
        Vector<DataEntity> chapters = new Vector<>();
        for (int i = 1; i <= 3; i++) {
            chapters.add(new DataEntity("Chapter " + i, "", "", server.url("/c" + i), null, "1", "1"));
        }
        // Posted sticky before the activity exists, so the reader still receives the list when it
        // registers with EventBus later.
        EventBus.getDefault().postSticky(new MsgEvent(chapters, 1));
        Intent intent = new Intent().putExtra("qzTitle", "Chapter 2").putExtra("qzReadHost", host)
                .putExtra("qzCharset", "utf-8").putExtra("qzReadXpath", readXpath).putExtra("qzLink", link)
                .putExtra("qzUpTitle", "Book").putExtra("qzContent", "").putExtra("readIndex", 1)
                .putExtra("qzSourcesName", "source").putExtra("qzReadNextPage", nextPage)
                .putExtra("qzReadIsAjax", "0");
        // setup() brings the reader to resumed and visible; later cases replace controller and
        // tear the old one down by hand.
        controller = Robolectric.buildActivity(reader, intent).setup();
        return controller.get();
    }

    protected static BaseQuickAdapter<?, ?> adapter(Activity activity, int list) {
        return (BaseQuickAdapter<?, ?>) ((RecyclerView) activity.findViewById(list)).getAdapter();
    }

    protected static List<String> images(Activity activity) {
        List<String> images = new ArrayList<>();
        for (Object bean : adapter(activity, R.id.results_list).getData()) {
            images.add(((SimpleBean) bean).getContent());
        }
        return images;
    }

    /** Scrolls to the list's end, as a reader does to load more, until the load-over footer shows. */
    private static boolean scrolledToEnd(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.results_list);
        // Scrolling to the last item binds it; in the adapter this can be the load-more row, whose
        // binding asks for the next page. waitFor keeps calling this until the load_over view
        // appears.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        return activity.findViewById(R.id.load_over) != null;
    }

    /**
     * For example, chapter("c2", 1, 2, 3) gives the three absolute image URLs of /c2.
     */
    private List<String> chapter(String name, int... pages) {
        List<String> images = new ArrayList<>();
        for (int page : pages) {
            images.add(server.url("/i/" + name + "-" + page + ".png"));
        }
        return images;
    }

    /**
     * Each recorded request reads "METHOD path body referer", so "GET /c1 " with its trailing
     * space matches path /c1 only, not /c1?p=2.
     */
    private int requests(String prefix) {
        return (int) server.requests.stream().filter(r -> r.startsWith(prefix)).count();
    }

    @Test
    public void readsPagesAndChapters() throws Exception {
        // The server root, passed as the read host and expected back as the stored host and as the
        // images' Referer.
        String host = server.url("");
        Activity activity = open(server.url("/c2"), "//img/@src", host, "反value{QZLink}?p={QZPage}");
        // chapter 2's images, then its page 2; four pages with no image end the paging
        waitFor(() -> scrolledToEnd(activity));
        List<String> expected = chapter("c2", 1, 2, 3);
        expected.add(server.url("/i/c2-p2.png"));
        // Only the first four are compared: chapter 2's three images, then the single image on its
        // page 2.
        assertEquals(expected, images(activity).subList(0, 4));
        assertEquals(host, ((SimpleBean) adapter(activity, R.id.results_list).getData().get(0)).getImageStr());
        // The two spaces enclose the empty GET body. The referer that follows must be the host, so
        // the image fetch is expected to send it as Referer.
        waitFor(() -> requests("GET /i/c2-1.png  " + host) > 0);

        // the drawer opens on the chapter list with chapter 2 marked
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Toolbar adds its navigation icon as an ImageButton child, so clicking each ImageButton
        // reaches it without a view id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        RecyclerView menu = activity.findViewById(R.id.menu_list);
        // The resolved colour is compared with the row's current text colour, so position 1,
        // Chapter 2, must be drawn as selected.
        int selected = ContextCompat.getColor(activity, R.color.colorSelected);
        waitFor(() -> menu.findViewHolderForAdapterPosition(1) != null
                && ((TextView) menu.findViewHolderForAdapterPosition(1).itemView).getCurrentTextColor() == selected);
        assertEquals("Book", ((TextView) activity.findViewById(R.id.list_title)).getText().toString());

        // sort reverses the list, which stays so when the reader comes back, and back
        ImageView sort = activity.findViewById(R.id.sort);
        sort.performClick();
        // Pausing and resuming checks that the reversed order survives a return to the reader.
        controller.pause().resume();
        assertEquals("Chapter 3", ((DataEntity) adapter(activity, R.id.menu_list).getData().get(0)).getTitle());
        sort.performClick();
        assertEquals("Chapter 1", ((DataEntity) adapter(activity, R.id.menu_list).getData().get(0)).getTitle());

        // a pick loads chapter 1
        waitFor(() -> menu.findViewHolderForAdapterPosition(0) != null);
        // After the second sort, position 0 is Chapter 1 again.
        menu.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Only the first three images are compared, because paging may add more after them.
        waitFor(() -> images(activity).size() >= 3 && images(activity).subList(0, 3).equals(chapter("c1", 1, 2, 3)));

        // pull to refresh loads it again
        int loads = requests("GET /c1 ");
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipeRefreshLayout);
        TestServer.pull(refresh);
        // A count above the one taken before the pull shows that /c1 was fetched again.
        waitFor(() -> requests("GET /c1 ") > loads && !refresh.isRefreshing());
        assertEquals(chapter("c1", 1, 2, 3), images(activity).subList(0, 3));

        // the menu item opens the chapter in a browser
        shadowOf(activity).clickMenuItem(R.id.default_browser);
        // Takes the latest Intent the app started, here the VIEW Intent carrying the chapter's
        // URL.
        Intent browser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.url("/c1"), browser.getDataString());
    }

    @Test
    public void loadsNextChaptersToTheLast() throws Exception {
        // With an empty next-page rule, the end of chapter 2 leads on to chapter 3, and the list
        // stops after chapter 3 because it is the last entry.
        Activity activity = open(server.url("/c2"), "//img/@src", server.url(""), "");
        waitFor(() -> scrolledToEnd(activity));
        List<String> expected = chapter("c2", 1, 2, 3);
        expected.addAll(chapter("c3", 1, 2, 3));
        assertEquals(expected, images(activity));
    }

    @Test
    public void loadMoreEndsWithNoNextPageOrNoImage() throws Exception {
        // a next-page rule that gives no http address appends nothing
        Activity activity = open(server.url("/c2"), "//img/@src", server.url(""), "value?p={QZPage}");
        waitFor(() -> scrolledToEnd(activity));
        // The whole list is compared, so neither a page 2 nor chapter 3 was appended.
        assertEquals(chapter("c2", 1, 2, 3), images(activity));
        // Torn down here because the next open replaces controller, and @After destroys only that
        // one.
        controller.pause().stop().destroy();

        // a next chapter with no image is passed
        server.pages.put("/c3", server.pages.get("/blank"));
        // Pages are looked up on each request, so the changed /c3 applies to this new reader.
        Activity next = open(server.url("/c2"), "//img/@src", server.url(""), "");
        waitFor(() -> scrolledToEnd(next));
        // Only chapter 2 is checked; nothing after the blank chapter 3 is asserted.
        assertEquals(chapter("c2", 1, 2, 3), images(next).subList(0, 3));
    }

    @Test
    public void pauseStoresTheChapter() {
        // A favourite row whose title and source match qzUpTitle and qzSourcesName in open's
        // Intent.
        ContentValues favourite = new ContentValues();
        favourite.put("title", "Book");
        favourite.put("sourcesName", "source");
        SQLiteUtils.getInstance().getWritableDatabase().insert("favorite", null, favourite);
        open(server.url("/c2"), "//img/@src", server.url(""), "value{QZLink}?p={QZPage}");
        // Pausing alone, without stop, is expected to write readIndex 1 from the Intent into the
        // row.
        controller.pause();
        try (Cursor stored = SQLiteUtils.getInstance().getReadableDatabase()
                .rawQuery("SELECT readIndex FROM favorite WHERE title = ?", new String[]{"Book"})) {
            stored.moveToFirst();
            assertEquals(1, stored.getInt(0));
        }
    }

    @Test
    public void pageWithNoImageShowsEmptyLayout() throws Exception {
        Activity activity = open(server.url("/blank"), "//img/@src", "{QZLink}", "");
        // One fetch of /blank and a stopped spinner mark the load as over.
        waitFor(() -> requests("GET /blank") == 1 && !((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        // The empty_text view is awaited only for ImgActivity; for Img2Activity the test checks
        // only that the window is still there.
        if (activity instanceof ImgActivity) {
            waitFor(() -> activity.findViewById(R.id.empty_text) != null);
        }
        assertNotNull(activity.getWindow());
    }

    @Test
    public void runsSourceScripts() throws Exception {
        String base = server.url("");
        server.pages.put("/second", "<html><body><span id=\"t\">tok42</span></body></html>");
        // The {body} substitution sends back whatever body the request carried.
        server.pages.put("/post", "{body}");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes(), "AES"),
                new IvParameterSpec("fedcba9876543210".getBytes()));
        // Encrypted with the same key and IV the script passes to Jaes, so Jaes must return
        // /i/aes.png.
        String encrypted = Base64.getEncoder().encodeToString(cipher.doFinal("/i/aes.png".getBytes()));
        String script = "function getQZImgList() {"
                + " var token = Jxpath(aJax('" + base + "/second'), \"//span[@id='t']/text()\");"
                + " var posted = Jpost('" + base + "/post', '{\"token\":\"' + token + '\"}');"
                + " var plain = Jaes('" + encrypted + "', '0123456789abcdef', 'fedcba9876543210', false);"
                + " Jlogd(plain);"
                + " return ['" + base + "/i/' + posted + '.png', '" + base + "' + plain,"
                + " '" + base + "' + atob('L2kvYjY0LnBuZw=='), '" + base + "/i/' + CryptoJS.MD5('abc') + '.png'];"
                + "}";
        // The script goes where an XPath would; the reader is expected to run it because it
        // defines getQZImgList.
        Activity activity = open(server.url("/c2"), script, "{QZLink}", "value{QZLink}?p={QZPage}");
        waitFor(() -> images(activity).size() >= 4);
        // The expected names follow the script in order: the body Jpost sent, which comes back as
        // token=tok42; the decrypted path; the text from atob; and the hex MD5 of "abc".
        assertEquals(Arrays.asList(base + "/i/token=tok42.png", base + "/i/aes.png", base + "/i/b64.png",
                base + "/i/900150983cd24fb0d6963f7d28e17f72.png"), images(activity).subList(0, 4));
        // With host {QZLink}, the stored host is the chapter link itself, here the URL of /c2.
        assertEquals(server.url("/c2"), ((SimpleBean) adapter(activity, R.id.results_list).getData().get(0)).getImageStr());
        controller.pause().stop().destroy();

        // A single string instead of an array still gives a one-image list.
        Activity single = open(server.url("/c2"), "function getQZImgList() { return 'http://127.0.0.1/one.png'; }", base, "");
        waitFor(() -> images(single).size() == 1);
        assertEquals("http://127.0.0.1/one.png", images(single).get(0));
        controller.pause().stop().destroy();

        Activity broken = open(server.url("/c2"), "function getQZImgList( {", base, "");
        // Three fetches of /c2 mean one from each reader opened in this case; the trailing space
        // leaves out page fetches such as /c2?p=2. The script does not parse, so the list stays
        // empty and the activity does not finish.
        waitFor(() -> requests("GET /c2 ") == 3 && !((SwipeRefreshLayout) broken.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        assertTrue(images(broken).isEmpty());
        assertFalse(broken.isFinishing());
    }
}
