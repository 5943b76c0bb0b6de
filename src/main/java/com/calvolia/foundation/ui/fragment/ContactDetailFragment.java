/*
 * Shows one contact passed in the fragment arguments under the key "contact": picture, read-only
 * cell number, email address and name. Every view-setup method returns early when no contact
 * arrived, so the layout then keeps its defaults. A tap on the call field checks that the device
 * has telephony and then asks the host activity for a permission; the number is only dialed once
 * permissionGranted reports the matching request code. A tap on the mail field builds a message
 * from the contact and opens the reply-mail screen.
 */
package com.calvolia.foundation.ui.fragment;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;

import com.android.foundation.ui.component.FNCellNumberField;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;
import com.calvolia.foundation.R;
import com.calvolia.foundation.bean.BNEEmpContact;
import com.calvolia.foundation.entity.EOMessage;
import com.calvolia.foundation.ui.base.HWFragment;
import com.calvolia.foundation.util.HWUtil;

public class ContactDetailFragment extends HWFragment {
    private BNEEmpContact contact;

    @Override
    protected void getArgs() {
        super.getArgs();
        contact = getParcelable("contact");
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.contact_detail;
    }

    @Override
    protected void loadView() {
        if(contact == null)return;

        ((FNUserImage)findViewById(R.id.contactImg)).setURL(contact.objUrl, contact.title);
        FNCellNumberField cell = findViewById(R.id.contactNo);
        cell.setReadOnly(true);
        cell.setValue(contact.cellNumber);
        ((FNTextView)findViewById(R.id.userMailAdd)).setText(contact.emailID);
        ((FNTextView)findViewById(R.id.contactName)).setText(contact.title);
    }

    @Override
    protected void setClickListeners() {
        if(contact != null){
            // A null listener leaves the field inert when the contact has no number or address, so
            // execute only sees a tap from a field that has a value to act on.
            findViewById(R.id.callField).setOnClickListener(isNonEmptyStr(contact.cellNumber) ? this : null);
            findViewById(R.id.mailField).setOnClickListener(isNonEmptyStr(contact.emailID) ? this : null);
        }
    }

    @Override
    protected void setAccessibility() {
        if(contact != null){
            findViewById(R.id.callField).setVisibility(isNonEmptyStr(contact.cellNumber) ? View.VISIBLE : View.GONE);
            // The mail field stays hidden whether or not an address is present
            findViewById(R.id.mailField).setVisibility(View.GONE);
        }
    }

    @Override
    protected void dataToView() {

    }

    @Override
    public void execute(View view){

        if(view.getId() == R.id.callField){
            TelephonyManager telManager = (TelephonyManager) getLifecycleActivity().getSystemService(Context.TELEPHONY_SERVICE);

            // On a device with no phone radio (PHONE_TYPE_NONE) the user gets a dialog and no
            // permission is requested.
            if (telManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                FNUIUtil.showDialog(getLifecycleActivity(), FNStringUtil.getStringForID(R.string.callNotAvailable));
                return;
            }
            doCall();
        }else if(view.getId() == R.id.mailField){
            // The message is filled as if it came from this contact, so the reply screen has them
            // as its sender.
            EOMessage eo = new EOMessage();
            eo.sender = contact.title;
            eo.from_objUrl = contact.objUrl;
            eo.from = contact.eoCustUser;
            HWUtil.openReplyMailFragment(this,eo,null);
        }
    }

    private void doCall(){
        // Dialing waits for the permission result; permissionGranted checks for this same request
        // code before calling.
        getHostActivity().requestPermission(508);
    }

    @Override
    public void permissionGranted(int requestCode) {
        if(requestCode == 508)
            FNUtil.doCall(contact.cellNumber);
    }
}
