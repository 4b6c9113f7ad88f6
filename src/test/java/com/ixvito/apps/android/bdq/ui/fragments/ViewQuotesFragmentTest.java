/*
 * Robolectric tests of the quotes tab inside QuotesActivity. They cover paging through the
 * server's quotes in order with wrap-around, adding a favourite and removing it after
 * confirmation, voting, recovery after starting with the server unreachable, and the star text
 * built by getRatingStars. Most tests open the activity at a chosen quote index and wait for that
 * quote's text to arrive from the server. They then click buttons and compare the screen,
 * QuotesDBHelper and the server's Quotes records. The activity field set by openAt is what find
 * and the database helper use, so openAt comes first.
 */
package com.ixvito.apps.android.bdq.ui.fragments;

import static com.ixvito.apps.android.bdq.TestSupport.icons;
import static com.ixvito.apps.android.bdq.TestSupport.newDialog;
import static com.ixvito.apps.android.bdq.TestSupport.quoted;
import static com.ixvito.apps.android.bdq.TestSupport.serverQuotes;
import static com.ixvito.apps.android.bdq.TestSupport.view;
import static com.ixvito.apps.android.bdq.TestSupport.waitFor;
import static com.ixvito.apps.android.bdq.TestSupport.waitForText;
import static com.ixvito.apps.android.bdq.TestSupport.withoutServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvito.apps.android.bdq.R;
import com.ixvito.apps.android.bdq.TestSupport;
import com.ixvito.apps.android.bdq.app.QuotesDBHelper;
import com.ixvito.apps.android.bdq.ui.activities.QuotesActivity;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The quotes tab, run from QuotesActivity against the local Parse Server. */
@RunWith(RobolectricTestRunner.class)
public class ViewQuotesFragmentTest {

    private QuotesActivity activity;

    /**
     * Scoped to ViewQuotesFragment because the favourites tab reuses the same view ids.
     */
    private <T> T find(int id) {
        return view(activity, ViewQuotesFragment.class, id);
    }

    /** Opens the app at the quote with this zero-based index, as a notification would. */
    private TextView openAt(int offset) throws Exception {
        // Kept in the field so that find and QuotesDBHelper use this launch. The returned view is
        // the first tab's quote text.
        activity = TestSupport.openAt(offset);
        return find(R.id.fragmentViewQuotesTextViewQuote);
    }

    @Test
    public void nextAndPreviousFollowTheServerOrderAndWrap() throws Exception {
        List<ParseObject> quotes = serverQuotes();
        int last = quotes.size() - 1;
        // Starting at the last quote lets the first press of next test wrap-around.
        TextView quote = openAt(last);
        waitForText(quote, quoted(quotes.get(last)));
        TextView rating = find(R.id.fragmentViewQuotesIconTextViewRating);
        assertTrue(rating.getText().toString().endsWith(" (" + quotes.get(last).getInt("q_votes") + ")"));

        Button next = find(R.id.fragmentViewQuotesButtonNext);
        Button previous = find(R.id.fragmentViewQuotesButtonPrevious);
        // Next from the last index wraps to index 0.
        next.performClick();
        waitForText(quote, quoted(quotes.get(0)));
        next.performClick();
        waitForText(quote, quoted(quotes.get(1)));
        // Two presses of previous go from index 1 to 0 and then wrap to the last. Only the end
        // position is awaited.
        previous.performClick();
        previous.performClick();
        waitForText(quote, quoted(quotes.get(last)));
        previous.performClick();
        waitForText(quote, quoted(quotes.get(last - 1)));
    }

    @Test
    public void heartAddsAFavouriteAndRemovesItAfterConfirming() throws Exception {
        List<ParseObject> quotes = serverQuotes();
        waitForText(openAt(2), quoted(quotes.get(2)));
        String objectId = quotes.get(2).getObjectId();
        QuotesDBHelper db = new QuotesDBHelper(activity);
        Button heart = find(R.id.fragmentViewQuotesIconButtonFavorite);

        // The first press adds the favourite at once, with no dialog, and switches the button to
        // the outline heart.
        heart.performClick();
        assertTrue(db.hasFavorite(objectId));
        assertEquals("Quote is added to your favorite", ShadowToast.getTextOfLatestToast());
        assertEquals(icons("{fa-heart-o}"), heart.getText().toString());

        // A second press only opens a confirmation. The favourite stays until Yes is pressed.
        heart.performClick();
        MaterialDialog confirm = newDialog(null);
        assertTrue(db.hasFavorite(objectId));
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(db.hasFavorite(objectId));
        // Once the favourite is removed, the button shows the filled heart again.
        assertEquals(icons("{fa-heart}"), heart.getText().toString());
    }

