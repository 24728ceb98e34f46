/*
 * Checks BoilerpipeUtils against pages served by a local TestServer and against fixed HTML. The
 * highlight methods must wrap text blocks in the x-boilerpipe-mark1 span. The list parsers must
 * turn marked text plus its link into DataEntity titles and absolute links. The content helpers
 * must cope with null and unmarked input. Robolectric runs the tests so that Android classes are
 * available on the JVM.
 */
package com.drareto.skiff.DataUtils.RemoteUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drareto.skiff.Bean.HomeBean.DataEntity;
import com.drareto.skiff.TestServer;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BoilerpipeUtilsTest {
    /**
     * The opening tag every highlighted text block starts with; mark wraps text in a complete
     * marked span for exact matches.
     */
    private static final String MARK = "<span class=\"x-boilerpipe-mark1\">";
    private static final String PAGE = "<html><head><title>Page</title></head><body>"
            + "<div><a href=\"/home\">Home link</a></div>"
            + "<div><p>The main article of this page holds by far the most words, so that a largest"
            + " content extractor keeps it and drops every other block of the page as boilerplate"
            + " text that nobody came here to read at all.</p></div>"
            + "<img src=\"/pic.png\"><div>Footer note</div></body></html>";

    private static String mark(String text) {
        return MARK + text + "</span>";
    }

    @Test
    public void highlightsServedPage() throws Exception {
        try (TestServer server = new TestServer()) {
            server.pages.put("/page", PAGE);
            String url = server.url("/page");
            // highlightUtf8 and highlightPage both keep the whole document, with every block
            // marked, even short ones such as "Home link" and "Footer note".
            for (String page : new String[]{BoilerpipeUtils.highlightUtf8(url), BoilerpipeUtils.highlightPage(url)}) {
                assertTrue(page, page.contains(mark("Home link")));
                assertTrue(page, page.contains(mark("Footer note")));
                assertTrue(page, page.contains("<html"));
            }
            // With true, highlightBody gives the body's inner HTML: text still marked and the img
            // tag kept, but no body tag.
            String body = BoilerpipeUtils.highlightBody(url, true);
            assertTrue(body, body.contains(mark("Footer note")));
            assertTrue(body, body.contains("<img src=\"/pic.png\">"));
            assertFalse(body, body.contains("<body"));
            // Only the long article paragraph is marked. Just its opening words after MARK are
            // checked because the marked span runs on to the paragraph's end.
            String largest = BoilerpipeUtils.highlightLargestContent(url);
            assertTrue(largest, largest.contains(MARK + "The main article"));
            assertFalse(largest, largest.contains(mark("Home link")));
            // A path not put in server.pages yields an empty string rather than null.
            assertEquals("", BoilerpipeUtils.highlightUtf8(server.url("/missing")));
        }
    }

    @Test
    public void parsersReadMarkedEntries() {
        String url = "http://127.0.0.1:8/list/page.html";
        String lists = "<ul><li><a href=\"/a1\">" + mark("Alpha") + "</a></li>"
                + "<li><a href=\"http://other/a2\">" + mark("Beta") + "</a></li><li>" + mark("no link") + "</li></ul>"
                + "<ul><li><a href=\"/z1\">" + mark("Last one") + "</a></li><li><a href=\"/z2\">" + mark("Last two") + "</a></li></ul>";
        // Only the first list is read: "Alpha" resolves /a1 against the host, "Beta" keeps its
        // absolute link, and the marked item without a link gives no entry.
        assertEntries(BoilerpipeUtils.getHomeFirst(lists, url), "Alpha", "http://127.0.0.1:8/a1", "Beta", "http://other/a2");
        assertEntries(BoilerpipeUtils.getHomeLast(lists, url), "Last one", "http://127.0.0.1:8/z1", "Last two", "http://127.0.0.1:8/z2");
        String blocks = "<div><div><a href=\"/s1\">go</a>" + mark("Ship one") + mark("A summary longer than ten") + "</div>"
                + "<div><a href=\"/s2\">go</a>" + mark("Ship two") + "</div>"
                + "<div><a href=\"/s3\">go</a>" + mark("Chapter 12") + "</div></div>";
        // The third block, marked only "Chapter 12", is expected to give an entry with a null
        // title but its link kept.
        assertEntries(BoilerpipeUtils.getHomeBlocks(blocks, url), "Ship one", "http://127.0.0.1:8/s1", "Ship two", "http://127.0.0.1:8/s2",
                null, "http://127.0.0.1:8/s3");
        String table = "<table><tr><td><a href=\"/t1\">x</a></td><td>" + mark("Row one") + "</td></tr>"
                + "<tr><td><a href=\"/t2\">x</a></td><td>" + mark("ab") + mark("Row two") + "</td></tr>"
                + "<tr><td><a href=\"/t3\">x</a></td><td>" + mark("ab") + "</td></tr></table>";
        // In the second row, "ab" is passed over for "Row two", and a row marked only "ab" gives a
        // null title with its link kept.
        assertEntries(BoilerpipeUtils.getTable(table, url), "Row one", "http://127.0.0.1:8/t1", "Row two", "http://127.0.0.1:8/t2",
                null, "http://127.0.0.1:8/t3");
        String dl = "<dl><dt>head</dt><dd><a href=\"/d1\">" + mark("Dee, one!") + "</a></dd>"
                + "<dd><a href=\"/d2\">" + mark("Dee two") + mark("x") + "</a></dd></dl>";
        // "Dee, one!" comes back as "Dee one" with its punctuation removed, and the second item's
        // extra "x" mark is ignored in favour of "Dee two".
        assertEntries(BoilerpipeUtils.getDLDD(dl, url), "Dee one", "http://127.0.0.1:8/d1", "Dee two", "http://127.0.0.1:8/d2");
        // Without any mark, even a linked list item yields no entries.
        assertTrue(BoilerpipeUtils.getHomeFirst("<ul><li><a href=\"/a\">plain</a></li></ul>", url).isEmpty());
    }

    /**
     * The strings alternate title and link: [2i] is entry i's title and [2i+1] its link. The size
     * check runs first, so a missing entry fails there.
     */
    private static void assertEntries(Vector<DataEntity> entries, String... titlesAndLinks) {
        assertEquals(titlesAndLinks.length / 2, entries.size());
        for (int i = 0; i < entries.size(); i++) {
            assertEquals(titlesAndLinks[2 * i], entries.get(i).getTitle());
            assertEquals(titlesAndLinks[2 * i + 1], entries.get(i).getLink());
        }
    }

    @Test
    public void fullContentAndFilter() {
        // null input gives an empty string.
        assertEquals("", BoilerpipeUtils.getFullContent(null));
        String page = "<div><p>Intro " + mark("marked") + " end</p></div>";
        String block = BoilerpipeUtils.getFullContent(page);
        // The element holding the mark, here the p, is returned rather than the outer div.
        assertTrue(block, block.startsWith("<p>") && block.contains("marked"));
        // Input with no mark comes back unchanged.
        assertEquals("<b>none</b>", BoilerpipeUtils.getFullContent("<b>none</b>"));
        // StringFilter drops the comma, the fullwidth ！ and the 【】 brackets, and trims the outer
        // spaces.
        assertEquals("Hello world", BoilerpipeUtils.StringFilter(" Hello, world！【】"));
    }
}
