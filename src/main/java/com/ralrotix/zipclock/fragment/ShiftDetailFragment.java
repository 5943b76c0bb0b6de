/*
 * Shows one employee's shifts for a single day as read-only cards. getArgs reads the day index and
 * employee passed in by the opening screen. loadView copies that day's shifts with initShifts,
 * then buildPage draws one card per shift in order of start index. The save bar is hidden for
 * non-managers, and shift notes show only for managers when a note exists.
 */
package com.ralrotix.zipclock.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.zipclock.activities.R;
import com.ralrotix.zipclock.bean.ZCEmpMain;
import com.ralrotix.zipclock.entity.EOEmpShift;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.component.FNDateTimePicker;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.util.FNUIUtil;
import com.calvolia.foundation.ui.base.HWFragment;

import java.util.ArrayList;
import java.util.Locale;

public class ShiftDetailFragment extends HWFragment {
    private ZCEmpMain                 eoEmpMain;
    private int                       dayIndex;
    /**
     * Stays null until initShifts runs; buildPage returns at once while it is null.
     */
    private ArrayList<EOEmpShift>     allEmpShifts              = null;
    private FNTextView                empNameTextView;

    @Override
    protected int fragmentLayout() {
        return R.layout.site_sch_edit;
    }

    @Override
    protected void getArgs() {
        // These keys must match the ones the opening screen puts in the bundle.
        dayIndex = getArgsInt("dayIndex");
        eoEmpMain = getParcelable("eoEmpMain");
    }

    @Override
    protected void loadView() {
        findViewById(R.id.editShiftEmpNameLayout).setVisibility(View.VISIBLE);
        empNameTextView = findViewById(R.id.editShiftEmpName);
        // Users who are not managers cannot save, so the save bar is hidden.
        if (!currentUser().isManager()) {
            findViewById(com.calvolia.foundation.R.id.bottonSaveLayout).setVisibility(View.GONE);
        }
        initShifts();
        buildPage();
    }

    @Override
    protected void dataToView() {}

    /**
     * Clones each of the day's shifts. A shift whose clone throws CloneNotSupportedException is
     * logged and left out, so the page can show fewer cards than the employee has shifts.
     */
    public void initShifts() {
        allEmpShifts = new ArrayList<EOEmpShift>();

        ArrayList<EOEmpShift> shiftArray = eoEmpMain.shiftArrayForDayIndex(dayIndex);
        for (EOEmpShift curShift : shiftArray) {
            try {
                EOEmpShift clonedShift = (EOEmpShift) curShift.clone();
                allEmpShifts.add(clonedShift);
            } catch (CloneNotSupportedException e1) {
                e1.printStackTrace();
            }
        }
    }

    public void buildPage() {
        if (allEmpShifts == null) {
            return;
        }
        empNameTextView.setText(eoEmpMain.getTitle());
        FNUserImage empImage = findViewById(com.calvolia.foundation.R.id.employeeImg);
        empImage.setURL(eoEmpMain.objUrl, eoEmpMain.getTitle());

        View minorEmp = findViewById(R.id.minorEmpImage);
        minorEmp.setVisibility(View.GONE);

        // Sorts by the field named startIndex, so the cards appear in order of start time.
        FNListSort.sort(allEmpShifts, "startIndex");
        for (EOEmpShift shift : allEmpShifts) {
            LinearLayout primaryLL = findViewById(R.id.info_detail_container);

            View siteSchInfo = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.site_sch_info, primaryLL, false);
            // The card is tagged with the shift's primary key as a string.
            siteSchInfo.setTag("" + shift.primaryKey);
            LinearLayout outerBorder = siteSchInfo.findViewById(R.id.outerBorder);
            FNTextView position = siteSchInfo.findViewById(com.android.foundation.R.id.position);
            int dimen = getDimensionInt(R.dimen._10dp);

            // Posted shifts get a dark gray border and unposted ones a red border, drawn 2 wide
            // with a 10dp radius at every corner.
            int shiftColorID = shift.isPosted ? com.android.foundation.R.color.darkGray2 : R.color.red_color;

            FNUIUtil.setBackgroundRound(outerBorder, android.R.color.transparent,
                    shiftColorID, 2,
                    new float[]{dimen, dimen, dimen, dimen, dimen, dimen, dimen, dimen});

            FNDateTimePicker dateTimepicker = siteSchInfo.findViewById(R.id.dateTimePicker);
            FNTextView nodes = siteSchInfo.findViewById(R.id.notesText);

            // Notes show only when the user is a manager and the note is not empty.
            if (currentUser().isManager() && isNonEmptyStr(shift.shiftNotes)) {
                siteSchInfo.findViewById(R.id.notesLayout).setVisibility(View.VISIBLE);
                nodes.setText(shift.shiftNotes);
            } else {
                siteSchInfo.findViewById(R.id.notesLayout).setVisibility(View.GONE);
                dateTimepicker.setIsTimePickerReadOnly(true);
            }

            dateTimepicker.setFragment(this);
            dateTimepicker.setIsDatePickerReadOnly(true);
            dateTimepicker.setIsShowDuration(true);
            dateTimepicker.setIsShowOneDayView(true);
            // Set on every path, so the date and time both end up read-only for all users.
            dateTimepicker.setIsTimePickerReadOnly(true);
            dateTimepicker.setStartDate(shift.schDayFnBusiDate());

            dateTimepicker.setTime(shift.startIndex, shift.endIndex);
            dateTimepicker.setObject(shift);
            // The break minutes are taken off the duration the picker shows.
            dateTimepicker.setMntsToDeductFrmDuration(shift.breakMnts);

            position.setText(shift.getPositionTitle());

            dateTimepicker.showDuration(shift.shiftDuration());

            FNTextView sharedShiftTxt = siteSchInfo.findViewById(R.id.sharedShiftInfo);
            View sharedShiftImage = siteSchInfo.findViewById(R.id.sharedEmpImage);
            if(shift.isSharedShift) {
                sharedShiftTxt.setVisibility(View.VISIBLE);
                sharedShiftImage.setVisibility(View.VISIBLE);
                // English locale keeps the uppercasing the same whatever the device locale is.
                sharedShiftTxt.setText(shift.siteName.toUpperCase(Locale.ENGLISH));
            } else {
                sharedShiftImage.setVisibility(View.GONE);
                sharedShiftTxt.setVisibility(View.GONE);
            }

            primaryLL.addView(siteSchInfo);

            // Notes are shown but cannot be edited.
            nodes.setEnabled(false);
        }
    }

    @Override
    protected void setAccessibility() {}

    @Override
    protected void setClickListeners() {}

    @Override
    public void execute(View view) {}
}
