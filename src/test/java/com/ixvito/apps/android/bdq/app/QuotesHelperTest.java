/*
 * Tests QuotesHelper paging in two ways. One way is plain arithmetic, with loadQuotes overridden
 * to record its calls. The other runs against the local Parse Server, where Tab records the
 * helper's callbacks and show waits on the main looper until a quote arrives. The server tests
 * compare with serverQuotes, which uses the app's order, so one-based position p is list index p -
 * 1.
 */
package com.ixvito.apps.android.bdq.app;

import static com.ixvito.apps.android.bdq.TestSupport.serverQuotes;
import static com.ixvito.apps.android.bdq.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.parse.ParseObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** QuotesHelper's and FavoriteQuotesHelper's paging rules, against the local Parse Server. */
@RunWith(RobolectricTestRunner.class)
public class QuotesHelperTest {

    /** A tab that records what the helper hands it. */
    public static class Tab extends Fragment implements QuotesHelper.Connector {
        /**
         * The count stays -1 until onCountRetrieve is called, and that is what the tests wait for.
         */
        int count = -1;
        /**
         * This counts preQuotesLoad calls, that is, page fetches.
         */
        int loads;
        ParseObject shown;

        public void onQuotesChange(ParseObject quote) { shown = quote; }
        public void preQuotesLoad() { loads++; }
        public void postQuotesLoad() { }
        public void onCountRetrieve(int count) { this.count = count; }
        /**
         * Any no-internet callback fails the test at once.
         */
        public void onNoInternet() { throw new AssertionError("no internet"); }
    }

    private void show(QuotesHelper helper, final Tab tab, int position) throws Exception {
        // The quote is cleared first, so the wait only ends on the quote for this position.
        tab.shown = null;
        helper.setPosition(position);
        waitFor("position " + position, 20, () -> tab.shown != null);
    }

    @Test
    public void positionsMapToPagesAndWrapAround() {
        final List<Boolean> pageChanges = new ArrayList<Boolean>();
        // The override keeps this test off the network and records each pageChange flag.
        QuotesHelper helper = new QuotesHelper() {
            @Override
            protected void loadQuotes(boolean pageChange) {
                pageChanges.add(pageChange);
            }
        };
        helper.pageSize = 10;
        // Ten per page and 25 quotes give pages starting at 0, 10 and 20.
        helper.setCount(25);

        // The pivot is the offset within the page: (23 - 1) % 10 = 2. The start is (23 - 1) / 10 *
        // 10 = 20, and the end is 20 + 9 = 29.
        helper.setPosition(23);
        assertEquals(Arrays.asList(2, 20, 29), Arrays.asList(helper.getPivot(), helper.getStart(), helper.getEnd()));
        // Position 22 stays in page 20..29, so the pivot becomes 1 and no page change is recorded.
        helper.previousQuote();
        assertEquals(Arrays.asList(22, 1, 20), Arrays.asList(helper.getPosition(), helper.getPivot(), helper.getStart()));
        // For position 20, (20 - 1) gives pivot 9 in the page 10..19, which is a new page and so
        // records true.
        helper.setPosition(20);
        assertEquals(Arrays.asList(9, 10, 19), Arrays.asList(helper.getPivot(), helper.getStart(), helper.getEnd()));
        assertEquals(Arrays.asList(true, false, true), pageChanges);

        helper.setPosition(1);
        // Going back from position 1 wraps to the count, 25, whose pivot is (25 - 1) % 10 = 4;
        // going forward from 25 wraps to 1, in the page that starts at 0.
        helper.previousQuote();
        assertEquals(25, helper.getPosition());
        assertEquals(4, helper.getPivot());
        helper.nextQuote();
        assertEquals(1, helper.getPosition());
        assertEquals(0, helper.getStart());
    }

    @Test
    public void aPageChangeFetchesThatPageFromTheServer() throws Exception {
        List<ParseObject> quotes = serverQuotes();
        Tab tab = new Tab();
        // With a page size of 5, the constructor fetches the count asynchronously.
        QuotesHelper helper = new QuotesHelper(RuntimeEnvironment.getApplication(), tab, 5);
        waitFor("the count", 20, () -> tab.count >= 0);
        assertEquals(quotes.size(), tab.count);
        // The count is handed back to the helper as a tab would, so that wrapping and page bounds
        // are known.
        helper.setCount(tab.count);

        // Position 7 falls in the page that starts at 5 and is index 6. Position 8 is in the same
        // page, so loads stays at 1. Position 5 is index 4, in the page that starts at 0, so it
        // makes a second fetch.
        show(helper, tab, 7);
        assertEquals(quotes.get(6).getObjectId(), tab.shown.getObjectId());
        show(helper, tab, 8);
        assertEquals(quotes.get(7).getObjectId(), tab.shown.getObjectId());
        assertEquals(1, tab.loads);
        show(helper, tab, 5);
        assertEquals(quotes.get(4).getObjectId(), tab.shown.getObjectId());
        assertEquals(2, tab.loads);
    }

    @Test
    public void favouritesArePagedFromTheirIdsOnly() throws Exception {
        List<ParseObject> quotes = serverQuotes();
        // Three favourites that are not next to each other; with 2 per page, positions 1 and 2
        // share a page and position 3 needs another, hence two loads.
        List<String> ids = Arrays.asList(quotes.get(1).getObjectId(), quotes.get(3).getObjectId(), quotes.get(8).getObjectId());
        Tab tab = new Tab();
        FavoriteQuotesHelper helper = new FavoriteQuotesHelper(RuntimeEnvironment.getApplication(), tab, 2, ids);
        waitFor("the count", 20, () -> tab.count >= 0);
        assertEquals(3, tab.count);
        helper.setCount(tab.count);

        List<String> seen = new ArrayList<String>();
        for (int position = 1; position <= 3; position++) {
            show(helper, tab, position);
            // Only membership and distinctness are checked, not the order in which the favourites
            // come back.
            assertTrue(ids.contains(tab.shown.getObjectId()));
            assertFalse(seen.contains(tab.shown.getObjectId()));
            seen.add(tab.shown.getObjectId());
        }
        assertEquals(2, tab.loads);
    }
}
