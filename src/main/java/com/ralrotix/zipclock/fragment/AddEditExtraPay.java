/*
 * Runs the screen that adds an extra-pay entry for an employee, or edits or deletes an existing
 * one. The arguments supply the mode, the employee and reason lists, the existing record, the
 * header key and a date range, and dataToView fills the form from either the record or the current
 * selections. Employee and reason are chosen in a picker fragment: onActivityResult stores the
 * choice and sets a flag, and onResume reads that flag to refresh the form and then clears it. For
 * extra-hours reasons the price is computed from the chosen minutes and the pay rate, and for
 * other reasons it can be typed. Submit posts an add or update request and delete posts a delete
 * request; once the result dialog closes without error, control passes to reloadBackScreen.
 */
package com.ralrotix.zipclock.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.zipclock.bean.BNEExtraPay;
import com.ralrotix.zipclock.component.ZCHrsMinPicker;
import com.ralrotix.zipclock.entity.EOCustExtraJobCode;
import com.ralrotix.zipclock.entity.EOEmpExtraPay;
import com.android.foundation.FNDate;
import com.android.foundation.FNTimestamp;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNCurrencyField;
import com.android.foundation.ui.component.FNDropDown;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNOptionChooser;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.fragment.FNPickerFragment;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.ui.model.FNUIEntity;
import com.android.foundation.util.FNDateUtil;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNTimeUtil;
import com.android.foundation.util.FNUIUtil;
import com.calvolia.foundation.HWEntityObject;
import com.calvolia.foundation.R;
import com.calvolia.foundation.entity.EOEmpMain;
import com.calvolia.foundation.ui.base.HWFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * The submitted employee, reason and date come from selectedEmp, selectedReason and selectedDate.
 * Amount, minutes and pay rate are read back from the views at submit time.
 */
public class AddEditExtraPay extends HWFragment {

  private FNDropDown selectEmpDropDown, reasonDropDown, timeDropDown;
  private FNCurrencyField payRate, priceField;
  private FNEditText commentView;
  private FNTextView dateView;
  private FNButton addBtn, deleteBtn;
  private LinearLayout dateContainer, payRateLayout, hoursPayRateLayout, footerLayout;
  /**
   * isAdd picks between add and edit, and isPayRollFinalized makes the form read-only. The two
   * isComingFrom flags are set in onActivityResult and read and cleared in onResume.
   */
  private boolean isAdd, isComingFromReasonPage, isComingFromEmpPage, isPayRollFinalized;
  private EOEmpExtraPay eoEmpExtraPay;
  private BNEExtraPay bneExtraPay;
  private EOCustExtraJobCode selectedReason;
  private EOEmpMain selectedEmp;
  /**
   * Sent as headerID only in add mode; an update or delete sends the record's own primary key
   * instead.
   */
  private long headerID;
  /**
   * startDate and endDate bound the dates offered in the chooser. selectedDate becomes the
   * submitted busiDate.
   */
  private FNDate startDate, endDate, selectedDate;
  private FNFontViewField prevDateIcon, nextDateIcon;

  @Override
  protected void getArgs() {
    // These keys must match the ones the opening screen puts in the bundle. bneExtraData supplies
    // the employee and reason lists that both pickers and the edit-mode lookups iterate.
    isAdd = getArgsBoolean("isAdd", false);
    bneExtraPay = getParcelable("bneExtraData");
    eoEmpExtraPay = getParcelable("eoEmpExtraPay");
    headerID = getArgsLong("primaryKey");
    startDate = getParcelable("startDate");
    endDate = getParcelable("endDate");
    isPayRollFinalized = getArgsBoolean("isPayRollFinalized");
  }

  @Override
  protected int fragmentLayout() {
    return com.ralrotix.zipclock.activities.R.layout.add_extra_pay;
  }

