package com.ralrotix.zipclock;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calvolia.foundation.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import stubs.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: one stand-in server for the test JVM, the setting that points the app at
 * it, launching the app as Android would, and reading what the screen shows.
 */
public final class AppTestSupport {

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
        System.setProperty("zipclock.ssoUrl", server.baseUrl());
        return server;
    }

    /** A stand-in server with fresh seeded state, for a test class that changes the state. */
    public static synchronized StubServer resetServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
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
        login.findViewById(R.id.loginButton).performClick();
        settle();
        Intent next = shadowOf(login).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("login opened no activity; dialog: " + dialogText());
        }
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(cls, next).setup().get();
        settle();
        return main;
    }

    /** Launches the manifest's launcher activity, as the host would. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        server();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        settle();
        return controller;
    }

    /** Lets background requests finish and the main looper run their callbacks. */
    public static void settle() {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                TimeUnit.MILLISECONDS.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The texts a dialog shows, or "" when none is showing. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    /** All visible texts below the view, one line each. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
