/*
 * Holds one week of punch data for a list of employees. init looks up each employee's week detail
 * by employee key from a lazily built map, attaches shared punches to it, and merges the open,
 * mismatched and unauthorized punch flags. It then sorts the employees and pushes tip settings
 * onto the selected site. Hour and pay totals, publish state and shared punch lookups read the
 * same lists, and publish state uses only the first week entry. Both lookup maps are built on
 * first use and not rebuilt afterwards.
 */
package com.ralrotix.zipclock.bean;

import com.ralrotix.zipclock.entity.EOAdjustPunch;
import com.ralrotix.zipclock.entity.EOTdyEmpDetail;
import com.ralrotix.zipclock.entity.EOTdyEmpPunDetail;
import com.ralrotix.zipclock.entity.EOTwkEmpDetail;
import com.ralrotix.zipclock.entity.EOTwkMain;
import com.android.foundation.FNTransient;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.util.FNTimeUtil;
import com.calvolia.foundation.HWObject;
import com.calvolia.foundation.entity.EOEmpJobCode;
import com.calvolia.foundation.entity.EOEmpMain;

import java.util.ArrayList;
import java.util.Hashtable;

public class BNEPunchMgmt extends HWObject {

    public String appWeekStartDate;
    public boolean allowOwnPunchMgt;
    public boolean showTips;
    public boolean includeMgrPayRate;
    public boolean enableTips;
    public boolean showCCTips;
    public boolean showNotesOnPunchOut;
    public int dayOffsetAfterPunchInForPunchMgmt;

    /**
     * Package-private so the BNEMyClock subclass can copy it onto the selected site.
     */
    int closePunIfEmpClockExceedsXMins;
    public ArrayList<EOTwkMain>      eoTwkMainArray      = new ArrayList<EOTwkMain>();
    ArrayList<EOTwkEmpDetail> eoTwkEmpDetailArray = new ArrayList<EOTwkEmpDetail>();


    public ArrayList<ZCEmpMain>      eoEmpMainArray          = new ArrayList<ZCEmpMain>();
    public ArrayList<EOEmpJobCode>    eoCustJobTitleArray     = new ArrayList<EOEmpJobCode>();
    public ArrayList<EOAdjustPunch> eoCustPunchReasonArray  = new ArrayList<EOAdjustPunch>();
    public boolean isShowAdjPunchReason;
    public boolean allowSupToEditPun;


    /**
     * Shared punches are keyed by the week's business date in server format, then by employee key.
     */
    private final Hashtable<String,Hashtable<Long,ArrayList<EOTdyEmpPunDetail>>> shareEmpHash = new Hashtable<>();

    @FNTransient
    private Hashtable<Long, EOEmpMain>    eoEmpMainHash;
    @FNTransient
    private Hashtable<Long, EOTwkEmpDetail> eoTwkEmpDetailHashForEmp;

    @FNTransient
    private transient boolean               isAnyOpenPunch;
    @FNTransient
    private transient boolean               isAnyMismatchPunch;
    @FNTransient
    private transient boolean               isAnyUnAuthPunch;

    @Override
    public void init() {

        selectedSite().closePunIfEmpClockExceedsXMins = closePunIfEmpClockExceedsXMins;

        for (ZCEmpMain eoEmpMain : eoEmpMainArray) {
            EOTwkEmpDetail eoTwkEmpDetail = eoTwkEmpDetailForEmp(eoEmpMain.primaryKey);


            // Employees without a detail get a blank one, so every employee ends with a detail
            // object.
            if (eoTwkEmpDetail == null) {
                eoTwkEmpDetail = new EOTwkEmpDetail();
            }
            // Every detail is bound to the first week entry; the bean treats its data as one week.
            eoTwkEmpDetail.eoTwkMainObj = eoTwkMain();

            eoTwkEmpDetail.setSharedPunches(sharedPunchesForWeekAndEmp(eoTwkEmpDetail.eoTwkMainObj,eoEmpMain.primaryKey));

            eoEmpMain.setEoTwkEmpDetail(eoTwkEmpDetail);


            // The flags are sticky: each ends true if any employee has such a punch, and once set,
            // later employees skip that check. They are not reset if init runs again.
            if (!isAnyOpenPunch) {
                isAnyOpenPunch = eoEmpMain.isAnyOpenPunch();
            }
            if (!isAnyMismatchPunch) {
                isAnyMismatchPunch = eoEmpMain.isAnyMisMatchPunch();
            }
            if (!isAnyUnAuthPunch) {
                isAnyUnAuthPunch = eoEmpMain.isAnyUnAuthPunch();
            }

        }

        // Sorting after the loop leaves the attached details and flags unaffected by the final
        // order.
        FNListSort.sort(eoEmpMainArray, "-isActive", "isDiffrentHomeSite", "title");

        // Set Home emp tips and show tips
        selectedSite().enableTips = enableTips;
        selectedSite().showTips = showTips;
        selectedSite().showCCTips = showCCTips;
    }

