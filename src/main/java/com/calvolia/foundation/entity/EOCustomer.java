/*
 * Data holder for a customer's name and email; getOrgName returns the name field unchanged.
 */
package com.calvolia.foundation.entity;

import com.calvolia.foundation.HWEntityObject;

/**
 * A customer (organisation) a user belongs to.
 */
public class EOCustomer extends HWEntityObject {

    public String emailID;
    public String orgName;

    public String getOrgName() {
        return orgName;
    }
}