  @Override
  protected void loadView() {
    selectEmpDropDown = findViewById(com.ralrotix.zipclock.activities.R.id.selectEmpDropDown);
    reasonDropDown = findViewById(com.ralrotix.zipclock.activities.R.id.reasonDropDown);
    timeDropDown = findViewById(com.ralrotix.zipclock.activities.R.id.timeDropDown);
    payRate = findViewById(com.ralrotix.zipclock.activities.R.id.payRate);
    payRate.setCurrencyFieldId(com.ralrotix.zipclock.activities.R.id.payRateTxt);
    priceField = findViewById(com.ralrotix.zipclock.activities.R.id.price);
    priceField.setCurrencyFieldId(com.ralrotix.zipclock.activities.R.id.priceTxt);
    payRateLayout = findViewById(com.ralrotix.zipclock.activities.R.id.payRateLayout);
    hoursPayRateLayout = findViewById(com.ralrotix.zipclock.activities.R.id.hoursPayRateLayout);
    commentView = findViewById(com.ralrotix.zipclock.activities.R.id.commentView);
    dateContainer = findViewById(R.id.calendarLayout);
    dateView = findViewById(R.id.dateView);
    addBtn = findViewById(com.ralrotix.zipclock.activities.R.id.submitButton);
    deleteBtn = findViewById(com.ralrotix.zipclock.activities.R.id.cancelButton);
    prevDateIcon = findViewById(R.id.prevDateIcon);
    nextDateIcon = findViewById(R.id.nextDateIcon);
    footerLayout = findViewById(com.ralrotix.zipclock.activities.R.id.footerLayout);
    int radius = getDimensionInt(com.ralrotix.zipclock.activities.R.dimen._5dp);
    FNUIUtil.setBackgroundRect(findViewById(com.ralrotix.zipclock.activities.R.id.reasonLbl), com.android.foundation.R.color.header_gray, radius);
    FNUIUtil.setBackgroundRect(findViewById(com.ralrotix.zipclock.activities.R.id.extraPayLbl), com.android.foundation.R.color.header_gray, radius);
    FNUIUtil.setBackgroundRect(findViewById(com.ralrotix.zipclock.activities.R.id.commentLbl), com.android.foundation.R.color.header_gray, radius);
  }

  @Override
  protected void setClickListeners() {
    selectEmpDropDown.setOnClickListener(this);
    reasonDropDown.setOnClickListener(this);
    timeDropDown.setOnClickListener(this);
    // With payroll finalized the date row gets no listener, so the date can't be changed.
    dateContainer.setOnClickListener(isPayRollFinalized ? null : datePickerListener);
    addBtn.setOnClickListener(this);
    deleteBtn.setOnClickListener(this);
    payRate.setTextChangeListener(payRateWatcher);
  }

  @Override
  protected void setAccessibility() {
    // The employee can be picked only when adding; in edit mode it is fixed to the record's
    // employee.
    selectEmpDropDown.setEnabled(isAdd);
    reasonDropDown.setEnabled(!isPayRollFinalized);
    timeDropDown.setEnabled(!isPayRollFinalized);
    // The pay-rate section stays hidden until a reason exists, and the hours section appears only
    // for reasons with isExtraHrs.
    payRateLayout.setVisibility(isEmpty(selectedReason) ? View.GONE : View.VISIBLE);
    hoursPayRateLayout.setVisibility(!isEmpty(selectedReason) && selectedReason.isExtraHrs ? View.VISIBLE : View.GONE);
    commentView.setEnabled(!isPayRollFinalized);
    // The previous and next arrows are never shown, so the date can only be changed through the
    // chooser.
    prevDateIcon.setVisibility(View.INVISIBLE);
    nextDateIcon.setVisibility(View.INVISIBLE);
  }


  private void populateHeader() {
    // Edit mode takes the date from the record. Add mode keeps any date already chosen and falls
    // back to startDate, so calling this again doesn't undo the user's pick.
    if (!isAdd) {
      selectedDate = eoEmpExtraPay.getFnBusiDate();
      dateView.setText(eoEmpExtraPay.getFnBusiDate().toDateSelection());
    } else {
      if (isEmpty(selectedDate)) {
        selectedDate = startDate;
      }
      dateView.setText(selectedDate.toDateSelection());
    }
  }

