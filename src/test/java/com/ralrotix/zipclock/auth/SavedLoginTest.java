/*
 * Checks with Robolectric that a login keeps credentials for later. Each test logs in, then has
 * the server drop the crew member's sessions. It expects the app to reach the main screen, or to
 * finish a request with no error shown, and to leave a fresh session on the server.
 */
package com.ralrotix.zipclock.auth;

import android.app.Activity;

import com.android.foundation.FNApplicationHelper;
import com.calvolia.foundation.ui.activities.HWMainActivity;
import com.ralrotix.zipclock.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ralrotix.zipclock.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The credentials a login saves: auto login on the next start, silent re-login when the session is lost. */
@RunWith(RobolectricTestRunner.class)
public class SavedLoginTest {

    private static final String CREW = "crew@harborcafe.example";

    @Test
    public void nextStartLogsInWithSavedCredentials() throws Exception {
        AppTestSupport.loginAs(CREW, "Crew#123");
        // The next start: a new process keeps only what the app saved.
        FNApplicationHelper.application().setLoggedInUser(null);
        // Expiring the server sessions as well means the start cannot reuse an old session; only a
        // new login from saved credentials can create the session checked below.
        server().expireSessions(CREW);

        Activity login = AppTestSupport.launch().get();
        assertTrue(AppTestSupport.startNext(login) instanceof HWMainActivity);
        assertTrue(server().hasSession(CREW));
    }

    @Test
    public void lostSessionIsRenewedAndTheRequestRetried() throws Exception {
        Activity main = AppTestSupport.loginAs(CREW, "Crew#123");
        server().expireSessions(CREW);

        AppTestSupport.openMenu(main, "My Schedule");
        // Empty dialog text means no error was shown while the session was renewed behind the
        // schedule request.
        assertEquals("", AppTestSupport.dialogText());
        assertTrue(AppTestSupport.texts(main.getWindow().getDecorView()).contains("Barista"));
        assertTrue(server().hasSession(CREW));
    }
}
