/*
 * Robolectric tests of the favourites tab, reached as page 1 of the activity's view pager. One
 * test opens the tab with no favourites and follows the empty-list prompt back to page 0. The
 * other marks two consecutive server quotes on the first tab, then pages through and removes them
 * on this tab, checking the favourites stored by QuotesDBHelper. Each test stores a freshly
 * launched activity in the activity field first, since find and openFavorites read it.
 */
package com.ixvito.apps.android.bdq.ui.fragments;

import static com.ixvito.apps.android.bdq.TestSupport.icons;
import static com.ixvito.apps.android.bdq.TestSupport.newDialog;
import static com.ixvito.apps.android.bdq.TestSupport.quoted;
import static com.ixvito.apps.android.bdq.TestSupport.serverQuotes;
import static com.ixvito.apps.android.bdq.TestSupport.launch;
import static com.ixvito.apps.android.bdq.TestSupport.openAt;
import static com.ixvito.apps.android.bdq.TestSupport.view;
import static com.ixvito.apps.android.bdq.TestSupport.waitFor;
import static com.ixvito.apps.android.bdq.TestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvito.apps.android.bdq.R;
import com.ixvito.apps.android.bdq.app.QuotesDBHelper;
import com.ixvito.apps.android.bdq.ui.activities.QuotesActivity;
import com.parse.ParseObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The favourites tab, run from QuotesActivity against the local Parse Server. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteQuotesFragmentTest {

    private QuotesActivity activity;
    private ViewPager pager;

    /**
     * Both tabs use the same view ids, so lookups are scoped to the FavoriteQuotesFragment to
     * avoid getting the first tab's views.
     */
    private <T> T find(int id) {
        return view(activity, FavoriteQuotesFragment.class, id);
    }

    /**
     * Selecting page 1 shows the favourites tab. The pager is kept so tests can check which page
     * is current afterwards.
     */
    private void openFavorites() {
        pager = (ViewPager) activity.findViewById(R.id.homeActivityViewPager);
        pager.setCurrentItem(1);
    }

    @Test
    public void withoutFavouritesThePromptLeadsBackToTheFirstTab() throws Exception {
        activity = launch();
        openFavorites();
        // With no favourites saved, the empty-list prompt opens as soon as the tab shows, and the
        // loading wheel is hidden.
        MaterialDialog prompt = newDialog(null);
        assertEquals("You don't have any favorite quotes", prompt.getContentView().getText().toString());
        assertEquals(View.GONE, ((View) find(R.id.fragmentViewQuotesProgressWheelQuotes)).getVisibility());

        // Confirming the prompt moves the pager back to page 0.
        prompt.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void favouritesAreBrowsedAndRemovedAfterConfirming() throws Exception {
        final List<ParseObject> quotes = serverQuotes();
        // Starts at index 6 so that quotes 6 and 7 become the two favourites.
        activity = openAt(6);
        TextView first = view(activity, ViewQuotesFragment.class, R.id.fragmentViewQuotesTextViewQuote);
        Button heart = view(activity, ViewQuotesFragment.class, R.id.fragmentViewQuotesIconButtonFavorite);
        waitForText(first, quoted(quotes.get(6)));
        heart.performClick();
        ((Button) view(activity, ViewQuotesFragment.class, R.id.fragmentViewQuotesButtonNext)).performClick();
        waitForText(first, quoted(quotes.get(7)));
        heart.performClick();
        // Favourites are matched by message text, since the test does not fix their order on this
        // tab.
        final List<String> favorites = Arrays.asList(quotes.get(6).getString("message"), quotes.get(7).getString("message"));

        openFavorites();
        final TextView quote = find(R.id.fragmentViewQuotesTextViewQuote);
        waitFor("a favourite", 20, () -> favorites.contains(quote.getText().toString()));
        String shown = quote.getText().toString();
        // On this tab a shown favourite carries the outline heart, the same icon the first tab
        // shows after adding one.
        assertEquals(icons("{fa-heart-o}"), ((Button) find(R.id.fragmentViewQuotesIconButtonFavorite)).getText().toString());
        ((Button) find(R.id.fragmentViewQuotesButtonNext)).performClick();
        // With two favourites, next moves to the one not shown first.
        waitFor("the other favourite", 20, () -> favorites.contains(quote.getText().toString())
                && !quote.getText().toString().equals(shown));
        ((Button) find(R.id.fragmentViewQuotesButtonNext)).performClick();
        // A second next brings back the starting favourite, so the list wraps.
        waitForText(quote, shown);
        ((Button) find(R.id.fragmentViewQuotesButtonPrevious)).performClick();
        // Previous from the starting favourite wraps to the other one.
        waitFor("the other favourite", 20, () -> !quote.getText().toString().equals(shown));

        // The favourite shown now is removed. After confirming, the tab falls back to the
        // remaining one and the database keeps a single entry.
        String removed = quote.getText().toString();
        ((Button) find(R.id.fragmentViewQuotesIconButtonFavorite)).performClick();
        newDialog(null).getActionButton(DialogAction.POSITIVE).performClick();
        waitForText(quote, shown);
        QuotesDBHelper db = new QuotesDBHelper(activity);
        assertEquals(1, db.getFavorites().size());
        assertNotEquals(removed, shown);

        ((Button) find(R.id.fragmentViewQuotesIconButtonFavorite)).performClick();
        // Removing the last favourite empties the database and brings up the empty-list prompt,
        // which newDialog finds as a dialog other than the confirmation.
        MaterialDialog confirm = newDialog(null);
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(db.getFavorites().isEmpty());
        assertEquals("You don't have any favorite quotes", newDialog(confirm).getContentView().getText().toString());
    }
}
