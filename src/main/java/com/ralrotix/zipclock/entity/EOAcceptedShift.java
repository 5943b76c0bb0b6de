package com.ralrotix.zipclock.entity;

import com.calvolia.foundation.HWEntityObject;

import java.util.ArrayList;

/**
 * Refers to an offer by its key eoEmpOffer, with that offer's title and URL copied alongside.
 */
public class EOAcceptedShift extends HWEntityObject {
    // reference
    public long eoEmpOffer;
    // local fields for relational Ref object
    public String eoEmpOffer_objUrl;
    public String eoEmpOffer_title;

    // local fields
    public String status;

    // primary keys of time offs overlapping the shift
    public ArrayList<Long> overLappingTimeOffForShift = new ArrayList<>();
}
