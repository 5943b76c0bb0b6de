/*
 * Lists employees with missing punches, one row per shift passed in as "missingEmpPunches", under
 * a header that counts them. loadView first calls init, which asks for a server exchange when no
 * call list is held; getRequest supplies the callEmployeeList POST and
 * onServerCommunicationComplete stores the result. Tapping a row's call icon dials the number
 * stored in its tag, after a phone-type check and a permission request. Tapping the row itself
 * opens CallEmpFragment with the fetched call list, or shows noEmpToFill while that list is empty.
 */
package com.ralrotix.zipclock.fragment;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.zipclock.bean.BNEEmpListToCall;
import com.ralrotix.zipclock.entity.EOEmpShift;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.util.FNFontUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;
import com.google.gson.reflect.TypeToken;
import com.calvolia.foundation.R;
import com.calvolia.foundation.ui.base.HWFragment;

import java.util.ArrayList;

public class MissingEmpFragment extends HWFragment {

    /**
     * Shifts to list; getArgs replaces it with the argument list, and its size is the count in the
     * page title.
     */
    private ArrayList<EOEmpShift> missingEmpPunches = new ArrayList<>();
    /**
     * Set by onServerCommunicationComplete; until it holds entries, row taps only show a dialog.
     */
    private ArrayList<BNEEmpListToCall> empListToCall;
    /**
     * Number waiting for the permission result, since permissionGranted runs after callPhone has
     * returned.
     */
    private String selectedPhoneNumber;

    @Override
    protected void getArgs() {
        missingEmpPunches = getParcelableArrayList("missingEmpPunches");
    }

    public void init() {
        // The fetch is requested only while isEmpty reports no call list held.
        if (isEmpty(empListToCall))
            makeServerCommunication(true);
    }

    @Override
    protected void loadView() {
        init();
        loadAltaListView(R.layout.contact_row, missingEmpPunches, true, false);
        setListViewDivider(android.R.color.transparent, 0);
        setPageTitle();
    }

    @Override
    public FNHttpRequest getRequest() {
        String serviceName = "EOSiteMain_callEmployeeList";
        FNHttpRequest httpRequest = FNHttpUtil.initPostRequest(serviceName, new FNView("PAGE_LOAD", "PAGE_LOAD"), application().actionURLs(serviceName));
        // The anonymous TypeToken carries the generic ArrayList<BNEEmpListToCall> type so Gson can
        // parse the response into that list type.
        httpRequest.setResultEntityType(new TypeToken<ArrayList<BNEEmpListToCall>>() {
        }.getType());
        return httpRequest;
    }

    @Override
    public void onServerCommunicationComplete(FNHttpResponse httpResponse) {
        empListToCall = httpResponse.resultObject();
    }

