/*
 * Checks QuotesDBHelper's favourites and votes, using a new helper on the Robolectric application
 * for each test.
 */
package com.ixvito.apps.android.bdq.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** The local store of favourites and votes. */
@RunWith(RobolectricTestRunner.class)
public class QuotesDBHelperTest {

    private final QuotesDBHelper db = new QuotesDBHelper(RuntimeEnvironment.getApplication());

    @Test
    public void favouritesAreAddedListedAndRemovedWithTheirDuplicates() {
        assertEquals(Collections.emptyList(), db.getFavorites());
        db.addFavorite("a1");
        db.addFavorite("b2");
        // Adding an id twice keeps both rows, and the list keeps the order in which ids were
        // added.
        db.addFavorite("a1");
        assertTrue(db.hasFavorite("a1"));
        assertFalse(db.hasFavorite("c3"));
        assertEquals(Arrays.asList("a1", "b2", "a1"), db.getFavorites());

        // Removing "a1" drops both of its copies, and removing an absent id changes nothing.
        db.removeFavorite("a1");
        db.removeFavorite("c3");
        assertFalse(db.hasFavorite("a1"));
        assertEquals(Arrays.asList("b2"), db.getFavorites());
    }

    @Test
    public void votesAreKeptApartFromFavourites() {
        // A vote is stored apart from favourites, so voting on "a1" does not make it a favourite.
        db.addVote("a1", 4f);
        assertTrue(db.hasVote("a1"));
        assertFalse(db.hasVote("b2"));
        assertFalse(db.hasFavorite("a1"));
    }
}
