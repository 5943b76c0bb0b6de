/*
 * Extends the base response setup by registering the four punch and break actions in its message
 * and warning maps.
 */
package com.ralrotix.zipclock.helper;

import com.calvolia.foundation.util.HWResponseUtil;

public class ZCResponseUtil extends HWResponseUtil {

    @Override
    protected void loadAjaxMsgMap() {
        // Runs the base loading first so these entries are added to it; each action gets message
        // value 0 and is flagged as a warning action.
        super.loadAjaxMsgMap();
        Integer serverMessage = 0;
        addToMap(ZCAjaxActionIID.punchIn, serverMessage);
        addToMap(ZCAjaxActionIID.punchOut, serverMessage);
        addToMap(ZCAjaxActionIID.startBreak, serverMessage);
        addToMap(ZCAjaxActionIID.endBreak, serverMessage);

        // IS the processRequest warning or not
        addToWarningMsgMap(ZCAjaxActionIID.punchIn, true);
        addToWarningMsgMap(ZCAjaxActionIID.startBreak, true);
        addToWarningMsgMap(ZCAjaxActionIID.endBreak, true);
        addToWarningMsgMap(ZCAjaxActionIID.punchOut, true);
    }
}
