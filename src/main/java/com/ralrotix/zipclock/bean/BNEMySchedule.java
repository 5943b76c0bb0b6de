/*
 * One schedule day for the current employee: the business date string, shifts, time off, notes and
 * the closed-day and time-off flags. Helpers pick the day header and the notes icon. The date
 * string is parsed lazily and cached in a transient field.
 */
package com.ralrotix.zipclock.bean;

import com.ralrotix.zipclock.entity.EOEmpShift;
import com.ralrotix.zipclock.entity.EOEmpTimeOff;
import com.android.foundation.FNDate;
import com.android.foundation.FNTransient;
import com.android.foundation.util.FNDateUtil;
import com.android.foundation.util.FNStringUtil;
import com.calvolia.foundation.HWEntityObject;
import com.calvolia.foundation.R;
import com.calvolia.foundation.bean.BNENotesData;

import java.util.ArrayList;

public class BNEMySchedule extends HWEntityObject {

    public String       busiDate;
    public boolean      isTimeOffDisallowed;
    public boolean      isClosedDay;
    public BNENotesData bneNotesData;
    public ArrayList<EOEmpShift>   eoEmpShiftArray   = new ArrayList<EOEmpShift>();
    public ArrayList<EOEmpTimeOff> eoEmpTimeOffArray = new ArrayList<EOEmpTimeOff>();

    @FNTransient private FNDate fnBusiDate;

    /**
     * Parsed once; later changes to busiDate are not reflected.
     */
    public FNDate fnBusiDate() {

        if (fnBusiDate == null) {
            fnBusiDate = FNDateUtil.getDate(busiDate);
        }
        return fnBusiDate;
    }

    public int announcementImageId() {

        // Closed days always get the gray icon; other days get the colored one when manager or
        // broadcast notes are non-empty. bneNotesData must be non-null.
        return !isClosedDay && ((bneNotesData.managerNotes != null && bneNotesData.managerNotes.size() > 0) || (bneNotesData.broadcastNotes != null && bneNotesData.broadcastNotes.size() > 0)) ?
                R.drawable.notes_added : R.drawable.notes_added_gray;
    }

    public boolean isNotesPinClickable() {
        // Unlike the icon, this ignores isClosedDay, so a closed day with notes shows a gray pin
        // that is still clickable.
        return !isEmpty(bneNotesData.managerNotes) || !isEmpty(bneNotesData.broadcastNotes);
    }

    public boolean isCurrentDay() {
        return fnBusiDate().equals(currentDate());
    }

    public String headerTitle() {
        // A closed day takes precedence over today.
        if (isClosedDay) {
            return FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.closeDay);
        } else if (isCurrentDay()) {
            return FNStringUtil.getStringForID(com.android.foundation.R.string.today);
        } else {
            // Other days fall back to toString, which is the header-formatted date.
            return toString();
        }
    }

    @Override
    public String toString() {
        return fnBusiDate().toHeaderFormat();
    }
}
