/*
 * Lists the user's contacts fetched from the server, sorted, searchable and split into header and
 * contact rows. getRequest builds a POST to the "EOCustUser_contacts" action URL whose result is
 * parsed as a list of BNEEmpContact. onServerCommunicationComplete replaces the stored list and
 * rebuilds the adapter from a sorted copy. Each contact row stores its contact in the view tag:
 * tapping the row opens ContactDetailFragment with that contact, and tapping the call icon checks
 * for telephony and then requests a permission. The number waits in selectedPhoneNumber until
 * permissionGranted dials it.
 */
package com.calvolia.foundation.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;

import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.ui.model.FNUIEntityHeader;
import com.android.foundation.util.FNFontUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;
import com.google.gson.reflect.TypeToken;
import com.calvolia.foundation.R;
import com.calvolia.foundation.bean.BNEEmpContact;
import com.calvolia.foundation.ui.base.HWFragment;

import java.util.ArrayList;

public class ContactFragment extends HWFragment {

    /**
     * Starts empty so loadView can render before any response arrives; each response replaces it
     * wholesale.
     */
    private ArrayList<BNEEmpContact> contactList = new ArrayList<>();
    /**
     * Holds the tapped number across the permission request, because permissionGranted only
     * receives the request code.
     */
    private String selectedPhoneNumber;

    @Override
    protected int fragmentLayout() {
        return R.layout.fnlistview_layout;
    }
    
    @Override
    public boolean isSearchEnable() {
        return true;
    }
    
    @Override
    protected void loadView() {
        loadAltaListView(R.layout.person_summary_row, FNUtil.getSortedObjectArray(contactList), true, false, true);
        setListViewDivider(android.R.color.transparent,0);
    }

    @Override
    protected void setAccessibility() {

    }

    @Override
    protected void setClickListeners() {

    }

    @Override
    protected void dataToView() {

    }

    @Override
    public void execute(View view) {


    }

    @Override
    public <T> void loadAltaListView(int cellLayout, ArrayList<T> data) {
        // This two-argument form always passes true for all three flags, unlike the direct
        // five-argument call in loadView.
        super.loadAltaListView(cellLayout, data, true, true, true);
    }


    @Override
    public FNHttpRequest getRequest() {
        FNHttpRequest req = FNHttpUtil.initPostRequest("EOCustUser_contacts", new FNView("PAGE_LOAD", "PAGE_LOAD"),application().actionURLs("EOCustUser_contacts"));    //$NON-NLS-1$
        req.setResultEntityType(new TypeToken<ArrayList<BNEEmpContact>>() {
        }.getType());

        return req;
    }

    @Override
    public void onServerCommunicationComplete(FNHttpResponse response) {
        super.onServerCommunicationComplete(response);
        ArrayList<BNEEmpContact> list = response.resultObject();
        // A null result becomes an empty list, so sorting and the adapter never receive null.
        contactList = list != null ? list : new ArrayList<BNEEmpContact>();
        setListViewAdapter(R.layout.person_summary_row, FNUtil.getSortedObjectArray(contactList), true);
        setListViewDivider(android.R.color.transparent,0);
        resetListViewSearch();
    }

    private void doCall(String cellNumber){
        selectedPhoneNumber = cellNumber;
        getHostActivity().requestPermission(508);
    }

    @Override
    public void permissionGranted(int requestCode) {
        // Uses the same request code that doCall passed to the host activity.
        if(requestCode == 508)
            FNUtil.doCall(selectedPhoneNumber);
    }

    @Override
    public void createHeader(View convertView, Object rowData) {
        super.createHeader(convertView, rowData);

        FNUIEntityHeader header = (FNUIEntityHeader) rowData;
        convertView.setTag(header);
        // A recycled contact row keeps its click listener, which would read this header as a contact.
        convertView.setOnClickListener(null);
        ((FNTextView) convertView.findViewById(R.id.rowHeader)).setText(header.getTitle());
        convertView.findViewById(R.id.rowDivider).setVisibility(View.GONE);
    }

    @Override
    public void createRow(View convertView, Object rowData, int position) {
        // Row views are recycled between headers and contacts, so a contact row hides the header
        // container and shows the divider that createHeader hides.
        convertView.findViewById(R.id.headerContainer).setVisibility(View.GONE);
        convertView.findViewById(R.id.rowContainer).setVisibility(View.VISIBLE);
        convertView.findViewById(R.id.rowDivider).setVisibility(View.VISIBLE);

        if(rowData instanceof BNEEmpContact) {
            BNEEmpContact contact = (BNEEmpContact) rowData;
            // The row click listener reads the contact back from this tag rather than capturing
            // it.
            convertView.setTag(contact);

            ((FNUserImage) convertView.findViewById(R.id.person_image)).setURL(contact.objUrl, contact.title);
            FNTextView name = convertView.findViewById(R.id.person_name);
            FNTextView detail = convertView.findViewById(R.id.person_detail);

            name.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);
            detail.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);

            name.setText(contact.title);
            // The text is cleared explicitly because a recycled view would otherwise keep the
            // previous contact's number.
            if(isNonEmptyStr(contact.cellNumber)){
                detail.setText(FNUtil.formatPhoneNumber(contact.cellNumber));
            }else{
                detail.setText("");
            }


            FNImageView call = convertView.findViewById(R.id.callIcon);

            if(isNonEmptyStr(contact.cellNumber)){
                call.setVisibility(View.VISIBLE);
                // The listener reads the number from the tapped icon's tag, so a recycled icon
                // dials whichever contact it was last bound to.
                call.setTag(contact.cellNumber);
                call.setOnClickListener((FNOnClickListener) (v)->{
                    TelephonyManager telManager = (TelephonyManager) getHostActivity().getSystemService(Context.TELEPHONY_SERVICE);

                    // With PHONE_TYPE_NONE the user gets a dialog instead of a permission request.
                    if (telManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                        FNUIUtil.showDialog(getContext(), FNStringUtil.getStringForID(R.string.callNotAvailable));
                        return;
                    }
                    doCall(v.getTag().toString());
                });
            }else{
                // A hidden icon cannot be tapped, so its old listener and tag can stay.
                call.setVisibility(View.GONE);
            }

            convertView.setOnClickListener((FNOnClickListener) (v)->{
                Bundle b = new Bundle();
                // The key "contact" is the one ContactDetailFragment.getArgs reads back with
                // getParcelable.
                b.putParcelable("contact", (BNEEmpContact) v.getTag());
                b.putString("headerTxt", FNStringUtil.getStringForID(R.string.contactDetails));
                ContactDetailFragment frg = new ContactDetailFragment();
                frg.setArguments(b);
                // The same bundle is set as the new fragment's arguments and also handed to
                // updateFragment.
                updateFragment(frg,b);
            });
        }
    }
}
