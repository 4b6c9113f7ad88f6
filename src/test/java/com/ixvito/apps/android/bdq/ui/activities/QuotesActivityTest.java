/*
 * Robolectric tests that launch QuotesActivity through TestSupport and check it against the quotes
 * stored on the server. They cover the start screen with its two tabs and a server quote with its
 * star rating, the three share targets, and the back button. Back either loads an interstitial and
 * finishes or shows a rate-the-app prompt. The ad and Facebook share stubs write to the log, and
 * Robolectric's ShadowLog and ShadowDialog keep those entries and the latest dialog, so checks
 * compare counts and dialogs taken before and after an action. The back test depends on its order:
 * the No answer is tried before a browser is registered for the store page.
 */
package com.ixvito.apps.android.bdq.ui.activities;

import static com.ixvito.apps.android.bdq.TestSupport.newDialog;
import static com.ixvito.apps.android.bdq.TestSupport.quoted;
import static com.ixvito.apps.android.bdq.TestSupport.serverQuotes;
import static com.ixvito.apps.android.bdq.TestSupport.launch;
import static com.ixvito.apps.android.bdq.TestSupport.openAt;
import static com.ixvito.apps.android.bdq.TestSupport.waitFor;
import static com.ixvito.apps.android.bdq.TestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvito.apps.android.bdq.R;
import com.parse.ParseObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.URLEncoder;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuotesActivityTest {

    /**
     * Counts every log entry so far whose tag equals the given tag exactly. The log keeps growing
     * during a test, so callers read a count before an action and expect that count plus one after
     * it.
     */
    private static int logged(String tag) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            count += item.tag.equals(tag) ? 1 : 0;
        }
        return count;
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
        // The quote arrives asynchronously from the server, so the test polls, with a limit of 20
        // in waitFor's units, until the text view is no longer empty.
        waitFor("a quote", 20, () -> quote.getText().length() > 0);
        System.out.println("QuotesActivity shows: " + quote.getText() + " " + rating.getText());
        ParseObject shown = null;
        // Keeps the last server quote whose quoted form matches the screen. If none matches, shown
        // stays null and the next assertion fails with the shown text as its message.
        for (ParseObject q : serverQuotes()) {
            shown = quote.getText().toString().equals(quoted(q)) ? q : shown;
        }
        assertNotNull(quote.getText().toString(), shown);
        // Expects five characters from U+F000 to U+F2FF, the rendered star icons, then a space and
        // the vote count in parentheses; a quote with q_votes 12 must end in (12).
        assertTrue(rating.getText().toString(), rating.getText().toString().matches(
                "[\\uf000-\\uf2ff]{5} \\(" + shown.getInt("q_votes") + "\\)"));
    }

    @Test
    public void shareHandsTheQuoteToFacebookTwitterAndTheShareSheet() throws Exception {
        List<ParseObject> quotes = serverQuotes();
        // Opens at zero-based index 1, so the quote and its message are known before sharing.
        QuotesActivity activity = openAt(1);
        waitForText((TextView) activity.findViewById(R.id.fragmentViewQuotesTextViewQuote), quoted(quotes.get(1)));
        String message = quotes.get(1).getString("message");
        Button share = (Button) activity.findViewById(R.id.fragmentViewQuotesIconButtonShare);
        int[] buttons = {R.id.dialogShareIconButtonFacebook, R.id.dialogShareIconButtonTwitter, R.id.dialogShareIconButtonOther};
        MaterialDialog dialog = null;
        // Each round reopens the share dialog, since picking a target closes it. newDialog is
        // given the previous dialog so that it returns the new one, which must be closed after the
        // click.
        for (int button : buttons) {
            share.performClick();
            dialog = newDialog(dialog);
            dialog.getCustomView().findViewById(button).performClick();
            assertFalse(dialog.isShowing());
        }

        // Only the Facebook button goes through the ShareDialog stub, which logs one line with
        // title, description, link and image separated by " | ". The message must appear as one of
        // the middle fields.
        assertEquals(1, logged("ShareDialog"));
        assertTrue(ShadowLog.getLogsForTag("ShareDialog").get(0).msg.contains(" | " + message + " | "));
        // Robolectric hands back started activities newest first, so the chooser from the last
        // button comes out before the Twitter view intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent tweet = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        // The tweet link carries the URL-encoded message with the hashtag appended, followed by an
        // empty url parameter.
        assertEquals("https://twitter.com/intent/tweet?text="
                + URLEncoder.encode(message + " #BeautifulLifeQuotes", "utf-8") + "&url=", tweet.getDataString());
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the plain-text send intent in EXTRA_INTENT. Its text is the message
        // alone, without the hashtag.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(message, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Presses back on new activities until the rating prompt shows (its activity is returned);
     * each other press loads the interstitial and finishes.
     */
    private QuotesActivity backUntilPrompt() throws Exception {
        // Whether back shows the prompt is decided by the app, so up to 40 fresh launches are
        // tried before giving up.
        for (int attempt = 0; attempt < 40; attempt++) {
            // Remembered so the prompt can be told apart from a dialog left over from an earlier
            // launch.
            Object before = ShadowDialog.getLatestDialog();
            int ads = logged("InterstitialAd");
            QuotesActivity activity = launch();
            activity.onBackPressed();
            // An activity that is not finishing had its back press held by the prompt.
            if (!activity.isFinishing()) {
                MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
                assertTrue(prompt != before && prompt.isShowing());
                assertTrue(prompt.getContentView().getText().toString().startsWith("Would you like to rate"));
                return activity;
            }
            // Otherwise the press must have loaded exactly one interstitial.
            assertEquals(ads + 1, logged("InterstitialAd"));
        }
        throw new AssertionError("no rating prompt in 40 back presses");
    }

    @Test
    public void backPromptsForARatingUntilTheUserAgrees() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        QuotesActivity activity = backUntilPrompt();
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        int ads = logged("InterstitialAd");
        // Answering No still loads one interstitial, finishes the activity and leaves hasVoted
        // unset or false.
        prompt.getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(ads + 1, logged("InterstitialAd"));
        assertTrue(activity.isFinishing());
        assertFalse(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("hasVoted", false));

        // Yes opens the store; with no store app, the store's web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The store's web address for this package. The browser below is registered for exactly
        // this intent, so the app's fallback start can resolve.
        Intent web = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(
                "http://play.google.com/store/apps/details?id=" + app.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // With checkActivities on, Robolectric fails any start that no activity resolves, so
        // without this entry the web fallback would fail too.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        activity = backUntilPrompt();
        prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        prompt.getActionButton(DialogAction.POSITIVE).performClick();
        // Only the data URI is compared, so the started intent's other fields are not checked.
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(activity.isFinishing());
        assertTrue(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("hasVoted", true));

        // Preferences persist across launches, so once hasVoted is set, each of ten further back
        // presses just loads one interstitial and finishes, with no prompt.
        for (int attempt = 0; attempt < 10; attempt++) {
            ads = logged("InterstitialAd");
            activity = launch();
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
            assertEquals(ads + 1, logged("InterstitialAd"));
        }
    }
}
