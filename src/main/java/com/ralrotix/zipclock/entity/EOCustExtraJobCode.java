/*
 * Carries a job code description with active and extra-hours flags.
 */
package com.ralrotix.zipclock.entity;

import com.calvolia.foundation.HWEntityObject;

public class EOCustExtraJobCode extends HWEntityObject {
    public boolean isExtraHrs;
    public boolean isActive;
    public String jobCodeDesc;
}
