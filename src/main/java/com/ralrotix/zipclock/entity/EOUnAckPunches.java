/*
 * Holds one record with minute totals, break totals and an acknowledgement flag. Its business date
 * arrives as a string, and fnBusiDate() parses it into an FNDate only on the first call, then
 * reuses the result.
 */
package com.ralrotix.zipclock.entity;

import com.android.foundation.FNDate;
import com.android.foundation.FNTransient;
import com.android.foundation.util.FNDateUtil;

public class EOUnAckPunches extends ZCSchEOObject{

    public long eoEmpMain;
    public String eoEmpMain_objUrl;
    public String eoEmpMain_title;
    public boolean eoEmpMain_isMinor;
    public boolean eoEmpMain_isShared;

    public long totalMnts;
    public boolean isAcknowledged;
    private String fnBusiDate;
    @FNTransient
    private FNDate fnDate;

    public long ttlBrkMnts;
    public long ttlMnts;

    public FNDate fnBusiDate() {
        // If getDate returns null, the cache stays empty, so the parse is tried again on the next
        // call.
        if(fnDate==null)
            fnDate = FNDateUtil.getDate(fnBusiDate);
        return fnDate;
    }

}
