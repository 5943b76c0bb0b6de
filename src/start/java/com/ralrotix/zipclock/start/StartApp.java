/*
 * A Robolectric test method used as a launcher. It starts StubServer on a free port, publishes its
 * address in two system properties and builds the launcher activity from the manifest's launch
 * intent. It then runs pending main-looper work and reports the result as text on standard output
 * and as a PNG. The server is stopped in finally, so a failed launch does not leave it running.
 * printTexts and screenshot only read the view tree.
 */
package com.ralrotix.zipclock.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: does the host's part of starting the app under Robolectric. It starts the
 * stand-in server on 127.0.0.1, points the app at it through the zipclock.ssoUrl and zipclock.loggerUrl settings, lets
 * Robolectric create the application from the manifest, launches the launcher activity, lets it
 * settle, prints the visible texts and writes target/start-screen.png.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, and baseUrl() then carries the chosen one.
        // Both properties are set before the activity is built.
        StubServer server = StubServer.start(0);
        System.setProperty("zipclock.ssoUrl", server.baseUrl());
        System.setProperty("zipclock.loggerUrl", server.baseUrl());
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // The launcher class is loaded by name, so the command works for whatever activity the
            // manifest declares.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() drives the activity through create, start, resume and visible; idle() then
            // runs what those steps posted to the main looper.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            System.out.println("== " + launcher.getSimpleName() + " shows:");
            printTexts(root);
            screenshot(root, new File("target/start-screen.png"));
        } finally {
            server.stop();
        }
    }

    static void printTexts(View view) {
        // Only what is on the screen: pages beside the current one of a pager are not.
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field with hint Email prints [Email]. An empty field without a hint gives
            // "" and is skipped.
            String shown = text.getText().length() > 0 ? text.getText().toString() : text.getHint() == null ? "" : "[" + text.getHint() + "]";
            if (!shown.trim().isEmpty()) {
                // Newlines become spaces, so every view prints on one line.
                System.out.println("  " + shown.replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children are visited depth-first in order, so texts print in view-tree order.
                printTexts(group.getChildAt(i));
            }
        }
    }

    static void screenshot(View root, File file) throws Exception {
        // Needs a laid-out root: createBitmap rejects a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file.getAbsolutePath());
    }
}
