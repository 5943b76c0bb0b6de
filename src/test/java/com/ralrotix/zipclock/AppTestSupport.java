/*
 * Static helpers that tests combine to drive the app end to end under Robolectric. They keep one
 * shared StubServer behind synchronized methods and launch and follow activities by their intents.
 * settle() waits until background requests and the main looper are quiet, and the rest find, tap
 * and read views and dialogs. Every step that can start work calls settle() before returning, so a
 * test may read the screen straight after it. View searches only enter VISIBLE views, and failures
 * raise AssertionError with the texts seen.
 */
package com.ralrotix.zipclock;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calvolia.foundation.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import stubs.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: one stand-in server for the test JVM, the setting that points the app at
 * it, launching the app as Android would, and reading what the screen shows.
 */
public final class AppTestSupport {

    /**
     * The one server of the test JVM: null until server() first runs and after a reset stops it.
     * It is guarded by the class lock of the synchronized methods.
     */
    private static StubServer server;

    private AppTestSupport() {
    }

    /** Starts the stand-in server once (fresh state per test class is not needed: tests use their own data). */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // The properties are set on every call, not only on start, so after a reset they point at
        // the new server's port.
        System.setProperty("zipclock.ssoUrl", server.baseUrl());
        System.setProperty("zipclock.loggerUrl", server.baseUrl());
        return server;
    }

    /** A stand-in server with fresh seeded state, for a test class that changes the state. */
    public static synchronized StubServer resetServer() {
        if (server != null) {
            // Stopping and nulling lets server() start a new instance seeded with the default
            // data.
            server.stop();
            server = null;
        }
        return server();
    }

    /** A stand-in server seeded from seed.json as edit changes it (e.g. a setting turned on). */
    public static synchronized StubServer resetServer(Consumer<JsonObject> edit) {
        try {
            // The seed path is relative to the working directory, so this needs to run from the
            // directory that holds stubs/server.
            JsonObject json = JsonParser.parseString(Files.readString(Paths.get("stubs", "server", "seed.json"))).getAsJsonObject();
            edit.accept(json);
            Path copy = Files.createTempFile("seed", ".json");
            // The edited seed goes to a temporary file, leaving seed.json itself unchanged for
            // other tests.
            Files.writeString(copy, json.toString());
            if (server != null) {
                server.stop();
            }
            server = StubServer.start(0, copy);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // server() sees the new instance and republishes its address.
        return server();
    }

    /**
     * Logs in on the login page as a user would (email, password, Log In) and starts the activity
     * the login opens; fails when none is opened.
     */
    public static Activity loginAs(String email, String password) throws ClassNotFoundException {
        Activity login = launch().get();
        ((EditText) login.findViewById(R.id.emailIdView)).setText(email);
        ((EditText) login.findViewById(R.id.passwordView)).setText(password);
        // The click runs the login form's own handler, and settle() waits for its request and
        // callbacks.
        login.findViewById(R.id.loginButton).performClick();
        settle();
        // getNextStartedActivity consumes the recorded intent. Robolectric does not start it, so
        // the activity is built here from the intent's class.
        Intent next = shadowOf(login).getNextStartedActivity();
        if (next == null) {
            // The dialog text is added so the failure shows any message the app put up.
            throw new AssertionError("login opened no activity; dialog: " + dialogText());
        }
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(cls, next).setup().get();
        settle();
        return main;
    }

    /**
     * Starts, as Android would, the activity that the given one (else the application) asked for
     * last; fails when none was asked for.
     */
    public static Activity startNext(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            // Activities started from the application context are recorded on the application, not
            // on the activity, so that record is checked second.
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("no activity was started; dialog: " + dialogText());
        }
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity started = Robolectric.buildActivity(cls, next).setup().get();
        settle();
        return started;
    }

    /** Taps a button (e.g. R.id.submitButton) of the dialog on top. */
    public static void tapDialog(int buttonId) {
        // Uses the latest dialog even if it has been dismissed; pressDialogOk skips dismissed
        // ones.
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        settle();
    }

    /** Launches the manifest's launcher activity, as the host would. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        // server() runs first so the system properties point at the server before the app starts.
        server();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        settle();
        return controller;
    }

    /**
     * Lets background requests finish and the main looper run their callbacks: returns once no
     * request is in flight and the looper has stayed idle for a while (at most about 4 s).
     */
    public static void settle() {
        int quiet = 0;
        // Runs up to 80 rounds of 50 ms, about 4 s, and stops after 6 quiet rounds in a row, about
        // 300 ms. One busy round followed by quiet ones ends after 7 rounds, around 350 ms.
        for (int i = 0; i < 80 && quiet < 6; i++) {
            // Busy is judged before idle() runs, so work queued by this round's tasks is caught in
            // the next round.
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || requestsInFlight() > 0;
            shadowOf(Looper.getMainLooper()).idle();
            quiet = busy ? 0 : quiet + 1;
            try {
                TimeUnit.MILLISECONDS.sleep(50);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so callers can still see it.
                Thread.currentThread().interrupt();
            }
        }
        // A final idle runs anything still queued, whichever way the loop ended.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int requestsInFlight() {
        try {
            // Reads FNHttpUtil's private static EXECUTOR by reflection. A missing field, or one of
            // another type, fails the test.
            java.lang.reflect.Field field = com.android.foundation.httpworker.FNHttpUtil.class.getDeclaredField("EXECUTOR");
            field.setAccessible(true);
            // getActiveCount is only approximate by the ThreadPoolExecutor contract.
            return ((java.util.concurrent.ThreadPoolExecutor) field.get(null)).getActiveCount();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Opens the main activity's side navigation with the header's menu button and taps the menu
     * row with the given title; fails when the drawer has no such row.
     */
    public static void openMenu(Activity main, String title) {
        main.findViewById(R.id.hwHeaderNavButton).performClick();
        ViewGroup rows = main.findViewById(com.android.foundation.R.id.fn_ui_menu_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // texts() ends each text with a newline, so the title must be the row's whole first
            // text: "Reports" matches a row starting "Reports\n" but not one starting "Reports
            // Daily\n".
            if (texts(rows.getChildAt(i)).startsWith(title + "\n")) {
                rows.getChildAt(i).performClick();
                settle();
                return;
            }
        }
        // The failure lists the drawer's texts so they can be compared with the title asked for.
        throw new AssertionError("no menu " + title + " in the drawer: " + texts(rows));
    }

    /**
     * A finger tap at the centre of the view, sent through its window's root as the screen would,
     * so the view that really takes the touch there (not necessarily this one) gets it. A scroll
     * view first scrolls the view into sight, as the user would.
     */
    public static void tap(View view) {
        // Passing true forbids animated or delayed scrolling, so the location read next is final.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Centre in window coordinates: a view at (40, 300) of size 200 by 100 is tapped at (140,
        // 350).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same spot 50 ms apart make a plain tap. Dispatching at the root lets
        // whatever view lies on top at that point take the touch.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /**
     * A fresh stand-in server whose site keeps a time zone where it is now about noon: the seed
     * places today's shifts relative to now, and near midnight a shift that started an hour ago
     * would begin at 00:00 (not late yet) or a test would cross into another day.
     */
    public static synchronized StubServer resetServerAtNoon() {
        // At 09:00 UTC hours is 3 and the zone is Etc/GMT-3, which the tz database reads as UTC+3,
        // so local time is 12:00. At 20:00 UTC the zone is Etc/GMT+8, UTC-8. Etc zone names invert
        // the sign, hence - for positive hours.
        int hours = 12 - java.time.OffsetDateTime.now(java.time.ZoneOffset.UTC).getHour();
        return resetServer(seed -> seed.addProperty("timeZone", "Etc/GMT" + (hours > 0 ? "-" : "+") + Math.abs(hours)));
    }

    /** The list row (the child of a ListView) that holds the view. */
    public static View listRow(View view) {
        // Precondition: the view is inside an AbsListView. Otherwise the walk reaches the window
        // root and the cast fails.
        while (!(view.getParent() instanceof android.widget.AbsListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The shown view below root whose text is exactly text; fails when there is none. */
    public static View withText(View root, String text) {
        View found = find(root, text);
        if (found == null) {
            // The message lists every visible text below root, to show what was there instead.
            throw new AssertionError("no \"" + text + "\" shown in: " + texts(root));
        }
        return found;
    }

    private static View find(View view, String text) {
        // Only the view's own visibility flag is checked, and a non-VISIBLE view hides its whole
        // subtree. Unlike printTexts, VISIBLE views outside the screen area are still found.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares the whole text, so "OK" does not match "OK?"; styled text is
        // compared by its characters.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Depth-first in child order; the first match wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Taps OK (Yes on a confirmation) on the dialog showing on top (the latest shown one that is
     * still showing: a busy spinner that came and went after it does not hide it), as the user
     * answers it; fails when none shows.
     */
    public static void pressDialogOk() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                // tap() also settles, so whatever answering the dialog starts is done on return.
                tap(shown.get(i).findViewById(com.android.foundation.R.id.submitButton));
                return;
            }
        }
        throw new AssertionError("no dialog is showing");
    }

    /** The texts a dialog shows, or "" when none is showing. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is read: if it is dismissed, the result is "" even when an older
        // one still shows.
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    /** All visible texts below the view, one line each. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Unlike printTexts, hints are ignored, and only the visibility flag decides, not the
        // on-screen area.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Each text is followed by '\n'; openMenu relies on this to match a row's first text.
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
