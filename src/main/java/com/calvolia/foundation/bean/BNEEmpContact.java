/*
 * Plain data holder for one colleague entry, read field by field; eoCustUser holds the colleague's
 * customer user key.
 */
package com.calvolia.foundation.bean;

import com.calvolia.foundation.HWObject;

/**
 * A colleague in the contact list: name, picture, phone, email and customer user key.
 */
public class BNEEmpContact extends HWObject {

    public String title;
    public String objUrl;
    public String cellNumber;
    public String emailID;
    public long eoCustUser;
}
