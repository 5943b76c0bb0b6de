/*
 * Drives the manager's Requests dashboard: the counts on its tiles, the lists behind them, and the
 * invite share sheet. Approving from a tile's list is checked on the server and in the tile count
 * after returning. A second activity is used to change data behind a dashboard already open, and a
 * synthetic swipe gesture then refreshes it. Tile counts are read from the second text line of the
 * tile view, so the tile layout must keep title, count and explanation in that order.
 */
package com.ralrotix.zipclock.reports;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.foundation.ui.activities.FNMainActivity;
import com.ralrotix.zipclock.AppTestSupport;
import com.ralrotix.zipclock.activities.R;
import com.ralrotix.zipclock.fragment.RequestDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.ralrotix.zipclock.AppTestSupport.dialogText;
import static com.ralrotix.zipclock.AppTestSupport.tap;
import static com.ralrotix.zipclock.AppTestSupport.texts;
import static com.ralrotix.zipclock.AppTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The requests dashboard: its tiles and their lists, and inviting employees. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class RequestsTest {

    private static final String MANAGER = "manager@harborcafe.example";

    private static Activity dashboard() throws Exception {
        Activity main = AppTestSupport.loginAs(MANAGER, "Manager#123");
        AppTestSupport.openMenu(main, "Requests");
        return main;
    }

    /** The count a dashboard tile shows (title, count, explanation). */
    private static int count(Activity main, int tile) {
        // Reads the line after the title as an integer; a non-numeric line makes parseInt throw.
        return Integer.parseInt(texts(main.findViewById(tile)).split("\n")[1]);
    }

    /** Approves Casey Kim's modified punch from the Punch Approval tile's list. */
    private static void approveCaseysPunch(Activity main) {
        // tile1 is the Punch Approval tile, whose list holds the modified punch.
        tap(main.findViewById(R.id.tile1));
        View row = AppTestSupport.listRow(withText(main.getWindow().getDecorView(), "Casey Kim"));
        tap(row.findViewById(R.id.actionBttn1Layout));
        // The exact dialog text covers the title, the message and both buttons; pressDialogOk then
        // presses the positive one.
        assertEquals("Confirm\nDo you want to approve punch?\nNo\nYes\n", dialogText());
        AppTestSupport.pressDialogOk();
        assertEquals("Message\nThe punch is updated.\nOK\n", dialogText());
        AppTestSupport.pressDialogOk();
    }

    @Test
    public void managerApprovesAModifiedPunchFromTheDashboard() throws Exception {
        AppTestSupport.resetServer();
        Activity main = dashboard();
        int before = count(main, R.id.tile1);
        approveCaseysPunch(main);
        assertFalse(texts(main.getWindow().getDecorView()).contains("Casey Kim"));
        // Afterwards every crew punch on the server is approved.
        assertTrue(AppTestSupport.server().punchesOf("crew@harborcafe.example").stream()
                .allMatch(p -> Boolean.TRUE.equals(p.get("isApproved"))));
        // Going back reloads the dashboard, so the tile shows one fewer.
        main.onBackPressed();
        AppTestSupport.settle();
        assertEquals(before - 1, count(main, R.id.tile1));
    }

    @Test
    public void managerSharesTheInviteLink() throws Exception {
        Activity main = dashboard();
        tap(withText(main.getWindow().getDecorView(), "Invite Employees"));
        String shown = dialogText();
        // The invite text names the company, the site and a link to the local test server; the
        // site and code arrive as query parameters.
        assertTrue(shown, shown.startsWith("Confirm\nJoin Harbor Cafe at Harbor Cafe Downtown: http://127.0.0.1:")
                && shown.contains("/invite?site=101&code=") && shown.endsWith("No\nShare\n"));
        AppTestSupport.pressDialogOk();
        // Share starts a chooser that wraps an ACTION_SEND intent.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text sent is exactly the dialog's message line.
        assertEquals(shown.split("\n")[1], send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The suggestions come from the dashboard's own split of its list; a row has nothing to open. */
    @Test
    public void aSuggestedBreakIsListedUnderSuggestBreakAndItsRowOpensNothing() throws Exception {
        // The break is suggested from the home screen's employee row. On Requests it then counts
        // under tile3 and not tile4.
        AppTestSupport.resetServer();
        Activity main = AppTestSupport.loginAs(MANAGER, "Manager#123");
        View root = main.getWindow().getDecorView();
        tap(withText(root, "Jordan Diaz"));
        tap(withText(root, "Suggest Break"));
        AppTestSupport.pressDialogOk();
        AppTestSupport.openMenu(main, "Requests");
        assertEquals(1, count(main, R.id.tile3));
        assertEquals(0, count(main, R.id.tile4));
        tap(main.findViewById(R.id.tile3));
        assertTrue(texts(root), texts(root).contains("Awaiting Action - Suggest Break\nJD\nJordan Diaz\nBreak suggested\n"));
        tap(AppTestSupport.listRow(withText(root, "Jordan Diaz")));
        // The row opens the detail page; the empty dialog text shows that no dialog was opened as
        // well.
        assertTrue(((FNMainActivity) main).getPageFragment() instanceof RequestDetailFragment);
        assertEquals("", dialogText());
    }

    @Test
    public void pullingTheDashboardDownShowsWhatChangedMeanwhile() throws Exception {
        AppTestSupport.resetServer();
        Activity phone = dashboard();
        int before = count(phone, R.id.tile1);
        // A second login opens another dashboard and approves there, changing the server behind
        // the first one.
        approveCaseysPunch(dashboard());
        assertEquals(before, count(phone, R.id.tile1));
        View page = phone.findViewById(R.id.swipeRefreshLayout);
        long now = SystemClock.uptimeMillis();
        // A press near the top, a move down by 280 px and a release further down make up a pull,
        // which the swipe layout takes as a refresh.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 20, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 100, 600, 0));
        // settle() lets the refresh reload and redraw the tiles before the count is read.
        AppTestSupport.settle();
        assertEquals(before - 1, count(phone, R.id.tile1));
    }
}