  private void addFooter() {
    addBtn.setText(isAdd ? com.android.foundation.R.string.add : com.ralrotix.zipclock.activities.R.string.update);
    deleteBtn.setText(com.ralrotix.zipclock.activities.R.string.delete);
    deleteBtn.setVisibility(isAdd ? View.GONE : View.VISIBLE);
    // Hiding the footer on a finalized payroll removes both submit and delete.
    footerLayout.setVisibility(isPayRollFinalized ? View.GONE : View.VISIBLE);
  }

  @Override
  protected void dataToView() {
    populateHeader();
    addFooter();
    // Edit mode restores time, comment, rate and price from the record. Add mode applies whatever
    // employee and reason are already selected, and both calls return at once when none is set.
    if (!isAdd && !isEmpty(eoEmpExtraPay)) {
      // The drop-down holds the minutes as its object and the formatted duration as its label.
      // calculatePrice and submit read the minutes back from it.
      timeDropDown.setSelectedObject(eoEmpExtraPay.mnts, FNTimeUtil.getDurationString(eoEmpExtraPay.mnts, true));
      commentView.setText(eoEmpExtraPay.getComment());
      setPayRateAndPrice();
    } else {
      onEmpSelected();
      setSelectedReason();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // After a reason pick, setPayRateAndPrice runs first and setSelectedReason second, so time and
    // price end up reset for the new reason. Clearing both flags means a later resume without a
    // new pick changes nothing.
    if (isComingFromReasonPage && !isEmpty(bneExtraPay)) {
      setPayRateAndPrice();
      setSelectedReason();
    } else if (isComingFromEmpPage && !isEmpty(selectedEmp)) {
      onEmpSelected();
    }
    isComingFromEmpPage = false;
    isComingFromReasonPage = false;
  }

  private void setPayRateAndPrice() {
    // In add mode the pay rate is editable only when the employee allows it and payroll isn't
    // finalized. Its value is filled only when the employee allows it.
    if (isAdd) {
      if (!isEmpty(selectedEmp)) {
        //default enable setting
        boolean enable = selectedEmp.canUpdateExtraPay;
        payRate.setEnabled(enable && !isPayRollFinalized);
        if (enable) {
          payRate.setValue(selectedEmp.payRate);
        }
        selectEmpDropDown.setSelectedObject(selectedEmp, selectedEmp.title);

        payRateLayout.setVisibility(selectedEmp != null && selectedEmp.canUpdateExtraPay || isAdd ? View.VISIBLE : View.GONE);

      }
    } else if (!isEmpty(eoEmpExtraPay)) {
      payRate.setValue(eoEmpExtraPay.payRate);
      priceField.setValue(eoEmpExtraPay.amount * 100); // the record's amount is in units, the field holds cents

      // The employee and reason are resolved by primary key from the lists in bneExtraPay. When no
      // match is found, the drop-down is left unset.
      selectedEmp = findSelectedRecord(bneExtraPay.eoEmpMainArray, eoEmpExtraPay.eoEmpMain);
      if (selectedEmp != null) {
        selectEmpDropDown.setSelectedObject(selectedEmp, selectedEmp.title);
        payRate.setEnabled(selectedEmp.canUpdateExtraPay && !isPayRollFinalized);
      }
      // The record's reason is looked up only when none is selected, so a reason just picked in
      // the picker is kept.
      if (isEmpty(selectedReason)) {
        selectedReason = findSelectedRecord(bneExtraPay.eoCustExtrJobTitleArray, eoEmpExtraPay.eoCustExtrJobCode);
      }
      if (selectedReason != null) {
        reasonDropDown.setSelectedObject(selectedReason, selectedReason.jobCodeDesc);
        payRateLayout.setVisibility(View.VISIBLE);
        hoursPayRateLayout.setVisibility(selectedReason.isExtraHrs ? View.VISIBLE : View.GONE);
        // The price can be typed only for non-extra-hours reasons; for extra-hours reasons
        // calculatePrice fills it.
        priceField.setEnabled(!selectedReason.isExtraHrs && !isPayRollFinalized);
      }

    }
  }

  private void setSelectedReason() {
    if (isEmpty(selectedReason)) {
      return;
    }
    reasonDropDown.setSelectedObject(selectedReason, selectedReason.jobCodeDesc);
    if (selectedEmp != null) {
      payRate.setValue(selectedEmp.payRate);
    }
    payRateLayout.setVisibility(View.VISIBLE);
    // A new reason clears the time and sets the price to 0. The amount must then be derived again
    // or typed again before submit.
    timeDropDown.resetDropDown();
    priceField.setValue(0);
    reasonDropDown.setSelectedObject(selectedReason, selectedReason.jobCodeDesc);
    priceField.setEnabled(!selectedReason.isExtraHrs && !isPayRollFinalized);
    hoursPayRateLayout.setVisibility(selectedReason.isExtraHrs ? View.VISIBLE : View.GONE);

  }

  private void onEmpSelected() {
    if (isEmpty(selectedEmp)) {
      return;
    }
    selectEmpDropDown.setSelectedObject(selectedEmp, selectedEmp.title);
    // The pay rate is editable only once both an employee and a reason are set, and then only if
    // the employee allows it.
    payRate.setEnabled(selectedEmp != null && selectedReason != null ? selectedEmp.canUpdateExtraPay : false);
    timeDropDown.resetDropDown();
    priceField.setValue(0);

    payRate.setValue(selectedEmp.payRate);

  }

  @Override
  public void execute(View v) {
    // Dispatches by view id to the picker, the time dialog, submit or delete.
    if (v.getId() == com.ralrotix.zipclock.activities.R.id.selectEmpDropDown) {
      openSelectEmpDropDown();
    } else if (v.getId() == com.ralrotix.zipclock.activities.R.id.reasonDropDown) {
      openReasonDropDown();
    } else if (v.getId() == com.ralrotix.zipclock.activities.R.id.timeDropDown) {
      openTimeDropDown();
    } else if (v.getId() == com.ralrotix.zipclock.activities.R.id.submitButton) {
      addExtraPayData(v);
    } else if (v.getId() == com.ralrotix.zipclock.activities.R.id.cancelButton) {
      deleteExtraPay(v);
    }
  }

  @Override
  public boolean isConfirmationAction(View sender) {
    // Only the delete button is flagged as needing confirmation. Its message is sureToDelete, and
    // any other sender falls back to the base message.
    return sender.getId() == deleteBtn.getId();
  }

  @Override
  public String confirmationMessage(View sender) {
    return sender.getId() == deleteBtn.getId() ? FNStringUtil.getStringForID(R.string.sureToDelete) : super.confirmationMessage(sender);
  }

  private void deleteExtraPay(View v) {
    // The record's own key goes in the headerID parameter.
    String actionID = "EOEmpExtraPay_deleteObject";
    FNHttpRequest req = FNHttpUtil.initPostRequest(actionID, new FNView(v), application().actionURLs(actionID));
    req.addToQueryParamHash("headerID", eoEmpExtraPay.primaryKey);
    req.setResultEntityType(EOEmpExtraPay.class);
    startHttpWorker(new IHttpCallback() {
      @Override
      public void onHttpSuccess(IHTTPReq request, FNHttpResponse response) {

      }

      @Override
      public void onHttpMsgDlgDismiss(IHTTPReq request, FNHttpResponse response) {
        // Nothing happens in onHttpSuccess. Once the dialog is dismissed without error, the
        // deleted record is returned under extraPayToDeleteObj.
        if (!response.isError()) {
          Intent intent = new Intent();
          intent.putExtra("extraPayToDeleteObj", eoEmpExtraPay);
          reloadBackScreen(intent);
        }
      }
    }, req);
  }

  private final FNOnClickListener datePickerListener = new FNOnClickListener() {
    @Override
    public void execute(View v) {
      // The chooser preselects the position of selectedDate in a freshly built list. indexOf
      // matches with FNDate.equals and gives -1 when the date isn't in the range.
      showOptionChooser(getDateArray(), dateSelectionListener, FNStringUtil.getStringForID(R.string.selectDate),
        getDateArray().indexOf(selectedDate));
    }
  };

  private final FNOptionChooser.OnItemSelectionChangeListener dateSelectionListener = new FNOptionChooser.OnItemSelectionChangeListener() {

    @Override
    public void onItemChange(int position, Object item, Dialog dialog) {
      // The chooser items are the FNDate values from getDateArray, so the cast holds.
      selectedDate = (FNDate) item;
      dateView.setText(selectedDate.toDateSelection());
    }
  };

  private void addExtraPayData(View v) {
    if (!isValid()) {
      return;
    }

    // This runs after isValid passes. An extra-hours entry whose price is zero is rejected; with
    // minutes set, that happens when the pay rate is 0, since 90 minutes at rate 0 gives 0 cents.
    if (priceField.getValue().longValue() == 0L && selectedReason.isExtraHrs) {
      FNUIUtil.showDialog(getContext(), com.ralrotix.zipclock.activities.R.string.pay_rate_cant_be_blank);
      return;
    }

    // The add action targets headerID and the update action targets the record's key. Minutes and
    // pay rate are sent only for extra-hours reasons, while the amount is always sent.
    String actionID = isAdd ? "EOPayPeriod_addEmpExtraPay" : "EOEmpExtraPay_updateExtraPay";
    FNHttpRequest req = FNHttpUtil.initPostRequest(actionID, new FNView(v), application().actionURLs(actionID));
    req.addToQueryParamHash("headerID", isAdd ? headerID : eoEmpExtraPay.primaryKey);
    req.addToObjectHash("eoCustExtrJobCode", selectedReason.primaryKey);
    req.addToObjectHash("amount", priceField.getValue());
    if (selectedReason.isExtraHrs) {
      req.addToObjectHash("mnts", timeDropDown.getSelectedObject(Integer.class));
      req.addToObjectHash("payRate", payRate.getValue());
    }
    req.addToObjectHash("busiDate", selectedDate.toServerFormat());
    req.addToObjectHash("empMainPK", selectedEmp.primaryKey);
    req.addToObjectHash("comment", getTextFromView(commentView));
    req.setResultEntityType(EOEmpExtraPay.class);
    startHttpWorker(new IHttpCallback() {
      @Override
      public void onHttpSuccess(IHTTPReq request, FNHttpResponse response) {
        // The add response is not kept. The update response replaces eoEmpExtraPay so that it can
        // be handed back.
        if ("EOPayPeriod_addEmpExtraPay".equals(request.actionId())) {
          return;
        }
        eoEmpExtraPay = response.resultObject();
      }

      @Override
      public void onHttpMsgDlgDismiss(IHTTPReq request, FNHttpResponse response) {
        if (!response.isError()) {
          Intent intent = null;
          if ("EOEmpExtraPay_updateExtraPay".equals(request.actionId())) {
            if (isNonEmpty(eoEmpExtraPay)) {
              intent = new Intent();
              intent.putExtra("eoEmpExtraPay", eoEmpExtraPay);
            }
          }
          // After an add the intent stays null; after an update it carries the updated record
          // under eoEmpExtraPay.
          reloadBackScreen(intent);
        }
      }
    }, req);
  }


  /**
   * Checks run in order and only the first failure is shown: employee, then reason, then minutes
   * for extra-hours reasons. With neither an employee nor a reason set, only select_emp_error_msg
   * appears.
   */
  private boolean isValid() {
    int errorMessage = 0;
    if (isEmpty(selectedEmp)) {
      errorMessage = com.ralrotix.zipclock.activities.R.string.select_emp_error_msg;
    } else if (isEmpty(selectedReason)) {
      errorMessage = com.ralrotix.zipclock.activities.R.string.select_reason_error_msg;
    } else if (selectedReason.isExtraHrs && isEmpty(timeDropDown.getSelectedObject(Integer.class))) {
      errorMessage = com.ralrotix.zipclock.activities.R.string.hours_error;
    }

    if (errorMessage != 0) {
      showErrorIndicator(errorMessage);
      return false;
    }
    return true;
  }

  private final TextWatcher payRateWatcher = new TextWatcher() {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
      // Empty text counts as "0", so clearing the rate sets the price to 0.
      calculatePrice(isEmpty(editable) ? "0" : editable.toString().trim());
    }
  };

