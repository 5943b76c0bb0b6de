/*
 * Launches the app from scratch and checks that the login activity opens on its login page with
 * the email field visible. It then taps login with nothing entered and expects the
 * blank-credentials message to appear in a dialog.
 */
package com.ralrotix.zipclock;

import android.app.Activity;

import com.calvolia.foundation.R;
import com.calvolia.foundation.ui.activities.HWLoginActivity;
import com.calvolia.foundation.ui.fragment.HWLoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    @Test
    public void launcherOpensOnLoginPageAndEmptyLoginShowsValidation() throws Exception {
        Activity activity = AppTestSupport.launch().get();
        assertTrue(activity instanceof HWLoginActivity);
        HWLoginActivity login = (HWLoginActivity) activity;
        assertTrue(login.getCurrentPage() instanceof HWLoginFragment);
        assertEquals(android.view.View.VISIBLE, login.findViewById(R.id.emailIdView).getVisibility());

        login.findViewById(R.id.loginButton).performClick();
        // The test settles before reading the dialog, so that whatever the click queued has run by
        // the time the dialog text is taken.
        AppTestSupport.settle();
        assertTrue(AppTestSupport.dialogText().contains(login.getString(R.string.email_id_password_cannot_be_blank)));
    }
}
