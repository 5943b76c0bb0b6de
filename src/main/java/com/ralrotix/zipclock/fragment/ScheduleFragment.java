/*
 * Shows a site's schedule for one week as a flat list of day headers, employee rows and spacers.
 * The week comes back from a server request keyed by the selected object and date.
 * onServerCommunicationComplete stores it, initialises it and rebuilds the list, then scrolls to
 * the first day that is today or later. createHeader draws each day header and createRow draws one
 * employee card with up to two shifts. A card for today or a later day can open
 * ShiftDetailFragment, which receives the employee and the whole week. eoSchWeekMain and
 * firstVisibleRow are shared by all of these methods, and firstVisibleRow must be reset before
 * each rebuild.
 */
package com.ralrotix.zipclock.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.zipclock.bean.ZCEmpMain;
import com.ralrotix.zipclock.entity.EODayMain;
import com.ralrotix.zipclock.entity.EOEmpShift;
import com.ralrotix.zipclock.entity.EOSchDayMain;
import com.ralrotix.zipclock.entity.EOSchWeekMain;
import com.ralrotix.zipclock.helper.ZCPunchStatus;
import com.android.foundation.FNDate;
import com.android.foundation.R;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.ui.component.FNCardView;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.ui.model.FNUIEntityHeader;
import com.android.foundation.util.FNConstants;
import com.android.foundation.util.FNEnum;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.calvolia.foundation.ui.base.HWFragment;

import java.util.ArrayList;

public class ScheduleFragment extends HWFragment {

    /**
     * Week from the last server response. It is null until a response arrives, and while null the
     * list is built empty. createHeader also reads it, and openShiftDetail hands it on.
     */
    private EOSchWeekMain     eoSchWeekMain;
    /**
     * Index in the flattened list of the header for the first day on or after today. -1 means not
     * found yet; eoSchDayMainArray fills it in and setListItemPosition falls back to 0.
     */
    private int               firstVisibleRow = -1;
    /**
     * When true, shared shifts show their position instead of their site, and the posted or
     * unposted text styling is skipped.
     */
    private boolean isCrew;

