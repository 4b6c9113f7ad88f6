package com.ixvito.apps.android.bdq;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvito.apps.android.bdq.app.ParseQuotesService;
import com.ixvito.apps.android.bdq.ui.activities.QuotesActivity;
import com.joanzapata.android.iconify.Iconify;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

/** Starting the app, waiting for the local Parse Server's callbacks, and reading its quotes. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds; fails after the given seconds. */
    public static void waitFor(String what, int seconds, Callable<Boolean> condition) throws Exception {
        // The multiplication uses a long, e.g. 40 seconds gives 40000 ms.
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < deadline) {
            // Runs tasks posted to the main looper, where Parse delivers its callbacks.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The pause gives background threads time between checks.
            Thread.sleep(20);
        }
        // One last check after the deadline, so a condition met during the final sleep still
        // passes.
        assertTrue("timed out waiting for " + what, condition.call());
    }

    /** All quotes on the server, in the app's order (by "created"). */
    public static List<ParseObject> serverQuotes() throws ParseException {
        ParseQuotesService.getInstance(RuntimeEnvironment.getApplication());
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Quotes");
        // Sorted by the "created" column.
        query.addAscendingOrder("created");
        // A server holding more than 1000 quotes returns only the first 1000.
        query.setLimit(1000);
        return query.find();
    }

    /**
     * Runs the given steps while Parse talks to a port where nothing listens, with short retries:
     * an outage for this test only.
     */
    public static <T> T withoutServer(Callable<T> steps) throws Exception {
        Class<?> command = Class.forName("com.parse.ParseRESTCommand");
        Class<?> request = Class.forName("com.parse.ParseRequest");
        URL server = ReflectionHelpers.getStaticField(command, "server");
        long retryDelay = ReflectionHelpers.getStaticField(request, "defaultInitialRetryDelay");
        try {
            // Nothing listens on port 9. A 10 ms retry delay makes Parse's retries finish fast.
            ReflectionHelpers.setStaticField(command, "server", new URL("http://127.0.0.1:9/parse/"));
            ReflectionHelpers.setStaticField(request, "defaultInitialRetryDelay", 10L);
            return steps.call();
        } finally {
            ReflectionHelpers.setStaticField(command, "server", server);
            ReflectionHelpers.setStaticField(request, "defaultInitialRetryDelay", retryDelay);
        }
    }

    /** Starts QuotesActivity with this intent, as the launcher or a notification would. */
    public static QuotesActivity start(Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(QuotesActivity.class, intent).setup().get();
    }

    /** Starts QuotesActivity as the launcher does. */
    public static QuotesActivity launch() {
        return start(new Intent(RuntimeEnvironment.getApplication(), QuotesActivity.class));
    }

    /** Starts QuotesActivity at the quote with this zero-based offset, as a notification does. */
    public static QuotesActivity openAt(int offset) {
        return start(new Intent(RuntimeEnvironment.getApplication(), QuotesActivity.class)
                .putExtra("notifiQuote", offset));
    }

    /** The view with this id in the tab of this fragment class. */
    public static <T> T view(QuotesActivity activity, Class<? extends Fragment> tab, int id) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The fragment list can hold null entries, and a fragment has no view before it is
            // created. The first match wins.
            if (fragment != null && fragment.getClass() == tab && fragment.getView() != null) {
                // The cast is unchecked, so a wrong T fails only where the caller uses the view.
                @SuppressWarnings("unchecked")
                T view = (T) fragment.getView().findViewById(id);
                return view;
            }
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    /** Waits until the tab's quote text is the given one. */
    public static void waitForText(final TextView quote, final String text) throws Exception {
        // The message is built once, so "showing" reports the text at the start of the wait, not
        // at the timeout.
        waitFor("\"" + text + "\", showing \"" + quote.getText() + "\"", 20,
                () -> quote.getText().toString().equals(text));
    }

    /** The dialog shown last, once it is a new one that shows. */
    public static MaterialDialog newDialog(final Object previous) throws Exception {
        // Pass null to accept the first dialog. With no dialog yet, getLatestDialog() is null and
        // the && stops before isShowing().
        waitFor("a dialog", 40, () -> ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Text with its "{fa-...}" icons as IconTextView and IconButton show them. */
    public static String icons(String text) {
        return Iconify.compute(text).toString();
    }

    /** The message of the quote as the first tab shows it. */
    public static String quoted(ParseObject quote) {
        // Example: the message Be gives "Be" with the quote marks.
        return "\"" + quote.getString("message") + "\"";
    }
}
