/*
 * Loads a weekly violation report for the selected week and shows it as a table: one row of counts
 * per employee and a totals row at the end. getRequest sends the selected date.
 * onServerCommunicationComplete stores the result, adds up the column totals, builds the table in
 * dataToView, then switches between the table and the no-data view. The table adapter calls
 * createTblHdrCell and createTblRowCell back to style each cell. When isZipScheduleBought is set,
 * SOS and EOS columns are inserted in the header, every row and the footer alike, so the columns
 * stay aligned.
 */
package com.ralrotix.zipclock.fragment;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.zipclock.bean.BNEViolationPunchReport;
import com.ralrotix.zipclock.entity.EOEmpViolationDetail;
import com.android.foundation.FNDate;
import com.android.foundation.R;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.table.FNTable;
import com.android.foundation.ui.component.table.adapters.FNTableAdapter;
import com.android.foundation.ui.component.table.models.FNTableData;
import com.android.foundation.ui.component.table.models.FNTableRow;
import com.android.foundation.ui.component.table.models.FNTableRowGroup;
import com.android.foundation.ui.model.FNUIEntity;
import com.android.foundation.util.FNEnum;
import com.android.foundation.util.FNFontUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.calvolia.foundation.ui.base.HWFragment;

import java.util.ArrayList;

public class ViolationReportFragment extends HWFragment implements FNTableAdapter.FNTableCellCreator {
    private FNTable violationReportTable;
    private View noDataAvl;
    /**
     * Reused on each build and cleared first, so a new response replaces the old rows instead of
     * adding to them.
     */
    private final ArrayList<FNTableRowGroup> reportGroupArrayList = new ArrayList();
    private BNEViolationPunchReport bneViolationPunchReport;

    @Override
    protected int fragmentLayout() {
        return com.ralrotix.zipclock.activities.R.layout.violationreportfragment;
    }