    @Test
    public void ratingSavesTheRunningAverageOnTheServerOnce() throws Exception {
        List<ParseObject> quotes = serverQuotes();
        ParseObject before = quotes.get(4);
        TextView quote = openAt(4);
        waitForText(quote, quoted(before));
        Button vote = find(R.id.fragmentViewQuotesIconButtonVote);
        TextView rating = find(R.id.fragmentViewQuotesIconTextViewRating);

        vote.performClick();
        MaterialDialog dialog = newDialog(null);
        ((RatingBar) dialog.getCustomView().findViewById(R.id.dialogRatingRatingBarRate)).setRating(5);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        // Expected values follow the running average. With q_rate 4.0 over 3 votes, a rating of 5
        // gives 4 votes and an average of (4.0 × 3 + 5) / 4 = 4.25.
        final int votes = before.getInt("q_votes") + 1;
        final double average = (before.getDouble("q_rate") * (votes - 1) + 5) / votes;
        waitFor("the new vote count", 20, () -> rating.getText().toString().endsWith(" (" + votes + ")"));
        // After voting, the vote button is disabled and the vote is recorded locally.
        assertFalse(vote.isEnabled());
        assertTrue(new QuotesDBHelper(activity).hasVote(before.getObjectId()));
        final ParseQuery<ParseObject> query = ParseQuery.getQuery("Quotes");
        // The server save is asynchronous, so the record is fetched again until its vote count
        // changes. The average is then compared within 1e-9 to allow for floating-point rounding.
        waitFor("the saved vote", 20, () -> query.get(before.getObjectId()).getInt("q_votes") == votes);
        assertEquals(average, query.get(before.getObjectId()).getDouble("q_rate"), 1e-9);

        // A second vote on the same quote only shows a toast.
        vote.performClick();
        assertEquals("You have already voted for this quote", ShadowToast.getTextOfLatestToast());
        ((Button) find(R.id.fragmentViewQuotesButtonNext)).performClick();
        waitForText(quote, quoted(quotes.get(5)));

        // Rating the next quote and paging back before the server answers: the vote stays with it.
        vote.performClick();
        // newDialog is handed the first rating dialog so that it returns the new one.
        dialog = newDialog(dialog);
        ((RatingBar) dialog.getCustomView().findViewById(R.id.dialogRatingRatingBarRate)).setRating(3);
        // Paging back right after confirming the 3 means the server may answer while quote 4 is
        // shown.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ((Button) find(R.id.fragmentViewQuotesButtonPrevious)).performClick();
        waitForText(quote, quoted(before));
        // The vote still lands on quote 5 in the local database.
        waitFor("the vote on the next quote", 20, () -> new QuotesDBHelper(activity).hasVote(quotes.get(5).getObjectId()));
        // Quote 4's display is not overwritten by quote 5's result: its count stays at votes and
        // its button stays disabled.
        assertTrue(rating.getText().toString().endsWith(" (" + votes + ")"));
        assertFalse(vote.isEnabled());
    }

    @Test
    public void withoutTheServerTryAgainLoadsOnceItIsBack() throws Exception {
        // The dialog is caught while the server is unavailable. Try Again is pressed outside the
        // block, so the retry can reach the server.
        MaterialDialog dialog = withoutServer(() -> {
            openAt(0);
            return newDialog(null);
        });
        assertEquals("Seems you are not connected to the Internet", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        TextView quote = find(R.id.fragmentViewQuotesTextViewQuote);
        // A loaded quote's text starts with a double quote mark, so that alone shows the retry
        // loaded one.
        waitFor("a quote", 20, () -> quote.getText().toString().startsWith("\""));
    }

    @Test
    public void starsFillInHalfStepsClosedAtTheTop() {
        // getRatingStars needs no activity here. Each star covers half steps closed at the top:
        // 0.5 gives a half first star, 2.5 gives two full and a half, and 2.51 gives three full.
        // The vote count follows in parentheses.
        ViewQuotesFragment tab = new ViewQuotesFragment();
        assertEquals("{fa-star-o}{fa-star-o}{fa-star-o}{fa-star-o}{fa-star-o} (0)", tab.getRatingStars(0, 0));
        assertEquals("{fa-star-half-o}{fa-star-o}{fa-star-o}{fa-star-o}{fa-star-o} (1)", tab.getRatingStars(0.5, 1));
        assertEquals("{fa-star}{fa-star}{fa-star-half-o}{fa-star-o}{fa-star-o} (3)", tab.getRatingStars(2.5, 3));
        assertEquals("{fa-star}{fa-star}{fa-star}{fa-star-o}{fa-star-o} (3)", tab.getRatingStars(2.51, 3));
        assertEquals("{fa-star}{fa-star}{fa-star}{fa-star}{fa-star} (21)", tab.getRatingStars(5.0, 21));
    }
}
