/*
 * Helpers shared by the Robolectric tests. login fills in and submits the login screen, then
 * blocks in waitFor until the next screen is started. open and follow build activities from the
 * intents that next takes from the shadow, and list, confirm and post prepare views, answer
 * dialogs and seed backend data. Async results reach the tests only when the paused main looper is
 * idled, which waitFor and confirm do.
 */
package com.Dalvanex.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.Dalvanex.app.library.database.CallExternalDataUrls;
import com.Dalvanex.backend.Backend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: the backend stand-in, a login through the login screen, and waiting for async replies. */
public class TestSupport {
    public static final String CREW_EMAIL = "crew@example.com";
    public static final String CREW_PASSWORD = "crewpass";
    public static final String MANAGER_EMAIL = "manager@example.com";
    public static final String MANAGER_PASSWORD = "managerpass";

    /**
     * Waits for the app's asynchronous HTTP callbacks, which come back through the paused main looper.
     * A condition that meets something not there yet (a list with no adapter, no dialog) and throws
     * NullPointerException counts as not reached; if time runs out, that exception is the cause.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 20 000 ms of wall time. Each round first idles the main looper, so
        // callbacks posted since the last round run before the condition is read, and then sleeps
        // 20 ms, which gives at most about a thousand rounds.
        long end = System.currentTimeMillis() + 20000;
        NullPointerException notThereYet = null;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (NullPointerException e) {
                notThereYet = e;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached in 20 s", notThereYet);
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() drives the activity through create, start, post-create, resume and visible, so
        // its views exist and its start-up requests have been issued when this returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen that the activity started last, or null. */
    public static Intent next(Activity activity) {
        // Each call takes the returned intent off the shadow's queue, so calling it again returns
        // a later start or null; tests also call it just to discard an intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the screen that the activity started, checking its class. */
    public static <T extends Activity> T follow(Activity activity, Class<T> screen) {
        Intent intent = next(activity);
        // If nothing was started, the intent is null and this throws NullPointerException instead
        // of giving an assertion message.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    /** The list view with its rows laid out, so that they can be read and tapped. */
    public static ListView list(Activity activity, int id) {
        ListView list = (ListView) activity.findViewById(id);
        // Measure specs of 0 are UNSPECIFIED in both directions. The 1000 by 4000 layout then
        // gives the list room to create child rows, which a list built off-screen does not have.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    /** Answers the latest dialog with its positive button. */
    public static void confirm() {
        // The first idle lets a dialog requested by a posted task be shown. The cast fails if the
        // latest dialog is not an AlertDialog, and a NullPointerException is thrown if there is
        // none.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The second idle runs whatever the button's click handler posted, such as the start of
        // the next screen or a request.
        ShadowLooper.idleMainLooper();
    }

    /** Test data: posts form fields (name, value, ...) to a backend URL, as the app posts them. */
    public static void post(int url, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        // Fields come in name/value pairs, so an odd count throws ArrayIndexOutOfBoundsException.
        // Only the values are URL-encoded: ("a", "x y", "b", "1") gives a=x+y&b=1.
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        // The url argument is a string resource id, so the form is posted to the same address the
        // app reads from its resources.
        HttpURLConnection connection = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(url)).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        // Reading the response code sends the request and blocks for the reply; any status other
        // than 200 fails the calling test.
        assertEquals(200, connection.getResponseCode());
    }

    /** Logs in through the login screen against the backend stand-in; returns the screen it opened. */
    public static Intent login(String email, String password) throws Exception {
        Backend.start();
        // The backend is started before the cache reset and before the screen opens, so the login
        // request has a server to reach.
        CallExternalDataUrls.resetCache();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.loginEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.loginPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        // A one-element array holds the intent, because the lambda can only write through an
        // effectively final reference. The wait ends at the first started activity.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