  private ArrayList<FNDate> getDateArray() {
    ArrayList<FNDate> dates = new ArrayList<FNDate>();
    // The list holds startDate moved by offsets 0 through the dayCount result, so startDate comes
    // first whenever the list isn't empty.
    int dayCount = FNDateUtil.dayCount(new FNTimestamp(endDate.toDate()), new FNTimestamp(startDate.toDate())) + 1;
    int day = 0;
    while (day < dayCount) {
      dates.add(startDate.offSetDay(day));
      day++;
    }
    return dates;
  }

  /**
   * Sets the price from the selected time (in hours) multiplied by the given pay rate.
   */
  private void calculatePrice(String payRateVal) {
    // Text that NumberUtils can't parse, such as "1.2.3", leaves the price unchanged.
    if (!NumberUtils.isParsable(payRateVal)) {
      return;
    }
    Integer minutes = 0;
    // With no time chosen, the minutes stay 0 and the price is set to 0.
    if (!isEmpty(timeDropDown.getSelectedObject())) {
      minutes = timeDropDown.getSelectedObject(Integer.class);
    }
    // Minutes count as a fraction of an hour: 90 minutes are 1.5 hours, so a pay rate of 10 gives
    // 1.5 * 10 * 100 = 1500 cents.
    if (minutes > 0) {
      double hrMin = minutes / 60.0;
      double payRateValue = FNObjectUtil.doubleValue(payRateVal);
      priceField.setValue(hrMin * payRateValue * 100.0);
    } else {
      priceField.setValue(0);
    }

  }

