package com.ixvito.apps.android.bdq.ui.activities;

import static com.ixvito.apps.android.bdq.TestSupport.quoted;
import static com.ixvito.apps.android.bdq.TestSupport.serverQuotes;
import static com.ixvito.apps.android.bdq.TestSupport.start;
import static com.ixvito.apps.android.bdq.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.ixvito.apps.android.bdq.R;
import com.parse.ParseObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuotesActivityTest {

    private QuotesActivity launch() {
        return start(new Intent(RuntimeEnvironment.getApplication(), QuotesActivity.class));
    }

    @Test
    public void startShowsTabsAndAQuoteFromTheServer() throws Exception {
        QuotesActivity activity = launch();

        assertNotNull(activity.findViewById(R.id.app_bar));
        assertNotNull(activity.getSupportActionBar());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.homeActivityViewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Quotes", pager.getAdapter().getPageTitle(0));
        assertEquals("Favorites", pager.getAdapter().getPageTitle(1));

        final TextView quote = (TextView) activity.findViewById(R.id.fragmentViewQuotesTextViewQuote);
        TextView rating = (TextView) activity.findViewById(R.id.fragmentViewQuotesIconTextViewRating);
        waitFor("a quote", 20, () -> quote.getText().length() > 0);
        System.out.println("QuotesActivity shows: " + quote.getText() + " " + rating.getText());
        ParseObject shown = null;
        for (ParseObject q : serverQuotes()) {
            shown = quote.getText().toString().equals(quoted(q)) ? q : shown;
        }
        assertNotNull(quote.getText().toString(), shown);
        assertTrue(rating.getText().toString(), rating.getText().toString().matches(
                "[\uf000-\uf2ff]{5} \\(" + shown.getInt("q_votes") + "\\)"));
    }
}
