/*
 * Data holder for one search result: the organisation's name and the email of its manager.
 */
package com.calvolia.foundation.entity;

import com.calvolia.foundation.HWEntityObject;

/**
 * A site found for a place during employee sign-up, with the manager to ask for an invite.
 */
public class EOSearchSite extends HWEntityObject {

    public String orgName;
    public String managerEmailID;
}