    /**
     * Builds one list row: it hides the header part, tags the row with the employee primary key
     * and the call icon with the cell number, and routes both clicks to execute.
     */
    @Override
    public void createRow(View rowView, Object object) {
        rowView.findViewById(com.ralrotix.zipclock.activities.R.id.headerContainer).setVisibility(View.GONE);
        LinearLayout rowContainer = rowView.findViewById(com.ralrotix.zipclock.activities.R.id.rowContainer);
        rowContainer.setVisibility(View.VISIBLE);
        EOEmpShift expEmpShift = (EOEmpShift) object;
        rowContainer.setTag(expEmpShift.eoEmpMain_primaryKey);
        FNImageView callImgView = rowView.findViewById(R.id.callLayout);
        callImgView.setOnClickListener(this);
        // The tag is set only when a number exists; execute treats a null or empty tag as no
        // contact.
        if (isNonEmptyStr(expEmpShift.eoEmpMain_cellNumber))
            callImgView.setTag(expEmpShift.eoEmpMain_cellNumber);
        FNUserImage employeeImg = rowView.findViewById(R.id.employeeImg);
        employeeImg.setURL(expEmpShift.eoEmpMain_objUrl, expEmpShift.eoEmpMain_title);
        FNTextView nameTxtView = rowView.findViewById(R.id.ContactPersonName);
        FNFontViewField overnightShiftIcon = rowView.findViewById(R.id.overnightShiftIcon);
        rowView.findViewById(R.id.ContactPerson).setVisibility(View.GONE);
        FNTextView shiftTimingTxtView = rowView.findViewById(R.id.infoView1);
        shiftTimingTxtView.setVisibility(View.VISIBLE);
        if (isNonEmptyStr(expEmpShift.eoEmpMain_title)) {
            nameTxtView.setText(expEmpShift.eoEmpMain_title);
            nameTxtView.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);
        }
        if (isNonEmptyStr(expEmpShift.shiftTiming()))
            shiftTimingTxtView.setText(FNStringUtil.getStringForID(R.string.schedule).concat(" ").concat(expEmpShift.shiftTiming()));
        overnightShiftIcon.setVisibility(expEmpShift.isOvernight() ? View.VISIBLE : View.GONE);
        rowContainer.setOnClickListener(this);
    }

    /**
     * Clears extraComp before adding one action header, so repeated calls don't stack headers. The
     * title is the shift count, a space and the missingEmp text; three shifts give "3 " followed
     * by that text.
     */
    private void setPageTitle() {
        LinearLayout extraComp = findViewById(com.android.foundation.R.id.extraComp);
        extraComp.setVisibility(View.VISIBLE);
        extraComp.removeAllViews();
        View v = LayoutInflater.from(getContext()).inflate(com.android.foundation.R.layout.action_header, extraComp, false);
        extraComp.addView(v);
        FNTextView titleTV = v.findViewById(com.android.foundation.R.id.actionName);
        titleTV.setText(missingEmpPunches.size() + " " + FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.missingEmp));
        titleTV.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);
    }

    @Override
    public void execute(View view) {
        // An unqualified R here is com.calvolia.foundation.R, while app ids are fully qualified.
        if (view.getId() == R.id.callLayout) {
            if (view.getTag() != null && view.getTag().toString().length() > 0) {
                TelephonyManager telephonyManager = (TelephonyManager) getHostActivity().getSystemService(Context.TELEPHONY_SERVICE);
                // Devices reporting no phone type get a callNotAvailable dialog and no permission
                // request.
                if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                    FNUIUtil.showDialog(getLifecycleActivity(), FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.callNotAvailable));
                    return;
                }
                callPhone(view.getTag().toString());
            } else {
                FNUIUtil.showDialog(getLifecycleActivity(), FNStringUtil.getStringForID(R.string.contactNotExist));
            }
        } else if (view.getId() == com.ralrotix.zipclock.activities.R.id.rowContainer) {
            // A row tap needs the fetched call list; while it is null or empty, only noEmpToFill
            // is shown.
            if (empListToCall == null || empListToCall.size() == 0) {
                FNUIUtil.showDialog(getLifecycleActivity(), FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.noEmpToFill));
                return;
            }
            Bundle bundle = new Bundle();
            // The (Long) cast relies on createRow having tagged the row with the primary key as a
            // Long; with no tag, the key is left out of the bundle.
            if (view.getTag() != null)
                bundle.putLong("eoEmpMainPk", (Long) view.getTag());
            bundle.putString("headerTxt", FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.callEmp));
            bundle.putParcelableArrayList("callEmployeeList", empListToCall);
            updateFragment(new CallEmpFragment(), bundle);
        }
    }

    /**
     * Stores the number, then asks the host activity for permission under request code 508; the
     * call itself is placed in permissionGranted.
     */
    private void callPhone(String phoneNumber) {
        selectedPhoneNumber = phoneNumber;
        getHostActivity().requestPermission(508);
    }

    @Override
    public void permissionGranted(int requestCode) {
        // Only code 508 dials; other codes are ignored here.
        if (requestCode == 508)
            FNUtil.doCall(selectedPhoneNumber);
    }

    @Override
    protected void setClickListeners() {

    }

    @Override
    protected void setAccessibility() {

    }

    @Override
    protected void dataToView() {

    }

    @Override
    protected int fragmentLayout() {
        return com.ralrotix.zipclock.activities.R.layout.fnlistview_layout;
    }
}