    @Override
    protected void loadView() {
        // Must be set before any rows are built, because addShiftRow reads it for every shift.
        isCrew = currentUser() != null && currentUser().isCrew();
        addDateRangeComp((LinearLayout) findViewById(R.id.dateCompContainer), FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.calendar));
        // If no week has arrived yet this builds an empty list; the filled list is set in
        // onServerCommunicationComplete.
        loadAltaListView(layoutResId(), eoSchDayMainArray(), true, false);
        setListViewDivider(android.R.color.transparent, 0);
        setListItemPosition();
    }

    @Override
    public FNHttpRequest getRequest() {
        // Posts the page-load view to the URL registered under the same action key, and sets the
        // result type so resultObject returns an EOSchWeekMain.
        FNHttpRequest req = FNHttpUtil.initPostRequest("RIBSchBean_scheduleForWeekOfSite", new FNView("PAGE_LOAD", "PAGE_LOAD"), application().actionURLs("RIBSchBean_scheduleForWeekOfSite"));

        // The week is chosen by headerID, taken from the selected object's key, and by busiDate,
        // the selected date in server format.
        req.addToObjectHash("headerID", this.selectedObject().ssPK);
        req.addToQueryParamHash("busiDate", getSelectedDate().toServerFormat());
        req.setResultEntityType(EOSchWeekMain.class);
        return req;
    }

    @Override
    public void onServerCommunicationComplete(FNHttpResponse httpResponse) {
        // Reset so that eoSchDayMainArray works out the first visible row again for the new week
        // instead of keeping the old index.
        firstVisibleRow = -1;
        eoSchWeekMain = httpResponse.resultObject();
        // The week is initialised with the SCHEDULE status before its days and employees are read
        // to build the list.
        eoSchWeekMain.init(ZCPunchStatus.SCHEDULE);
        setListViewAdapter(layoutResId(), eoSchDayMainArray());
        setListItemPosition();
    }

    /**
     * Flattens the week into list items. Each day gives a header tagged with that day, then one
     * RowItem for each employee with a shift that day, then an untagged header used as a spacer.
     * For example, two days with three scheduled employees on the first and none on the second
     * give seven items: H1, R, R, R, spacer, H2, spacer.
     */
    private ArrayList<Object> eoSchDayMainArray() {
        ArrayList<Object> schDayMainArray = new ArrayList<>();
        if (eoSchWeekMain == null) {
            return schDayMainArray;
        }

        for (int ii = 0; ii < eoSchWeekMain.eoSchDayMainArray.size(); ii++) {
            EOSchDayMain eoSchDayMain = eoSchWeekMain.eoSchDayMainArray.get(ii);

            FNDate sysDate = currentDate();

            // Only the first day that is today or later sets the index, and it records the slot
            // the header is about to fill. For example, if day one produced five items and day two
            // is today, the index is 5. If every day is in the past, it stays at -1.
            if (firstVisibleRow < 0 && (eoSchDayMain.getFnBusiDate().equals(sysDate) || eoSchDayMain.getFnBusiDate().after(sysDate))) {
                firstVisibleRow = schDayMainArray.size();
            }

            FNUIEntityHeader headerSec = new FNUIEntityHeader();
            headerSec.tag = eoSchDayMain;
            schDayMainArray.add(headerSec);
            // Employees with no shift that day get no row, so such a day shows only its header and
            // spacer.
            for (ZCEmpMain empMain : eoSchWeekMain.empMainArray(null)) {
                if (empMain.shiftArrayForDayIndex(eoSchDayMain.dayIndex).size() > 0) {
                    RowItem row = new RowItem();
                    row.eoDayMain = eoSchDayMain;
                    row.empMain = empMain;
                    schDayMainArray.add(row);
                }
            }
            // The spacer has no tag, so createHeader hides all three of its containers.
            schDayMainArray.add(new FNUIEntityHeader());
        }
        return schDayMainArray;
    }

    /**
     * An index still unset, as for an empty week or one wholly in the past, becomes 0 so the list
     * opens at the top.
     */
    protected void setListItemPosition() {
        if (firstVisibleRow < 0)
            firstVisibleRow = 0;
        super.setListItemPosition(firstVisibleRow);
    }

    @Override
    public void createHeader(View view, Object headerOb) {
        FNUIEntityHeader headerSec = (FNUIEntityHeader) headerOb;
        if (headerSec.tag == null) {
            view.findViewById(com.ralrotix.zipclock.activities.R.id.rowContainer).setVisibility(View.GONE);
            view.findViewById(com.ralrotix.zipclock.activities.R.id.headerContainer).setVisibility(View.GONE);
            view.findViewById(com.ralrotix.zipclock.activities.R.id.noRecordView).setVisibility(View.GONE);
        } else {
            view.findViewById(com.ralrotix.zipclock.activities.R.id.rowContainer).setVisibility(View.GONE);
            view.findViewById(com.ralrotix.zipclock.activities.R.id.headerContainer).setVisibility(View.VISIBLE);
            EOSchDayMain eoSchDayMain = (EOSchDayMain) headerSec.tag;
            FNTextView dateHeaderView = view.findViewById(com.ralrotix.zipclock.activities.R.id.dateHeaderView);
            LinearLayout rowContainer = view.findViewById(com.ralrotix.zipclock.activities.R.id.rowContainer);
            FNTextView noRecordView = view.findViewById(com.ralrotix.zipclock.activities.R.id.noRecordView);
            View headerContainer = view.findViewById(com.ralrotix.zipclock.activities.R.id.headerContainer);

            dateHeaderView.setText(eoSchDayMain.headerTitle());

            // A closed day gets a lighter red background and any other day gets gray, with the
            // same 5dp radius repeated eight times in the radius array.
            int bgDrawableId = eoSchDayMain.isClosedDay ? com.android.foundation.R.color.lighter_red : com.android.foundation.R.color.header_gray;

            float cornerRadis = this.getDimension(com.ralrotix.zipclock.activities.R.dimen._5dp);
            FNUIUtil.setBackgroundRound(headerContainer, bgDrawableId, new float[]{cornerRadis, cornerRadis, cornerRadis, cornerRadis, cornerRadis, cornerRadis, cornerRadis, cornerRadis});

            // When nobody has a shift that day, the no-record text shows under the header.
            boolean isShiftExist = eoSchWeekMain.isShiftExistForDay(eoSchDayMain.dayIndex, null);
            if (isShiftExist) {
                noRecordView.setVisibility(View.GONE);
            } else {
                rowContainer.setVisibility(View.GONE);
                noRecordView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void createRow(View view, Object rowOb) {
        // All three containers are set here, because a header also uses this layout.
        view.findViewById(com.ralrotix.zipclock.activities.R.id.rowContainer).setVisibility(View.VISIBLE);
        view.findViewById(com.ralrotix.zipclock.activities.R.id.headerContainer).setVisibility(View.GONE);
        view.findViewById(com.ralrotix.zipclock.activities.R.id.noRecordView).setVisibility(View.GONE);

        RowItem row = (RowItem) rowOb;
        createDateRow(view, row.eoDayMain, row.empMain);
    }

    private void createDateRow(View rowView, EODayMain eoDayMain, ZCEmpMain empMain) {
        addEmpRow(rowView, empMain, eoDayMain);
    }

    /**
     * Fills one employee card with that day's shifts and decides whether tapping the card opens
     * the shift details.
     */
    private void addEmpRow(View rowView, ZCEmpMain empMain, EODayMain selEODayMain) {

        FNUserImage employeeImage = rowView.findViewById(com.ralrotix.zipclock.activities.R.id.employeeImageView);
        FNTextView employeeName = rowView.findViewById(com.ralrotix.zipclock.activities.R.id.employeeName);
        FNCardView cardView = rowView.findViewById(com.calvolia.foundation.R.id.empRow);
        FNFontViewField exploreIcon = rowView.findViewById(com.android.foundation.R.id.explore);

        employeeName.setText(empMain.getTitle());
        employeeImage.setURL(empMain.objUrl, empMain.getTitle());

        View minorEmp = rowView.findViewById(com.ralrotix.zipclock.activities.R.id.minorEmpImage);
        // The second-shift container starts hidden and is shown only when a second shift is found.
        minorEmp.setVisibility(View.GONE);

        View secondShiftCont = rowView.findViewById(com.ralrotix.zipclock.activities.R.id.secondShiftContainer);
        secondShiftCont.setVisibility(View.GONE);

        // Only days strictly before today count as historical, so today is never historical.
        boolean isHistorical = selEODayMain.getFnBusiDate().before(currentDate());
        View prevDevider = null;

        // Only positions 0 and 1 are read, so a third shift is never drawn. The loop stops at the
        // first missing position, so if position 0 is missing nothing is filled.
        for (int li = 0; li < 2; li++) {
            EOEmpShift shift = empMain.shiftForDayAndPosition(selEODayMain.dayIndex, li);
            if (shift == null) {
                break;
            }

            // Show two shift layout if there are 2 shifts
            if (li == 1)
                secondShiftCont.setVisibility(View.VISIBLE);

            View shiftCont;
            if (li == 0)
                shiftCont = rowView.findViewById(com.ralrotix.zipclock.activities.R.id.firstShiftContainer);
            else
                shiftCont = secondShiftCont;

            // The first container hides its divider. If a second shift exists, the first
            // container's divider, held in prevDevider, is shown again, so a divider appears only
            // between two shifts.
            if (li == 0) {
                View devider = shiftCont.findViewById(com.ralrotix.zipclock.activities.R.id.devider);
                devider.setVisibility(View.GONE);
            } else {
                if (prevDevider != null)
                    prevDevider.setVisibility(View.VISIBLE);

            }

            addShiftRow(shiftCont, shift, isHistorical);
            prevDevider = shiftCont.findViewById(com.ralrotix.zipclock.activities.R.id.devider);
        }

        // The card is clickable for any day after today, or for today if the employee is active,
        // and never for past days. For example, an inactive employee today gets no click, and the
        // explore icon is INVISIBLE so it still keeps its space.
        if (!isHistorical && (!selEODayMain.getFnBusiDate().equals(currentDate()) || empMain.isActive())) {
            cardView.setClickable(true);
            exploreIcon.setVisibility(View.VISIBLE);
            // The cast makes the lambda implement FNOnClickListener.
            cardView.setOnClickListener((FNOnClickListener) view -> openShiftDetail(empMain, selEODayMain.dayIndex));
        } else {
            exploreIcon.setVisibility(View.INVISIBLE);
            cardView.setClickable(false);
        }

    }

    /**
     * Fills one shift container: the colour bar, the timing, the overnight icon, the position or
     * site, the styling for posted status, and the background for past days.
     */
    private void addShiftRow(View shiftCont, EOEmpShift shift, boolean isHistorical) {
        View shiftRowCont = shiftCont.findViewById(com.ralrotix.zipclock.activities.R.id.shiftRowContainer);
        FNTextView timeTxt = shiftCont.findViewById(com.ralrotix.zipclock.activities.R.id.openShiftTiming);
        FNTextView postionTxt = shiftCont.findViewById(com.ralrotix.zipclock.activities.R.id.openShiftPosition);
        FNFontViewField jobCodeIcon = shiftCont.findViewById(com.ralrotix.zipclock.activities.R.id.jobCodeIcon);
        FNFontViewField nightShiftIcon = shiftCont.findViewById(com.calvolia.foundation.R.id.overnightShiftIcon);
        FNTextView durationTxt = shiftCont.findViewById(com.ralrotix.zipclock.activities.R.id.shiftDurationView);
        View durationRow = shiftCont.findViewById(com.ralrotix.zipclock.activities.R.id.durationRow);
        View breakRow = shiftCont.findViewById(com.ralrotix.zipclock.activities.R.id.breakRow);
        // The duration and break rows are always hidden here, although their text styling is still
        // set below.
        durationRow.setVisibility(View.GONE);
        breakRow.setVisibility(View.GONE);
        FNTextView breakTxt = shiftCont.findViewById(com.ralrotix.zipclock.activities.R.id.breakDurationView);
        FNImageView sharedShiftEmpImage = shiftCont.findViewById(com.ralrotix.zipclock.activities.R.id.sharedShiftImage);
        FNUIUtil.setBackground(FNUIUtil.getRectShape(shift.getPositionColor(), getDimensionInt(com.ralrotix.zipclock.activities.R.dimen._5dp)), shiftCont.findViewById(com.ralrotix.zipclock.activities.R.id.rowColor));
        timeTxt.setText(shift.shiftTiming());
        nightShiftIcon.setVisibility(shift.isOvernight() ?View.VISIBLE : View.GONE);
        // For non-crew users a shared shift shows its site name with the store icon in light
        // black. Otherwise it shows the position title, with the job icon in the position colour.
        if(shift.isSharedShift && !isCrew) {
            sharedShiftEmpImage.setVisibility(View.VISIBLE);
            postionTxt.setText(shift.siteName);
            jobCodeIcon.setTextColor(FNConstants.lightBlackColor);
            jobCodeIcon.setText(R.string.icon_store);
        } else {
            sharedShiftEmpImage.setVisibility(View.GONE);
            postionTxt.setText(shift.getPositionTitle());
            jobCodeIcon.setTextColor(shift.getPositionColor());
            jobCodeIcon.setText(R.string.icon_job);
        }


        // Only non-crew users get this styling. Unposted shifts are red italic. Posted shifts are
        // light black, with normal time text and bold italic position, duration and break. Crew
        // users keep the layout's own styling.
        if (!isCrew) {
            if (!shift.isPosted) {
                timeTxt.setTextColor(FNUIUtil.getColor(com.ralrotix.zipclock.activities.R.color.red_color));
                postionTxt.setTextColor(FNUIUtil.getColor(com.ralrotix.zipclock.activities.R.color.red_color));
                durationTxt.setTextColor(FNUIUtil.getColor(com.ralrotix.zipclock.activities.R.color.red_color));
                timeTxt.setTypeface(null, Typeface.ITALIC);
                breakTxt.setTextColor(FNUIUtil.getColor(com.ralrotix.zipclock.activities.R.color.red_color));
                breakTxt.setTypeface(null, Typeface.ITALIC);
                postionTxt.setTypeface(null, Typeface.ITALIC);
                durationTxt.setTypeface(null, Typeface.ITALIC);

            } else {
                timeTxt.setTypeface(null, Typeface.NORMAL);
                postionTxt.setTypeface(null, Typeface.BOLD_ITALIC);
                durationTxt.setTypeface(null, Typeface.BOLD_ITALIC);
                durationTxt.setTextColor(FNConstants.lightBlackColor);
                breakTxt.setTypeface(null, Typeface.BOLD_ITALIC);
                breakTxt.setTextColor(FNConstants.lightBlackColor);
                timeTxt.setTextColor(FNConstants.lightBlackColor);
                postionTxt.setTextColor(FNConstants.lightBlackColor);
            }
        }

        // Past days get a lighter grey background and other days are transparent.
        shiftRowCont.setBackgroundColor(FNUIUtil.getColor(getLifecycleActivity(), isHistorical ? com.ralrotix.zipclock.activities.R.color.lighterGrey : android.R.color.transparent));
    }

    @Override
    protected void dataToView() {
    }

    @Override
    protected void setAccessibility() {
    }

    @Override
    protected void setClickListeners() {
    }

    @Override
    public void execute(View view) {
    }

    @Override
    public FNEnum getDateTypeIID() {
        // Tells the date range component to work in weeks.
        return FNEnum.WEEKLY;
    }

    @Override
    public boolean onBackPressed() {
        // When the clicked menu is the primary one, the app goes to the background and the press
        // is reported as not handled. Otherwise the base class decides.
        if (application().isClickedMenuIsPrimary()) {
            moveTaskToBack();
            return false;
        } else {
            return super.onBackPressed();
        }
    }

    /**
     * Packs the title, day index, employee and week under the keys that ShiftDetailFragment reads,
     * then swaps that fragment in.
     */
    private void openShiftDetail(ZCEmpMain empMain, int dayIndex) {
        Bundle b = new Bundle();
        b.putString("headerTxt", FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.shiftDeetails));
        b.putInt("dayIndex", dayIndex);
        b.putParcelable("eoEmpMain", empMain);
        b.putParcelable("eoSchWeekMain", eoSchWeekMain);
        getHostActivity().updateFragment(new ShiftDetailFragment(), b);
    }

    /**
     * One layout serves day headers, spacers and employee rows.
     */
    private int layoutResId() {
        return   com.ralrotix.zipclock.activities.R.layout.schedule_row;
    }

    @Override
    protected int fragmentLayout() {
        return com.ralrotix.zipclock.activities.R.layout.fnlistview_layout;
    }

    /**
     * List item that pairs a day with one employee; createRow unpacks both.
     */
    static class RowItem {
        EODayMain eoDayMain;
        ZCEmpMain empMain;
    }
}
