/*
 * Carries detail punch rows together with the customer job titles they can refer to, with both
 * lists starting empty rather than null.
 */
package com.ralrotix.zipclock.bean;

import com.ralrotix.zipclock.entity.BNEDetailPunches;
import com.calvolia.foundation.HWObject;
import com.calvolia.foundation.entity.EOEmpJobCode;

import java.util.ArrayList;

public class BNEPunchesData extends HWObject {
    public ArrayList<EOEmpJobCode> eoCustJobTitleArray = new ArrayList<EOEmpJobCode>();
    public ArrayList<BNEDetailPunches> data = new ArrayList<BNEDetailPunches>();
}
