/*
 * Site record with location, geofence, tip and punch settings; its accessors turn missing data
 * into null or a fallback. The coordinates count as unset only when both are 0, and the store time
 * zone falls back to the application's when the site names none. The nested EOAppMain carries the
 * site's app subscription.
 */
package com.calvolia.foundation.entity;

import com.android.foundation.util.FNDateUtil;
import com.calvolia.foundation.HWEntityObject;
import com.calvolia.foundation.HWObject;

import java.util.TimeZone;

/**
 * A site (store) of the customer with its location, geofence and punch settings.
 */
public class EOSiteMain extends HWEntityObject {

    public String textDescription;
    /**
     * Time zone of the store, as the server names it (FNDateUtil.timeZoneId reads it).
     */
    public String fullTimeZone;
    public double siteLatitude;
    public double siteLongitude;
    public int rangeRadius;
    public boolean isGeoLocEnable;
    public boolean eoCustomer_allowGeoLocPunch;
    public boolean isSelectedUserEmpExist;
    public boolean isPOSConfigured;
    public boolean enableTips;
    public boolean showTips;
    public boolean showCCTips;
    public int closePunIfEmpClockExceedsXMins;
    /**
     * Quarter-hour index at which the store's business day starts.
     */
    public int storeOpenIndex;
    public EOAppMain appMain;

    public String getTextDescription() {
        return textDescription;
    }

    public boolean isGeoLocEnable() {
        return isGeoLocEnable;
    }

    public boolean isPOSConfigured() {
        return isPOSConfigured;
    }

    /**
     * Null while the site has no position (both coordinates 0).
     */
    public String getSiteLatitude() {
        // e.g. latitude 0 with longitude 12.5 still counts as a position and yields "0.0".
        return hasLocation() ? String.valueOf(siteLatitude) : null;
    }

    public String getSiteLongitude() {
        // Same rule as the latitude: null only when both coordinates are 0.
        return hasLocation() ? String.valueOf(siteLongitude) : null;
    }

    private boolean hasLocation() {
        // Either coordinate being non-zero is enough.
        return siteLatitude != 0 || siteLongitude != 0;
    }

    /**
     * Without a store time zone the application's time zone applies.
     */
    public TimeZone storeTimezone() {
        // A null or empty name falls back; the application's time zone object is converted with
        // toTimeZone.
        return isNonEmptyStr(fullTimeZone) ? TimeZone.getTimeZone(FNDateUtil.timeZoneId(fullTimeZone))
                : hwApplication().timezone().toTimeZone();
    }

    public EOAppMain getAppMain() {
        return appMain;
    }

    /**
     * The app subscription of the site; its edition decides which features are loaded.
     */
    public static class EOAppMain extends HWObject {

        /**
         * Edition of the app, as a string the server sends.
         */
        public String appEditionLevel;

        public String getAppEditionLevel() {
            return appEditionLevel;
        }
    }
}
