/*
 * Extends the employee entity with a lookup of this week's posted shifts by day index, shifts from
 * other weeks keyed by server-format date, labor summaries read from eoTwkEmpDetail, and a
 * sectioned job-code pick list. BNEScheduleData fills shiftHash through addEOEmpShift, and the
 * shift getters return those lists sorted by startIndex. The days open for adding punches are
 * cached until setEoTwkEmpDetail swaps the detail and clears the cache.
 */
package com.ralrotix.zipclock.bean;

import com.ralrotix.zipclock.activities.R;
import com.ralrotix.zipclock.entity.EOEmpShift;
import com.ralrotix.zipclock.entity.EOTdyMain;
import com.ralrotix.zipclock.entity.EOTwkEmpDetail;
import com.android.foundation.FNDate;
import com.android.foundation.FNTransient;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.model.FNUIEntity;
import com.android.foundation.ui.model.FNUIEntityHeader;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNTimeUtil;
import com.android.foundation.util.FNUtil;
import com.calvolia.foundation.entity.EOEmpJobCode;
import com.calvolia.foundation.entity.EOEmpMain;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ZCEmpMain extends EOEmpMain {

    /**
     * Day index to that day's posted shifts; created lazily and null until the first shift is
     * accepted.
     */
    @FNTransient
    Hashtable<Integer, ArrayList<EOEmpShift>> shiftHash = null;
    
    /**
     * Shifts outside the current week, keyed by the schedule day's date in server format.
     */
    Hashtable<String, ArrayList<EOEmpShift>> otherWeekShifts = null;

    public long homeSite;
    
    private ArrayList<FNUIEntity> activeJobCodes;
    
    public EOTwkEmpDetail eoTwkEmpDetail;
    
    /**
     * Cache for dayArrayForPunchAdd; setEoTwkEmpDetail resets it to null.
     */
    ArrayList<EOTdyMain> dayArrayForPunchAdd;
    
    public boolean isDiffrentHomeSite() {
        return (homeSite != selectedSite().primaryKey);
    }
    
    public void addEOEmpShift(EOEmpShift eoEmpShift) {

        // Shifts for another employee or not yet posted are dropped silently; the shift's
        // eoEmpMain must be non-null because it is unboxed here.
        if ((primaryKey == eoEmpShift.eoEmpMain.longValue()) && eoEmpShift.isPosted) {

            if (shiftHash == null) {
                shiftHash = new Hashtable<>();
            }

            if (shiftHash.get(eoEmpShift.dayIndex) == null) {
                shiftHash.put(eoEmpShift.dayIndex, new ArrayList<EOEmpShift>());
            }

            shiftHash.get(eoEmpShift.dayIndex).add(eoEmpShift);
        }
    }

    public String lbrHours() {
        // With no week detail this formats zero minutes.
        return FNTimeUtil.getDurationString(getEoTwkEmpDetail() != null ? getEoTwkEmpDetail().ttlMnts(true, true) : 0L, true);
    }
    
    public boolean isAnyOpenPunch() {
        return getEoTwkEmpDetail() != null && getEoTwkEmpDetail().isAnyOpenPunch();
    }

    public boolean isAnyMisMatchPunch() {
        return getEoTwkEmpDetail() != null && getEoTwkEmpDetail().isAnyMisMatchPunch();
    }
    
    public boolean isAnyUnAuthPunch() {
        return getEoTwkEmpDetail() != null && getEoTwkEmpDetail().isAnyUnAuthPunch();
    }

    public String lbrDollars(boolean forceDecimal) {
        // Pay shows when a detail exists and either forceDecimal is true or the employee is not a
        // manager; for example, a manager with forceDecimal false gets 0.0 formatted as currency.
        return FNUtil.formatCurrency("" + ((getEoTwkEmpDetail() != null && (forceDecimal || !isManager)) ? getEoTwkEmpDetail().ttlPay : 0.0F), true, true);
    }

    public String lbrDollars() {
        // Passing true shows real pay even for managers.
        return lbrDollars(true);
    }
    
    public ArrayList<EOEmpShift> shiftArrayForDay(int indexPosition) {

        if (shiftHash != null && shiftHash.containsKey(indexPosition)) {

            ArrayList<EOEmpShift> shiftArray = shiftHash.get(indexPosition);
            // Sorts the stored list in place and returns it, so callers share the live list held
            // in shiftHash.
            FNListSort.sort(shiftArray, "startIndex");
            return shiftArray;
        } else {
            return new ArrayList<>();
        }
    }

    public void setNewEOTwkEmpDetail(EOTwkEmpDetail eoTwkEmpDetail) {
        // The new detail inherits the current week object and shared punches, so a current detail
        // must already exist; going through the setter also clears the cached punch-day list.
        eoTwkEmpDetail.eoTwkMainObj = getEoTwkEmpDetail().eoTwkMainObj;
        eoTwkEmpDetail.setSharedPunches(getEoTwkEmpDetail().sharedPunches);
        setEoTwkEmpDetail(eoTwkEmpDetail);
    }
    
    public ArrayList<EOTdyMain> dayArrayForPunchAdd(FNDate present) {

        // Built once, so present only matters on the first call; later calls with another date
        // return the cached list until the detail is replaced.
        if (dayArrayForPunchAdd == null) {

            dayArrayForPunchAdd = new ArrayList<>();

            for (EOTdyMain tdyMain : getEoTwkEmpDetail().eoTwkMainObj.sortedEOTdyMainArray) {
                if (canAddPunchOnDate(tdyMain, present)) {
                    dayArrayForPunchAdd.add(tdyMain);
                }
            }
        }

        return dayArrayForPunchAdd;
    }

    private boolean canAddPunchOnDate(EOTdyMain eoTdyMain, FNDate present) {

        // A day qualifies when it is neither closed nor posted, its business date lies between
        // present and currentDate() inclusive, and canAddPunch agrees; with present on Monday and
        // currentDate() on Wednesday, open Monday to Wednesday days qualify and Thursday does not.
        return !eoTdyMain.isClosedDay && !eoTdyMain.isPosted && !eoTdyMain.fnBusiDate().before(present) && !eoTdyMain.fnBusiDate().after(currentDate()) && canAddPunch(eoTdyMain.fnBusiDate());
    }

    public ArrayList<EOEmpShift> shiftArrayForDayIndex(int indexPosition) {

        if (shiftHash != null && shiftHash.containsKey(indexPosition)) {

            ArrayList<EOEmpShift> shiftArray = shiftHash.get(indexPosition);
            FNListSort.sort(shiftArray, "startIndex");
            return shiftArray;
        } 

        return new ArrayList<>();
    }

    public void addOtherWeekShift(EOEmpShift empShift) {

        // Checks ownership through FNObjectUtil.longValue and, unlike addEOEmpShift, accepts
        // shifts whether or not they are posted.
        if (primaryKey != FNObjectUtil.longValue(empShift.eoEmpMain)) {
            return; // Misplaced shift
        }
        
        if (otherWeekShifts == null) {
            otherWeekShifts = new Hashtable<>();
        }

        if (otherWeekShifts.get(empShift.schDayFnBusiDate().toServerFormat()) == null) {
            otherWeekShifts.put(empShift.schDayFnBusiDate().toServerFormat(), new ArrayList<EOEmpShift>());
        }

        ArrayList<EOEmpShift> sDayShifts = otherWeekShifts.get(empShift.schDayFnBusiDate().toServerFormat());

        if(sDayShifts != null) {
            sDayShifts.add(empShift);
        }
    }

    public EOEmpShift shiftForDayAndPosition(int indexPosition, int index) {
        
        ArrayList<EOEmpShift> shiftArray = shiftArrayForDayIndex(indexPosition);
        
        // An index past the end yields null; a negative index still reaches get and throws.
        return (shiftArray.size() > index) ? shiftArray.get(index) : null;
    }

    public EOTwkEmpDetail getEoTwkEmpDetail() {
        return eoTwkEmpDetail;
    }

    public void setEoTwkEmpDetail(EOTwkEmpDetail eoTwkEmpDetail) {
        this.eoTwkEmpDetail = eoTwkEmpDetail;
        this.dayArrayForPunchAdd = null;
    }
    
    public ArrayList<FNUIEntity> getActiveJobCodes(ArrayList<EOEmpJobCode> eoEmpJobCodeArray, long reqProjectPk) {
        
        // Rebuilt on every call: the no-job-code entry comes first, checked when reqProjectPk is
        // 0, then assigned and unassigned sections, each headed only when non-empty.
        activeJobCodes = new ArrayList<>();
        
        EOEmpJobCode code = noJobCode();
        
        FNUIEntity noJobCodeItem = new FNUIEntity();
        noJobCodeItem.setChecked(reqProjectPk == 0);
        noJobCodeItem.setDetail1(code.jobTitle);
        // The tag is a second fresh noJobCode instance, separate from code.
        noJobCodeItem.tag = noJobCode();
        activeJobCodes.add(noJobCodeItem);
        
        //Assigned job codes
        ArrayList<FNUIEntity> eoEmpJobCodes = fnUiEntityJobCodeArray(activeEmpJobCodeArray, reqProjectPk, true);

        if (!isEmpty(eoEmpJobCodes)) {

            FNUIEntityHeader item = new FNUIEntityHeader();
            item.setDetail1(FNStringUtil.getStringForID(R.string.assigned_jobcode));
            activeJobCodes.add(item);
            activeJobCodes.addAll(eoEmpJobCodes);
        } 
        
        eoEmpJobCodes = getUnAssignedJobCodeList(eoEmpJobCodeArray, reqProjectPk);
        
        if (!isEmpty(eoEmpJobCodes)) {

            FNUIEntityHeader item = new FNUIEntityHeader();
            item.setDetail1(FNStringUtil.getStringForID(R.string.unassigned_jobcode));
            activeJobCodes.add(item);
            activeJobCodes.addAll(eoEmpJobCodes);
        }
        
        return activeJobCodes;
    }
    
    private ArrayList<FNUIEntity> fnUiEntityJobCodeArray(List<EOEmpJobCode> eoEmpJobCodes, long reqProjectPk, boolean isManagerEntity) {
        
         if(isEmpty(eoEmpJobCodes)) {
            return new ArrayList<>();
        }
        
        ArrayList<FNUIEntity> uiEntityArray = new ArrayList<>();

        for (EOEmpJobCode eoEmpJobCode : eoEmpJobCodes) {

            FNUIEntity entity = new FNUIEntity();
            
            if(eoEmpJobCode.isActive) {
                entity.setDetail1(eoEmpJobCode.jobTitle);
                entity.setPrimaryKey(eoEmpJobCode.eoCustJobTitle);
                entity.setParentPK(eoEmpJobCode.primaryKey);
                // Assigned entries compare reqProjectPk with eoCustJobTitle, unassigned ones with
                // the code's own primaryKey; so reqProjectPk 42 checks an assigned code whose
                // eoCustJobTitle is 42. Inactive codes are skipped, and the result is sorted by
                // detail1.
                entity.setChecked(reqProjectPk == (isManagerEntity ? eoEmpJobCode.eoCustJobTitle : eoEmpJobCode.primaryKey));
                entity.tag = eoEmpJobCode;
                uiEntityArray.add(entity);
            }
        }

        FNListSort.sort(uiEntityArray, "detail1");

        return uiEntityArray;
    }
    
    private ArrayList<FNUIEntity> getUnAssignedJobCodeList(List<EOEmpJobCode> eoEmpJobCodeArray, long reqProjectPk) {
        
        ArrayList<EOEmpJobCode> eoEmpJobCodes = new ArrayList<>();

        // With no assigned codes, every supplied code counts as unassigned.
        if(isEmpty(activeEmpJobCodeArray) && !isEmpty(eoEmpJobCodeArray)) {
            return fnUiEntityJobCodeArray(eoEmpJobCodeArray, reqProjectPk, false);
        }
        
        if (!isEmpty(eoEmpJobCodeArray)) {

            for (EOEmpJobCode custCode : eoEmpJobCodeArray) {

                boolean isUnAssignedJobCode = true;

                for (EOEmpJobCode empCode : activeEmpJobCodeArray) {

                    // A supplied code counts as assigned when an entry in activeEmpJobCodeArray
                    // points to it through eoCustJobTitle.
                    if (custCode.primaryKey == empCode.eoCustJobTitle) {
                        isUnAssignedJobCode = false;
                        break;
                    }
                }

                if (isUnAssignedJobCode) {
                    eoEmpJobCodes.add(custCode);
                }
            }
        }

        return fnUiEntityJobCodeArray(eoEmpJobCodes, reqProjectPk, false);
    }
    
    public EOEmpJobCode noJobCode() {
        // Returns a new active, tip-enabled code on each call, titled from the string resource,
        // with its other fields left at their defaults.
        EOEmpJobCode value = new EOEmpJobCode();
        value.jobTitle = FNStringUtil.getStringForID(R.string.no_job_code);
        value.isActive = true;
        value.enableTip = true;

        return value;
    }
}
