/*
 * Carries extra-pay data: extra job codes, employees and extra-pay detail punch rows, each list
 * starting empty so readers can iterate without null checks.
 */
package com.ralrotix.zipclock.bean;

import com.ralrotix.zipclock.entity.BNEDetailPunches;
import com.ralrotix.zipclock.entity.EOCustExtraJobCode;
import com.calvolia.foundation.HWObject;
import com.calvolia.foundation.entity.EOEmpMain;

import java.util.ArrayList;

public class BNEExtraPay extends HWObject {

    public ArrayList<EOCustExtraJobCode> eoCustExtrJobTitleArray = new ArrayList<EOCustExtraJobCode>();
    public ArrayList<EOEmpMain> eoEmpMainArray = new ArrayList<EOEmpMain>();
    public ArrayList<BNEDetailPunches> eoEmpExtrPayList = new ArrayList<BNEDetailPunches>();
}