    private EOTwkEmpDetail eoTwkEmpDetailForEmp(long empPK) {

        // Built once from the array; later changes to it are not seen, and duplicate employee keys
        // keep the last detail.
        if (eoTwkEmpDetailHashForEmp == null ) {
            eoTwkEmpDetailHashForEmp = new Hashtable<>();

            for (EOTwkEmpDetail eoTwkEmpDetail : eoTwkEmpDetailArray) {
                eoTwkEmpDetailHashForEmp.put(eoTwkEmpDetail.eoEmpMain, eoTwkEmpDetail);
            }
        }
        return eoTwkEmpDetailHashForEmp.get(empPK);
    }

    public String laborHours() {
        long ttlMints = 0;
        for (EOTwkEmpDetail eoTwkEmpDetail : eoTwkEmpDetailArray) {
            // Sums every week detail in the raw array, whether or not its employee is in
            // eoEmpMainArray.
            ttlMints += eoTwkEmpDetail.ttlMnts(true, true);
        }

        return FNTimeUtil.getDurationString(ttlMints, true);
    }

    public float laborDollars() {
        float ttlAmt = 0;
        for (EOTwkEmpDetail eoTwkEmpDetail : eoTwkEmpDetailArray) {

            boolean isNotManager = true;
            // When manager pay is excluded, a manager's detail adds 0, while a detail whose
            // employee is not listed still counts. Pays of 100 (crew) and 250 (manager) total 100
            // with the flag off and 350 with it on.
            if (!includeMgrPayRate) {
                EOEmpMain eoEmpMain = eoEmpMainForPk(eoTwkEmpDetail.eoEmpMain);
                isNotManager = (eoEmpMain != null) ? !eoEmpMain.isManager : true;
            }
            ttlAmt += isNotManager ? eoTwkEmpDetail.ttlPay : 0;
        }
        return ttlAmt;
    }

    private EOEmpMain eoEmpMainForPk(long eoEmpMainPk) {

        if (eoEmpMainHash == null) {
            eoEmpMainHash = new Hashtable<>();
            for (EOEmpMain eoEmpMain : eoEmpMainArray) {
                eoEmpMainHash.put(eoEmpMain.primaryKey, eoEmpMain);
            }
		}
		
		return eoEmpMainHash.get(eoEmpMainPk);
	}
	
	private EOTwkMain eoTwkMain(){
		// Returns null for an empty week list, which makes showPublish and allowUnPublish false.
		return eoTwkMainArray.size() > 0 ? eoTwkMainArray.get(0) : null;
    }

    public boolean showPublish() {
        final EOTwkMain eoTwkMain = eoTwkMain();
        return eoTwkMain != null && !eoTwkMain.isPublished;
    }

    public boolean allowUnPublish() {
        final EOTwkMain eoTwkMain = eoTwkMain();
        // Unpublishing needs the week to be published already and to allow it.
        return eoTwkMain != null && eoTwkMain.isPublished && eoTwkMain.allowUnpublish;
    }

    ArrayList<EOTdyEmpPunDetail> sharedPunchesForWeekAndEmp(EOTwkMain eoTwkMain, Long empMainPk){
         if(shareEmpHash == null) return null;

         // The key is the week's server-format date string; a missing week or employee entry
         // yields null.
         Hashtable<Long,ArrayList<EOTdyEmpPunDetail>>  _shareEmpHash = shareEmpHash.get(eoTwkMain.fnBusiDate().toServerFormat());

         return (_shareEmpHash != null) ? _shareEmpHash.get(empMainPk) : null;

    }

    public boolean isAnyPunchExists() {
        // Returns true as soon as any day of any week detail has an active punch.
        if (eoTwkEmpDetailArray == null || eoTwkEmpDetailArray.size() == 0)
            return false;

        for (EOTwkEmpDetail eoTwkEmpDetail : eoTwkEmpDetailArray) {
            for (EOTdyEmpDetail eoTdyEmpDetail : eoTwkEmpDetail.eoTdyEmpDetailArray) {
                if (eoTdyEmpDetail.activePunches.size() > 0) return true;
            }
        }
        return false;
    }

    public boolean hideValidateButton(){
        // Hidden for crew or supervisor users, or when no employees are loaded.
        return currentUser().isCrewOrSupervisor() || eoEmpMainArray.size() == 0;
    }
}
