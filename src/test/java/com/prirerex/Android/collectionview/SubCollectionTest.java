/*
 * Serves publicationWithLogbook before each test and the sample after. The tests cover paging in
 * the logbook, a deep link to an element past the first page, and a link to an article that does
 * not exist. publicationWithLogbook edits home's JSON as text and writes an entity, an HTML page
 * and a manifest for each entry, then the logbook's own entity. waitForCardCount polls the shown
 * BrowseView's CardAdapter for a card count.
 */
package com.prirerex.Android.collectionview;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.prirerex.Android.R;
import com.prirerex.Android.TestScreen;
import com.prirerex.Android.TestServer;
import com.prirerex.Android.browseview.CardAdapter;
import com.prirerex.Android.browseview.view.BrowseView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A collection below the top level, on a publication whose home holds, beside the sample's
 * articles and its collection "more", the collection "logbook" of 27 HTML articles (entry01 to
 * entry27); the server stand-in pages elements at 20.
 */
@RunWith(RobolectricTestRunner.class)
public class SubCollectionTest {

    @Before
    public void serveLogbook() throws Exception {
        TestServer.serve(publicationWithLogbook());
    }

    @After
    public void serveSample() throws Exception {
        TestServer.serve(TestServer.SAMPLE);
    }

    @Test
    public void subCollectionShowsItsCardsAndTheNextPageAtTheEnd() throws Exception {
        CollectionActivity activity = TestScreen.launch(new Intent("dps.action.NAVTO", Uri.parse("navto://collection/logbook")));
        TestScreen.waitForFocus(activity, "logbook");
        // 20 cards are the first page.
        final BrowseView browseView = waitForCardCount(activity, 20);

        // Scrolling far past the end loads the next page, bringing the count to 20 + 7 = 27.
        browseView.scrollBy(0, 100000);
        waitForCardCount(activity, 27);
    }

    @Test
    public void deepLinkFocusesAnElementOfTheSecondPage() throws Exception {
        // entry24 is the 24th element, beyond the first page of 20, so reaching it needs the
        // second page.
        CollectionActivity activity = TestScreen.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("navto://logbook/logbook/article/entry24")));
        TestScreen.waitForFocus(activity, "entry24");
    }

    @Test
    public void linkToAnUnknownArticleLeavesTheUserWhereTheyWere() throws Exception {
        final CollectionActivity activity = TestScreen.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("navto://article/no-such-piece")));
        TestScreen.waitUntil("the not-found message", new TestScreen.Condition() {
            @Override
            public boolean holds() {
                // Compares against the text of the most recent toast.
                return activity.getString(R.string.content_not_found).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Focus stays on home and no back stack entry was pushed.
        TestScreen.waitForFocus(activity, "home");
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    private static BrowseView waitForCardCount(CollectionActivity activity, final int count) throws Exception {
        final View root = activity.getWindow().getDecorView();
        TestScreen.waitUntil(count + " cards", new TestScreen.Condition() {
            @Override
            public boolean holds() {
                BrowseView browseView = TestScreen.findShown(root, BrowseView.class);
                // The adapter can still be null while the view is being set up.
                return browseView != null && browseView.getAdapter() != null
                        && ((CardAdapter) browseView.getAdapter()).getCardMatrix().getCount() == count;
            }
        });
        // Looked up again, since the condition returns only a boolean.
        return TestScreen.findShown(root, BrowseView.class);
    }

    /**
     * A copy of the sample publication with the collection "logbook" added to home.
     */
    static File publicationWithLogbook() throws IOException {
        File data = TestServer.copyOfSample();
        File home = new File(data, "view/home/entity.json");
        // The exact text of the "more" element in home's file; if it does not match, replace
        // changes nothing and logbook is missing.
        String more = "{\"type\": \"view\", \"name\": \"more\", \"cardTemplate\": \"wide\"}";
        write(home, read(home).replace(more, more + ",\n    {\"type\": \"view\", \"name\": \"logbook\", \"cardTemplate\": \"wide\"}"));
        StringBuilder elements = new StringBuilder();
        for (int i = 1; i <= 27; i++) {
            // Zero-padded names, entry01 to entry27, match the names used in the deep link.
            String name = String.format("entry%02d", i);
            // A comma goes before every element but the first.
            elements.append(i > 1 ? ",\n    " : "").append("{\"type\": \"article\", \"name\": \"").append(name)
                    .append("\", \"cardTemplate\": \"tall\"}");
            write(new File(data, "article/" + name + "/entity.json"), "{\"title\": \"Entry " + i + "\", \"shortTitle\": \"Entry " + i
                    + "\", \"accessState\": \"free\", \"isTrustedContent\": true, \"productIds\": []}");
            write(new File(data, "article/" + name + "/contents/index.html"), "<html><body><h1>Entry " + i + "</h1></body></html>");
            write(new File(data, "article/" + name + "/contents/manifest.xml"), "<manifest version=\"3.0.0\" targetViewer=\"33.0.0\""
                    + " dateModified=\"${dateModified}\"><index type=\"text/html\" href=\"index.html\"/><resources>"
                    + "<resource href=\"index.html\" type=\"text/html\"/></resources></manifest>");
        }
        // The logbook's entity lists all 27 elements on a grid layout.
        write(new File(data, "view/logbook/entity.json"), "{\"title\": \"Logbook\", \"shortTitle\": \"Logbook\", \"openTo\": \"browsePage\","
                + " \"allowDownload\": true, \"horizontalNavigation\": true, \"productIds\": [], \"_layout\": \"grid\",\n  \"_elements\": [\n    "
                + elements + "\n  ]\n}\n");
        return data;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void write(File file, String text) throws IOException {
        // Article folders do not exist in the copy, so parents are created first.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