    @Override
    protected void loadView() {
        enableSwaping(false);
        // The date range control sits in dateCompContainer under the calendar label.
        addDateRangeComp((LinearLayout) findViewById(R.id.dateCompContainer), FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.calendar));
        violationReportTable = findViewById(com.ralrotix.zipclock.activities.R.id.violation_report_table);
        noDataAvl = findViewById(com.ralrotix.zipclock.activities.R.id.noDataAvl);
    }

    @Override
    protected void setAccessibility() {
        // Does nothing until a report has arrived. After that, the no-data view and the table are
        // shown one at a time, depending on whether empDetailList is empty.
        if (isEmpty(bneViolationPunchReport)) return;
        boolean isListEmpty = isEmpty(bneViolationPunchReport.empDetailList);
        noDataAvl.setVisibility(isListEmpty ? View.VISIBLE : View.GONE);
        violationReportTable.setVisibility(isListEmpty ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void dataToView() {
        // Nothing is built before the first response.
        if (isEmpty(bneViolationPunchReport)) return;
        FNTableData.LayoutParams layoutParams = new FNTableData.LayoutParams(40, 0, 40);
        layoutParams.setColumnWidths(150, 90);
        // The header row, the single row group and the layout parameters together make up the
        // table model handed to the adapter.
        FNTableData data = new FNTableData(tableHeader(), reportGroup(), layoutParams);
        FNTableAdapter tableAdapter = new FNTableAdapter(getHostActivity(), data, com.ralrotix.zipclock.activities.R.layout.violation_table_row_layout, this);
        violationReportTable.setAdapter(tableAdapter);
    }

    @Override
    public void execute(View view) {

    }

    @Override
    protected void setClickListeners() {
    }

    private FNTableRow tableHeader() {
        FNTableRow headerRow = new FNTableRow();
        headerRow.fixColCell = uiEntityFor(FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.employee_name));
        headerRow.cells.add(uiEntityFor(FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.break_header)));
        headerRow.cells.add(uiEntityFor(FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.ot_header)));
        headerRow.cells.add(uiEntityFor(FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.minor)));
        headerRow.cells.add(uiEntityFor(FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.aca_header)));
        headerRow.cells.add(uiEntityFor(FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.time_gap)));
        if (bneViolationPunchReport.isZipScheduleBought) {
            // The order of the inserts matters. Five base cells plus SOS at index 0 make six, so
            // EOS at index 6 is appended last. The result is SOS, break, OT, minor, ACA, time gap,
            // EOS.
            headerRow.cells.add(0, uiEntityFor(FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.SOS)));
            headerRow.cells.add(6, uiEntityFor(FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.eos)));
        }
        return headerRow;
    }

    private ArrayList<FNTableRowGroup> reportGroup() {
        reportGroupArrayList.clear();
        // All employees go into one group, and the footer is the last row of that same group.
        FNTableRowGroup group = new FNTableRowGroup();
        for (EOEmpViolationDetail empViolationDetail : bneViolationPunchReport.empDetailList) {
            group.tableRows.add(buildViolationRow(empViolationDetail));
        }
        group.tableRows.add(footerRow());
        reportGroupArrayList.add(group);
        return reportGroupArrayList;
    }

    private FNTableRow footerRow(){
        FNTableRow footerRow = new FNTableRow();
        FNUIEntity labelTitle = uiEntityFor(FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.total_count));
        // The checked flag marks the footer. createTblRowCell tests fixColCell.isChecked() to give
        // the whole footer row the header style.
        labelTitle.setChecked(true);
        footerRow.fixColCell = labelTitle;
        // The cells are added in the same order as the header columns. The SOS and EOS inserts
        // below use the same indexes.
        footerRow.cells.add(uiEntityFor(String.valueOf(bneViolationPunchReport.totalBreakViolation)));
        footerRow.cells.add(uiEntityFor(String.valueOf(bneViolationPunchReport.totalViolation)));
        footerRow.cells.add(uiEntityFor(String.valueOf(bneViolationPunchReport.totalOfMinorViolation)));
        footerRow.cells.add(uiEntityFor(String.valueOf(bneViolationPunchReport.totalOfACAViolation)));
        footerRow.cells.add(uiEntityFor(String.valueOf(bneViolationPunchReport.totalOfTimeGapViolation)));
        if (bneViolationPunchReport.isZipScheduleBought) {
            footerRow.cells.add(0, uiEntityFor(String.valueOf(bneViolationPunchReport.totalSos)));
            footerRow.cells.add(6, uiEntityFor(String.valueOf(bneViolationPunchReport.totalEos)));
        }
        return footerRow;
    }

    private FNTableRow buildViolationRow(EOEmpViolationDetail empViolationDetail) {
        FNTableRow row = new FNTableRow();
        row.fixColCell = uiEntityFor(empViolationDetail.eoEmpMain_title);
        // The break column uses noOfTotalBrkViolations(), the same value totoalCount adds to
        // totalBreakViolation.
        row.cells.add(uiEntityFor(String.valueOf(empViolationDetail.noOfTotalBrkViolations())));
        row.cells.add(uiEntityFor(String.valueOf(empViolationDetail.noOfOTViolation)));
        row.cells.add(uiEntityFor(String.valueOf(empViolationDetail.noOfMinorViolation)));
        row.cells.add(uiEntityFor(String.valueOf(empViolationDetail.noOfACAViolation)));
        row.cells.add(uiEntityFor(String.valueOf(empViolationDetail.noOfTimeGapViolation)));
        if (bneViolationPunchReport.isZipScheduleBought) {
            row.cells.add(0, uiEntityFor(String.valueOf(empViolationDetail.noOfSOSViolation)));
            row.cells.add(6, uiEntityFor(String.valueOf(empViolationDetail.noOfEOSViolation)));
        }
        return row;
    }

    @Override
    public FNHttpRequest getRequest() {
        String action = "RIBClockBean_advViolationRpt";
        FNHttpRequest request = FNHttpUtil.initPostRequest(action,
                new FNView("PAGE_LOAD", "PAGE_LOAD"),
                application().actionURLs(action));
        // Only the selected date is sent. The response is parsed into a BNEViolationPunchReport.
        request.addToObjectHash("startDate", getSelectedDate().toServerFormat());
        request.setResultEntityType(BNEViolationPunchReport.class);
        return request;
    }

    @Override
    public FNEnum getDateTypeIID() {
        // Makes the date control step one week at a time.
        return FNEnum.WEEKLY;
    }

    @Override
    public boolean isSelectedDateNavAllowed(FNDate selectedDate, boolean showMessage) {
        // Blocks any date after today and shows a toast only when asked to. Every other date is
        // left to the base class.
        if (selectedDate != null && selectedDate.after(currentDate())) {
            if (showMessage) showNoFutureNavToast();
            return false;
        }
        return super.isSelectedDateNavAllowed(selectedDate, showMessage);
    }

    @Override
    public void onServerCommunicationComplete(FNHttpResponse response) {
        bneViolationPunchReport = response.resultObject();
        // Totals must be added before dataToView, because footerRow reads them.
        totoalCount(bneViolationPunchReport.empDetailList);
        dataToView();
        setAccessibility();
    }

    /**
     * Adds with += onto whatever totals the parsed report already holds, so it must run once per
     * response. For example, two employees with 2 and 3 OT violations add 5 to totalViolation.
     */
    public void totoalCount(ArrayList<EOEmpViolationDetail> empDetailList) {
        for (EOEmpViolationDetail empViolationDetail : empDetailList) {
            // Whatever its name suggests, totalViolation sums only OT violations, and the footer
            // shows it in the OT column.
            bneViolationPunchReport.totalViolation += empViolationDetail.noOfOTViolation;
            bneViolationPunchReport.totalOfMinorViolation += empViolationDetail.noOfMinorViolation;
            bneViolationPunchReport.totalOfACAViolation += empViolationDetail.noOfACAViolation;
            bneViolationPunchReport.totalOfTimeGapViolation += empViolationDetail.noOfTimeGapViolation;
            bneViolationPunchReport.totalBreakViolation += empViolationDetail.noOfTotalBrkViolations();
            bneViolationPunchReport.totalSos += empViolationDetail.noOfSOSViolation;
            bneViolationPunchReport.totalEos += empViolationDetail.noOfEOSViolation;
        }
    }

    @Override
    public View createTblHdrCell(FNUIEntity cellEntity, View baseView, boolean isFixedColCell, int cellPosition) {
        // The header part of the shared cell layout is shown here; row cells hide it again.
        baseView.findViewById(com.ralrotix.zipclock.activities.R.id.headerLayoutView).setVisibility(View.VISIBLE);
        FNTextView txtTitle = baseView.findViewById(com.ralrotix.zipclock.activities.R.id.tableColumns);
        txtTitle.setText(cellEntity.getTitle());
        txtTitle.setTextColor(FNUIUtil.getColor(com.ralrotix.zipclock.activities.R.color.text_color));
        txtTitle.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimension(com.calvolia.foundation.R.dimen._14dp));
        txtTitle.setGravity(Gravity.CENTER);
        txtTitle.setBackgroundColor(FNUIUtil.getColor(R.color.header_gray));
        return baseView;
    }

    @Override
    public View createTblRowCell(FNTableRow tableRow, View baseView, boolean isFixedColCell, int rowPosition, int cellPosition) {
        baseView.findViewById(com.ralrotix.zipclock.activities.R.id.bodyLayoutView).setVisibility(View.VISIBLE);
        baseView.findViewById(com.ralrotix.zipclock.activities.R.id.headerLayoutView).setVisibility(View.GONE);
        FNTextView txtTitle = baseView.findViewById(com.ralrotix.zipclock.activities.R.id.bodyRowTitle);
        // The fixed column reads fixColCell. Other cells are found by cellPosition in cells, which
        // relies on each row having as many cells as the header.
        FNUIEntity cellEntity = isFixedColCell ? tableRow.fixColCell : tableRow.cells.get(cellPosition);
        txtTitle.setText(cellEntity.getTitle());
        txtTitle.setTextColor(FNUIUtil.getColor(com.ralrotix.zipclock.activities.R.color.blackMedium));
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimension(com.ralrotix.zipclock.activities.R.dimen._12dp));
        // Rows are striped: an even rowPosition gets gray6 and an odd one white.
        txtTitle.setBackgroundColor(FNUIUtil.getColor(rowPosition % 2 == 0 ? R.color.gray6 : android.R.color.white));
        txtTitle.setGravity(Gravity.CENTER);
        // Overrides the stripe for the footer, giving it the header's background, colour, font and
        // size.
        if (tableRow.fixColCell.isChecked()) {
            txtTitle.setBackgroundColor(FNUIUtil.getColor(R.color.header_gray));
            txtTitle.setTextColor(FNUIUtil.getColor(com.ralrotix.zipclock.activities.R.color.text_color));
            txtTitle.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimension(com.calvolia.foundation.R.dimen._14dp));
        }
        return baseView;
    }

    @Override
    public View createTblGrpCell(FNTableRowGroup tableRowGroup, View baseView, boolean isFixedColCell, int rowPosition, int cellPosition) {
        // Group cells are returned as they are, with no styling.
        return baseView;
    }

    private FNUIEntity uiEntityFor(String cellTitle) {
        FNUIEntity cellEntity = new FNUIEntity();
        cellEntity.setTitle(cellTitle);
        return cellEntity;
    }
}
