/*
 * Plain holder for the signup form's values, with one helper that joins the ISD code and the local
 * number into the full number.
 */
package com.calvolia.foundation.ui.fragment;

/**
 * What the owner typed on the signup page, kept in app data under "signUpData" while the OTP page
 * verifies the phone number. The phone number is stored without its ISD code.
 */
public class SignUpKey {
    public String emailID;
    public String phoneNumber;
    public String fullName;
    public String countryCode;
    public String isdCode;

    public SignUpKey(String emailID, String phoneNumber, String fullName, String countryCode, String isdCode) {
        this.emailID = emailID;
        this.phoneNumber = phoneNumber;
        this.fullName = fullName;
        this.countryCode = countryCode;
        this.isdCode = isdCode;
    }

    /**
     * The number as the server knows it: ISD code followed directly by the number.
     */
    public String fullPhoneNumber() {
        // A null part counts as empty, so isdCode "+1" with phoneNumber "5550100" gives
        // "+15550100", and both null give an empty string rather than "null".
        return (isdCode != null ? isdCode : "") + (phoneNumber != null ? phoneNumber : "");
    }
}
