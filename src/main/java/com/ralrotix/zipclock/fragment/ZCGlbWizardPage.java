/*
 * A wizard page that loads pay period metadata and submits the user's chosen pay period type, plus
 * a week start date for bi-weekly periods. loadView starts the metadata fetch when the page is
 * visible and binds both dropdowns. onServerCommunicationComplete fills the type dropdown and
 * calls dataToView, which shows the date dropdown with the current and previous week starts only
 * when BI_WEEKLY is picked. isErrorOnPage blocks progress while that date dropdown is visible but
 * has no selection, and requestQuery builds the submission from whatever is selected.
 */
package com.ralrotix.zipclock.fragment;

import android.view.View;

import com.ralrotix.zipclock.activities.R;
import com.ralrotix.zipclock.bean.BNEPayPeriodData;
import com.ralrotix.zipclock.bean.BNEPayPeriodWeeks;
import com.android.foundation.FNDate;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.ui.component.FNDropDownG;
import com.android.foundation.ui.model.FNUIEntity;
import com.android.foundation.util.FNDateUtil;
import com.calvolia.foundation.ui.fragment.HWWizardPage;

import java.util.ArrayList;

public class ZCGlbWizardPage extends HWWizardPage {
    private FNDropDownG weekDropDown;
    private BNEPayPeriodData payPeriodData;
    private FNDropDownG weekDayDateDropDown;

    @Override
    public boolean isErrorOnPage() {
        // The date is required only when the dropdown is visible, which means a bi-weekly type was
        // picked.
        if (weekDayDateDropDown.getVisibility() == View.VISIBLE &&
                weekDayDateDropDown.getSelectedItem() == null) {
            showErrorIndicator(R.string.error_week_date);
            return true;
        }

        return false;
    }

    @Override
    public FNHttpRequest requestQuery(View view) {
        FNHttpRequest boardHttpRequest = FNHttpUtil.initPostRequest("RIBZipClkWizBean_addPayPeriodAndUpdateLbrWK",
                new FNView(view),
                application().actionURLs("RIBZipClkWizBean_addPayPeriodAndUpdateLbrWK"));

        if (weekDayDateDropDown.getVisibility() == View.VISIBLE) {
            // The entry's tag is the FNDate set in getDayDateList, sent to the server in its own
            // format.
            boardHttpRequest.addToObjectHash("busiDate", ((FNDate) biWeeklySelectedDate().tag).toServerFormat());
        }

        BNEPayPeriodWeeks payPeriodType = selectedPayPeriodType();

        // If no pay period type is selected, all three type fields are left out of the request.
        if (payPeriodType != null) {
            boardHttpRequest.addToObjectHash("offsetToUnfinalize", payPeriodType.offsetToUnfinalize);
            boardHttpRequest.addToObjectHash("id", payPeriodType.id);
            boardHttpRequest.addToObjectHash("name", payPeriodType.name);
        }

        return boardHttpRequest;
    }

    private FNUIEntity biWeeklySelectedDate() {
         return weekDayDateDropDown.getSelectedItem();
    }

    private BNEPayPeriodWeeks selectedPayPeriodType() {
        // The tag holds the BNEPayPeriodWeeks set in fnuiEntityWeekTypeList. The result is null
        // when nothing is selected.
        return weekDropDown.getSelectedItem() != null ? (BNEPayPeriodWeeks) weekDropDown.getSelectedItem().tag : null;
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.zc_gbl_wizard;
    }

    @Override
    protected void loadView() {
        // The metadata is fetched only while the page is visible to the user.
        if (getUserVisibleHint()) {
            makeServerCommunication(true);
        }

        weekDropDown = findViewById(R.id.selectWeekDropDown);
        weekDayDateDropDown = findViewById(R.id.selectWeekDayDateDropDown);
    }

