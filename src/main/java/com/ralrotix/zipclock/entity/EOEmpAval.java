/*
 * Holds one employee's availability record: a request flag, a status, and four string-keyed maps
 * of availability and status values, each starting empty. Hashtable accepts no null keys or
 * values.
 */
package com.ralrotix.zipclock.entity;

import com.calvolia.foundation.HWEntityObject;

import java.util.Hashtable;

public class EOEmpAval extends HWEntityObject {

    // reference
    public long eoEmpMain;
    // local fields for relational Ref object
    public String eoEmpMain_title;

    public boolean isRequested;
    public String status;
    public Hashtable<String, String> empAvalMap = new Hashtable<>();
    public Hashtable<String, String> statusMap = new Hashtable<>();
    public Hashtable<String, String> genrelEmpAvalMap = new Hashtable<>();
    public Hashtable<String, String> tempAvalabilityMap = new Hashtable<>();

}