  private void openTimeDropDown() {

    Integer minutes = 0;
    if (timeDropDown.getSelectedObject() != null) {
      minutes = timeDropDown.getSelectedObject(Integer.class);
    }
    // The picker opens preset to the current duration, or to 0 minutes when none is chosen.
    ZCHrsMinPicker zcHrsMinPicker = new ZCHrsMinPicker(getLifecycleActivity(), FNTimeUtil.getDurationString(minutes, true)) {
      @Override
      public void onConfirmation() {
        // Stores the minutes parsed from "h:m" with "h:m" as the label, then recomputes the price
        // at the current rate. If that gives 150 minutes at rate 20, the price becomes 2.5 * 20 *
        // 100 = 5000.
        timeDropDown.setSelectedObject(FNTimeUtil.getMntsFromDurationStr(getHours() + ":" + getMinutes()), getHours() + ":" + getMinutes());
        calculatePrice(String.valueOf(payRate.getValue(false)));
      }
    };
    zcHrsMinPicker.show();
  }


  private void openReasonDropDown() {
    ArrayList<FNUIEntity> list = fnUiEntityReasonArray();
    // With no reasons configured, an error is shown instead of an empty picker.
    if (isEmpty(list)) {
      showErrorIndicator(com.ralrotix.zipclock.activities.R.string.no_extra_pay_reason);
      return;
    }

    Bundle data = new Bundle();
    data.putParcelableArrayList("displayArrayList", list);
    // Single selection lets onActivityResult read only the first selected item.
    data.putBoolean("isSingleSelection", true);
    data.putBoolean("isExtraRowVisible", false);
    data.putString("headerTxt", FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.select_reason));

