/*
 * Walks the login activity's sign-up flows with Robolectric against the test server. An owner
 * signs up with a phone code and logs in with the mailed password, bad or registered e-mails are
 * refused, and a new employee finds a site and asks to join. The tests read codes, passwords and
 * join requests back from server(). The server is reset only after the whole class, so each test
 * uses its own e-mail and phone.
 */
package com.ralrotix.zipclock.signup;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.calvolia.foundation.R;
import com.calvolia.foundation.ui.activities.HWLoginActivity;
import com.calvolia.foundation.ui.activities.HWMainActivity;
import com.calvolia.foundation.ui.fragment.HWLoginFragment;
import com.calvolia.foundation.ui.fragment.HWOtpVerifyFragment;
import com.calvolia.foundation.ui.fragment.HWSignupFragment;
import com.calvolia.foundation.ui.fragment.wizard.HWWizardFragment;
import com.ralrotix.zipclock.AppTestSupport;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.ralrotix.zipclock.AppTestSupport.dialogText;
import static com.ralrotix.zipclock.AppTestSupport.server;
import static com.ralrotix.zipclock.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A new owner signs up; a new employee asks to join a site. */
@RunWith(RobolectricTestRunner.class)
public class SignupTest {

    /**
     * These tests add accounts and join requests, so the seed is restored for later test classes.
     */
    @AfterClass
    public static void restoreServer() {
        AppTestSupport.resetServer();
    }

    /** The login page's bottom bar opens the owner sign-up, filled in with the given values. */
    private static HWLoginActivity ownerSignup(String name, String email, String phone) throws Exception {
        // The cast assumes the launched activity opens on the login screen.
        HWLoginActivity login = (HWLoginActivity) AppTestSupport.launch().get();
        login.findViewById(R.id.bottomLayout).performClick();
        settle();
        assertTrue(login.getCurrentPage() instanceof HWSignupFragment);
        View page = login.getCurrentPage().getView();
        ((EditText) page.findViewById(R.id.fullNameView)).setText(name);
        ((EditText) page.findViewById(R.id.emailIdView)).setText(email);
        // The phone field's number box (its country shows the ISD code +1).
        ((EditText) ((ViewGroup) page.findViewById(R.id.phoneNoView)).getChildAt(1)).setText(phone);
        return login;
    }

    private static void tap(HWLoginActivity login, int id) {
        // The id is always looked up on the current page's view, so it follows page changes such
        // as the switch to the code page.
        login.getCurrentPage().getView().findViewById(id).performClick();
        settle();
    }

    @Test
    public void newOwnerSignsUpWithPhoneCodeAndLogsIn() throws Exception {
        HWLoginActivity login = ownerSignup("Jordan Bay", "jordan@baysidegrill.example", "5550199999");
        // The disclaimer opens the terms dialog, which is dismissed before signing up.
        tap(login, R.id.signupDisclaimerView);
        assertTrue(dialogText().contains(login.getString(R.string.hw_terms_title)));
        ShadowDialog.getLatestDialog().dismiss();

        tap(login, R.id.signupButton);
        assertTrue(login.getCurrentPage() instanceof HWOtpVerifyFragment);
        // The server keys codes by the full number: +1, the country the phone field shows,
        // followed by the digits typed.
        View otpPage = login.getCurrentPage().getView();
        ((EditText) otpPage.findViewById(R.id.hwOtpInputView)).setText(server().otpFor("+15550199999"));
        otpPage.findViewById(R.id.hwOtpVerifyButton).performClick();
        settle();
        // A correct code shows a welcome naming the new owner and returns to the login page.
        assertTrue(dialogText().contains("Welcome Jordan Bay"));
        assertTrue(login.getCurrentPage() instanceof HWLoginFragment);

        // The owner never chose a password, so the one the server mailed is read back.
        String mailedPassword = server().passwordFor("jordan@baysidegrill.example");
        android.app.Activity main = AppTestSupport.loginAs("jordan@baysidegrill.example", mailedPassword);
        // The setup wizard of the owner's own new site, not another company's site.
        assertTrue(((HWMainActivity) main).getPageFragment() instanceof HWWizardFragment);
        assertEquals("Jordan Bay's site", ((TextView) main.findViewById(R.id.hwHeaderSubTitle)).getText().toString());
    }

    @Test
    public void badEmailAndRegisteredEmailAreRefused() throws Exception {
        // An address with no dot in its domain is refused with the app's enterValidMail message.
        HWLoginActivity login = ownerSignup("Morgan Lee", "manager@harborcafe", "5550188888");
        tap(login, R.id.signupButton);
        assertTrue(dialogText().contains(login.getString(R.string.enterValidMail)));
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) login.getCurrentPage().getView().findViewById(R.id.emailIdView)).setText("manager@harborcafe.example");
        tap(login, R.id.signupButton);
        // The seeded manager's e-mail is already registered, so the page stays on sign-up.
        assertTrue(dialogText().contains("already exists"));
        assertTrue(login.getCurrentPage() instanceof HWSignupFragment);
        // null shows that the refusal came before any phone code was issued.
        assertNull(server().otpFor("+15550188888"));
    }

    @Test
    public void newEmployeeFindsSiteByAddressAndAsksToJoin() throws Exception {
        HWLoginActivity login = (HWLoginActivity) AppTestSupport.launch().get();
        login.findViewById(R.id.newEmployeeView).performClick();
        settle();
        View page = login.getCurrentPage().getView();
        ((EditText) page.findViewById(R.id.fullNameView)).setText("Riley Shore");
        ((EditText) page.findViewById(R.id.emailIdView)).setText("riley.shore@mail.example");
        // For an employee the sign-up button reveals site selection instead of moving to another
        // page.
        tap(login, R.id.signupButton);
        assertEquals(View.VISIBLE, page.findViewById(R.id.siteSelectionLayout).getVisibility());

        AutoCompleteTextView search = page.findViewById(R.id.siteSearchBox);
        // Two letters bring no suggestions, while "North" shows the matching sites.
        search.setText("No");
        settle();
        assertFalse(search.isPopupShowing());
        search.setText("North");
        settle();
        assertTrue(search.isPopupShowing());
        View place = search.getAdapter().getView(0, null, (ViewGroup) page);
        assertTrue(AppTestSupport.texts(place).contains("Harbor Cafe Uptown"));
        // performClick on this detached view reaches only a listener set on the row view itself,
        // not the popup's item-click path.
        place.performClick();
        settle();

        tap(login, R.id.requestInviteBtn);
        assertEquals(View.VISIBLE, page.findViewById(R.id.successMsgLayout).getVisibility());
        assertEquals(Long.valueOf(102), server().joinRequestOf("riley.shore@mail.example"));
        ShadowDialog.getLatestDialog().dismiss();
        tap(login, R.id.successOkBtn);
        assertTrue(login.getCurrentPage() instanceof HWLoginFragment);
    }
}
