/*
 * Labour thresholds of one site; eoSiteMain is the site key that EOCurrentUser matches.
 */
package com.calvolia.foundation.entity;

import com.calvolia.foundation.HWEntityObject;

/**
 * Labour law thresholds of one site (eoSiteMain).
 */
public class EOSiteLbrLaws extends HWEntityObject {

    public long eoSiteMain;
    /**
     * Weekly minutes after which overtime starts; 0 or less means the site has no weekly rule.
     */
    public long weeklyOTMnts;

    public boolean isWeeklyOTViolated(long weeklyMnts) {
        // e.g. with a limit of 2400, 2401 minutes violate and 2400 do not; a limit of 0 never
        // does.
        return weeklyOTMnts > 0 && weeklyMnts > weeklyOTMnts;
    }
}