    FNPickerFragment fnPickerFragment = new FNPickerFragment();
    fnPickerFragment.setArguments(data);
    updateFragment(fnPickerFragment, data);
  }

  private ArrayList<FNUIEntity> fnUiEntityReasonArray() {
    ArrayList<FNUIEntity> arrayList = new ArrayList<FNUIEntity>();
    // Each reason is wrapped with itself as tag, so the picker result returns the entity. The
    // current choice is checked, and the list is sorted by the shown description.
    for (EOCustExtraJobCode bean : bneExtraPay.eoCustExtrJobTitleArray) {
      FNUIEntity uiEntity = new FNUIEntity();
      uiEntity.setDetail1(bean.jobCodeDesc);
      if (selectedReason != null) {
        uiEntity.setChecked(selectedReason.primaryKey == bean.primaryKey);
      }
      uiEntity.setPrimaryKey(bean.primaryKey);
      uiEntity.tag = bean;
      arrayList.add(uiEntity);
    }


    FNListSort.sort(arrayList, "detail1");
    return arrayList;
  }

  private void openSelectEmpDropDown() {

    ArrayList<FNUIEntity> list = fnUiEntityEmployeeArray();
    if (isEmpty(list)) {
      showErrorIndicator(com.ralrotix.zipclock.activities.R.string.no_employee_exists);
      return;
    }

    Bundle data = new Bundle();
    data.putParcelableArrayList("displayArrayList", list);
    data.putBoolean("isSingleSelection", true);
    data.putBoolean("isExtraRowVisible", false);
    data.putString("headerTxt", FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.selectEmployee));

    FNPickerFragment fnPickerFragment = new FNPickerFragment();
    fnPickerFragment.setArguments(data);
    updateFragment(fnPickerFragment, data);
  }

  private ArrayList<FNUIEntity> fnUiEntityEmployeeArray() {
    ArrayList<FNUIEntity> arrayList = new ArrayList<FNUIEntity>();

    // Built the same way as the reason list, with the tag, checked state and sort key taken from
    // the employee instead.
    for (EOEmpMain empMain : bneExtraPay.eoEmpMainArray) {
      FNUIEntity uiEntity = new FNUIEntity();
      uiEntity.setDetail1(empMain.title);
      if (selectedEmp != null) {
        uiEntity.setChecked(selectedEmp.primaryKey == empMain.primaryKey);
      }
      uiEntity.setPrimaryKey(empMain.primaryKey);
      uiEntity.tag = empMain;
      arrayList.add(uiEntity);
    }
    FNListSort.sort(arrayList, "detail1");
    return arrayList;
  }


  /**
   * finds the record with the given primary key in a given list
   *
   * @param records list being searched
   * @param primaryKey     primary key of the record; 0 means none
   * @param <T>            class extends HWEntityObject type
   * @return the matching object from records, or null
   */
  private <T extends HWEntityObject> T findSelectedRecord(ArrayList<T> records, long primaryKey) {
    // A key of 0 returns null without scanning.
    if (primaryKey == 0) {
      return null;
    }

    // Returns the first record with that key, so with duplicate keys the earliest one wins.
    for (T obj : records) {
      if (obj.primaryKey == primaryKey) {
        return obj;
      }
    }
    return null;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A result code equal to onBackPressed means nothing was picked, so data is not read.
    if (resultCode == onBackPressed) {
      return;
    }
    FNPickerFragment.EOPicker eoPicker = data.getParcelableExtra("eoPicker");
    if (eoPicker != null) {
      // The tag's type decides which choice came back. A reason is stored directly, while an
      // employee goes through setSelectedEmp, which may clear the reason.
      Object tag = eoPicker.getSelectedList().get(0).tag;
      if (tag != null) {
        if (tag instanceof EOCustExtraJobCode) {
          selectedReason = (EOCustExtraJobCode) tag;
          isComingFromReasonPage = true;
        } else if (tag instanceof EOEmpMain) {
          setSelectedEmp(eoPicker.getSelectedList());
          isComingFromEmpPage = true;
        }
      }
    }
  }

  private void setSelectedEmp(List<FNUIEntity> selectedList) {
    if (isEmpty(selectedList)) {
      return;
    }
    FNUIEntity selectedEntity = selectedList.get(0);
    // Picking the same employee again keeps the current reason. A different employee clears the
    // reason and its drop-down, so a reason must be chosen again before submit.
    if (selectedEmp != null && selectedEmp.primaryKey == ((EOEmpMain) selectedEntity.tag).primaryKey) {
      return;
    } else {
      selectedEmp = (EOEmpMain) selectedEntity.tag;
      //reset reason as the employee is changed.
      selectedReason = null;
      reasonDropDown.resetDropDown();
    }
  }
}
