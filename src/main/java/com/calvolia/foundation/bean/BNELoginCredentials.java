/*
 * Carries what the login, PIN login and sign-up forms submit, with one constructor per form; the
 * sign-up constructors trim their inputs and split the full name into first and last names.
 */
package com.calvolia.foundation.bean;

import com.android.foundation.entity.EONotification;
import com.calvolia.foundation.HWObject;

public class BNELoginCredentials extends HWObject {

    public String loginID;
    public String passKey;
    public String pin;
    public String fullName;
    public String cpnIdenNo;
    /**
     * Defaults to true for every new instance.
     */
    public  boolean isLogout = true;

    public boolean isEmpIdLogin;

    public EONotification eoNotification;
    public Long sitePk;
    public String defaultMenuID;

    public String managerEmailID;
    public String cntryISDCode;
    public String phoneNumber;
    public String countryCode;

    public String firstName;
    public String lastName;

    public String supportId;

    public BNELoginCredentials() {
    }

    public BNELoginCredentials(String loginID, String passKey) {
        this.loginID = loginID;
        this.passKey = passKey;
        this.isEmpIdLogin = false;
    }

    /**
     * All three arguments must be non-null because each is trimmed before use.
     */
    public BNELoginCredentials(String fullName, String email, String iqamaNo) {
        this.fullName = fullName.trim();
        this.loginID = email.trim();
        this.cpnIdenNo = iqamaNo.trim();
        resolveName();
    }

    public BNELoginCredentials(String pin, boolean isEmpIdLogin) {
        this.pin = pin;
        this.isEmpIdLogin = isEmpIdLogin;
    }

    public BNELoginCredentials(String fullName, String email, String iqamaNo, String phoneNo) {
        this(fullName, email, iqamaNo);
        this.phoneNumber = phoneNo.trim();
    }

    /**
     * The pin argument is stored as passKey, not in the pin field.
     */
    public BNELoginCredentials(String fullName, String email, String iqamaNo, String phoneNo, String pin, String isdCode, String cntryCode) {
        this(fullName, email, iqamaNo, phoneNo);
        this.passKey = pin;
        this.cntryISDCode = isdCode;
        this.countryCode = cntryCode;
    }

    /**
     * Splits at the last space: "a b c" gives firstName "a b" and lastName "c"; a name with no
     * space becomes firstName and leaves lastName null.
     */
    private void resolveName() {
        int index = fullName.lastIndexOf(" ");
        if (index < 0) {
            firstName = fullName;
        } else {
            firstName = fullName.substring(0, index).trim();
            lastName = fullName.substring(index).trim();
        }
    }
}
