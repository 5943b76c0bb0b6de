/*
 * Exercises the shift action dialog reached from an employee's alert detail: offering a shift to
 * chosen coworkers, assigning it to one, cancelling an offer, and deleting a shift after
 * confirmation. Before each test the server is reset and the manager logs in again. A test opens
 * the detail, taps the first or last visible shift-options button, and taps one action in the
 * dialog that opens. Each result is checked twice: by the message dialog and by the shifts the
 * test server holds for that employee.
 */
package com.ralrotix.zipclock.alerts;

import android.app.Activity;
import android.view.View;

import com.ralrotix.zipclock.AppTestSupport;
import com.ralrotix.zipclock.activities.R;
import com.ralrotix.zipclock.dialog.ShiftActionDialog;
import com.ralrotix.zipclock.entity.EOEmpShiftOffer;
import com.android.foundation.json.FNGson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A shift's actions from an employee's alert detail: offer, assign, cancel an offer, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class ShiftActionsTest {
    private static final String JORDAN = "jordan@harborcafe.example";
    private Activity main;
    private View root;

    /**
     * Runs before every test, so offers, assignments and deletions made in one test never carry
     * into another.
     */
    @Before
    public void logIn() throws Exception {
        AppTestSupport.resetServer();
        main = AppTestSupport.loginAs("manager@harborcafe.example", "Manager#123");
        root = main.getWindow().getDecorView();
    }

    /** Opens Jordan's alert detail and taps the action of his first (or last) shift this week. */
    private void shiftAction(boolean last, int action) {
        AppTestSupport.tap(AppTestSupport.withText(root, "Jordan Diaz"));
        detailShiftAction(last, action);
    }

    /**
     * Assumes the alert detail is already on screen; the delete test calls it directly to reopen
     * the dialog without tapping the name again.
     */
    private void detailShiftAction(boolean last, int action) {
        List<View> options = new ArrayList<>();
        collect(root, R.id.shiftOptionsLayout, options);
        // Options arrive in depth-first view order, so index 0 is the topmost shift and size minus
        // one the bottom one. If no option is shown, the lookup throws.
        AppTestSupport.tap(options.get(last ? options.size() - 1 : 0));
        // The action id is looked up in the latest dialog, which is the one the options tap just
        // opened.
        AppTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(action));
    }

    /**
     * Collects matches depth-first. isShown() also fails when any ancestor is hidden, so options
     * on views that are not visible are left out.
     */
    private static void collect(View view, int id, List<View> out) {
        if (view.getId() == id && view.isShown()) out.add(view);
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            collect(((android.view.ViewGroup) view).getChildAt(i), id, out);
        }
    }

    /**
     * Joins each offer's title with a trailing semicolon: offers titled A and B give "A;B;", and
     * an empty offer array gives an empty string. A missing array makes the loop throw.
     */
    private static String offerees(Map<String, Object> shift) {
        StringBuilder names = new StringBuilder();
        for (Object offer : (List<?>) shift.get("eoEmpShiftOfferArray")) names.append(((Map<?, ?>) offer).get("title")).append(';');
        return names.toString();
    }

    @Test
    public void managerOffersAShiftToTwoCoworkersAndAssignsAnother() {
        shiftAction(false, R.id.unassignToOView);
        AppTestSupport.tap(AppTestSupport.withText(root, "Riley Park"));
        AppTestSupport.tap(AppTestSupport.withText(root, "Casey Kim"));
        AppTestSupport.tap(AppTestSupport.withText(root, "Offer Shift"));
        assertEquals("Message\nThe shift is offered to 2 co-worker(s).\nOK\n", AppTestSupport.dialogText());
        AppTestSupport.pressDialogOk();
        assertEquals("Riley Park;Casey Kim;", offerees(AppTestSupport.server().shiftsOf(JORDAN).get(0)));

        shiftAction(true, R.id.assignToOView);
        AppTestSupport.tap(AppTestSupport.withText(root, "Assign"));
        // Pressing Assign with nobody picked shows no dialog and leaves the Assign Shift screen
        // up, and the server still holds no shift for the coworker.
        assertEquals("", AppTestSupport.dialogText());
        assertTrue(AppTestSupport.texts(root), AppTestSupport.texts(root).contains("Assign Shift\n"));
        assertEquals(0, AppTestSupport.server().shiftsOf("riley@harborcafe.example").size());
        AppTestSupport.tap(AppTestSupport.withText(root, "Riley Park"));
        AppTestSupport.tap(AppTestSupport.withText(root, "Assign"));
        assertEquals("Message\nThe shift is assigned to Riley Park.\nOK\n", AppTestSupport.dialogText());
        AppTestSupport.pressDialogOk();
        assertEquals(1, AppTestSupport.server().shiftsOf("riley@harborcafe.example").size());
    }

    @Test
    public void anOfferedShiftOpensCheckedAndItsOfferCanBeCancelled() {
        shiftAction(false, R.id.unassignToOView);
        AppTestSupport.tap(AppTestSupport.withText(root, "Riley Park"));
        AppTestSupport.tap(AppTestSupport.withText(root, "Offer Shift"));
        AppTestSupport.pressDialogOk();

        shiftAction(false, R.id.unassignToOView);
        // Reopening the offer screen for the same shift shows the earlier offeree already checked.
        View riley = AppTestSupport.listRow(AppTestSupport.withText(root, "Riley Park"));
        assertTrue(((android.widget.CheckBox) riley.findViewById(R.id.offerCheckBox)).isChecked());
        AppTestSupport.tap(AppTestSupport.withText(root, "Cancel Offer"));
        assertEquals("Message\nThe shift offer is cancelled.\nOK\n", AppTestSupport.dialogText());
        AppTestSupport.pressDialogOk();
        assertEquals("", offerees(AppTestSupport.server().shiftsOf(JORDAN).get(0)));
    }

    @Test
    public void anOfferWithoutStatusHasNoIconAndTheActionsShowWithoutAShift() {
        // An offer parsed with only empPk, and so no status, maps to image resource 0.
        assertEquals(0, FNGson.store().fromJson(EOEmpShiftOffer.class, "{\"empPk\": 3}").getImgForStatus());
        // An anonymous subclass is shown without any shift, to check that the dialog still lists
        // its actions.
        new ShiftActionDialog(main) { }.show();
        AppTestSupport.settle();
        assertTrue(AppTestSupport.dialogText(), AppTestSupport.dialogText().contains("Assign to another employee\n"));
    }

    @Test
    public void aShiftIsDeletedOnlyOnceConfirmed() {
        int shifts = AppTestSupport.server().shiftsOf(JORDAN).size();
        shiftAction(true, R.id.deleteShift);
        assertEquals("Confirm\nDo you want to delete this shift?\nNo\nYes\n", AppTestSupport.dialogText());
        // Tapping the confirm dialog's cancel button, labelled No, must leave the shift count
        // unchanged.
        AppTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(com.android.foundation.R.id.cancelButton));
        assertEquals(shifts, AppTestSupport.server().shiftsOf(JORDAN).size());

        detailShiftAction(true, R.id.deleteShift);
        // The confirm dialog's OK is Yes; the second OK closes the result message.
        AppTestSupport.pressDialogOk();
        assertEquals("Message\nThe shift is deleted.\nOK\n", AppTestSupport.dialogText());
        AppTestSupport.pressDialogOk();
        assertEquals(shifts - 1, AppTestSupport.server().shiftsOf(JORDAN).size());
    }
}
