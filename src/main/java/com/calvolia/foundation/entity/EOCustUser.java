/*
 * One customer membership of a login, with the keys of the apps it may open; canAccesApp checks
 * the running app's key against that list.
 */
package com.calvolia.foundation.entity;

import com.calvolia.foundation.HWEntityObject;

import java.util.ArrayList;

/**
 * A login's membership of one customer, as the SSO login returns it.
 */
public class EOCustUser extends HWEntityObject {

    public String HWUniqueID;
    public String emailID;
    public String phoneNumber;
    public boolean subscribeApp;
    public EOAppInstance loginMap;
    /**
     * Keys of the apps this user may open for the customer.
     */
    public ArrayList<Long> eoAppMainArray = new ArrayList<>();
    private EOCustomer eoCustomer;
    private EOAltaUser eoAltaUser;

    public EOCustomer eoCustomer() {
        return eoCustomer;
    }

    /**
     * Null when the customer user has no alta account.
     */
    public EOAltaUser eoAltaUser() {
        return eoAltaUser;
    }

    public String gethwUniqueID() {
        return HWUniqueID;
    }

    /**
     * True when this app's key is among the user's apps.
     */
    public boolean canAccesApp() {
        // Cast to long so the value boxes to a Long like the list's elements; a boxed Integer
        // would never equal them.
        return eoAppMainArray != null && eoAppMainArray.contains((long) hwApplication().eoAppMainPk());
    }
}