    @Override
    public FNHttpRequest getRequest() {
        FNHttpRequest httpRequest = FNHttpUtil.initPostRequest("RIBZipClkWizBean_onBoardingWizMetaData", new FNView(getClassName(), "getRequest"), application().actionURLs("RIBZipClkWizBean_onBoardingWizMetaData"));
        // The response is parsed into BNEPayPeriodData, which onServerCommunicationComplete reads
        // through resultObject.
        httpRequest.setResultEntityType(BNEPayPeriodData.class);
        return httpRequest;
    }


    private ArrayList<FNUIEntity> fnuiEntityWeekTypeList() {
        ArrayList<FNUIEntity> list = new ArrayList<>();

        for (BNEPayPeriodWeeks w : payPeriodData.eoPayPeriodTypeArray) {
            FNUIEntity entity = new FNUIEntity();
            // detail1 holds the displayed name, and detail2 holds the id that dataToView compares
            // with BI_WEEKLY.
            entity.setDetail1(w.name);
            entity.setDetail2(w.id);

            entity.tag = w;

            list.add(entity);
        }

        return list;
    }

    @Override
    public boolean showBack() {
        return false;
    }

    @Override
    public boolean showSkip() {
        return false;
    }

    @Override
    public void onServerCommunicationComplete(FNHttpResponse httpResponse) {
        payPeriodData = httpResponse.resultObject();

        // With an empty response, the type dropdown stays unfilled and no selection listener is
        // installed.
        if (isEmpty(payPeriodData)) return;

        weekDropDown.setItems(fnuiEntityWeekTypeList());

        dataToView();
        setAccessibility();
    }

    @Override
    public void onAjaxComplete(FNHttpResponse fnHttpResponse, View view) {}

    @Override
    protected void setClickListeners() {
        weekDropDown.setOnClickListener(this);
        weekDayDateDropDown.setOnClickListener(this);
    }

    @Override
    protected void setAccessibility() {

    }

    @Override
    protected void dataToView() {
        if (isEmpty(payPeriodData)) return;

        // Overrides the server value with the logged-in user's week start offset. That offset
        // indexes daynames and aligns the dates in getDayDateList.
        payPeriodData.startOfWeek = hwApplication().getLoggedInUser().weekStartOffset;

        weekDropDown.setSpinnerListener(item -> {
            if (item.getDetail2().equalsIgnoreCase("BI_WEEKLY")) {
                weekDayDateDropDown.setVisibility(View.VISIBLE);
                // The date list is rebuilt from today's date each time bi-weekly is chosen.
                weekDayDateDropDown.setItems(getDayDateList());
            } else {
                weekDayDateDropDown.setVisibility(View.GONE);
            }
        });
    }

    private ArrayList<FNUIEntity> getDayDateList() {
        String[] days = getResources().getStringArray(R.array.daynames);
        int startOfWeek = payPeriodData.startOfWeek;
        FNDate currentSystemDate = FNDateUtil.currentDate();
        currentSystemDate = currentSystemDate.startOfWeek(startOfWeek);
        // Both dates are aligned to the same week start, and the previous one is then moved back
        // one week, so the two entries are exactly seven days apart.
        FNDate lastSystemDate = currentSystemDate.startOfWeek(startOfWeek);
        lastSystemDate = lastSystemDate.offSetWeek(-1);
        ArrayList<FNUIEntity> list = new ArrayList<>();

        //Current week
        FNUIEntity fnuiCurrentEntity = new FNUIEntity();
        // The label is the weekday name for startOfWeek, a dash, then the date. For example, with
        // startOfWeek 1 it reads days[1] followed by "-" and the date, and both entries share that
        // weekday name.
        fnuiCurrentEntity.setDetail1(days[startOfWeek] + "-" + currentSystemDate.toCustFormat());
        fnuiCurrentEntity.tag = currentSystemDate;

        //Previous week
        FNUIEntity fnuiLastEntity = new FNUIEntity();
        fnuiLastEntity.setDetail1(days[startOfWeek] + "-" + lastSystemDate.toCustFormat());
        fnuiLastEntity.tag = lastSystemDate;

        // The current week is listed first and the previous week second.
        list.add(fnuiCurrentEntity);
        list.add(fnuiLastEntity);

        return list;
    }

    @Override
    public void execute(View view) {}
}
