/*
 * Login response read with Gson that also resolves per-customer user data: when custUserArray
 * lists several customers, lookups pick the entry whose customer primary key matches the
 * application's selected object or a given key, and fall back to custUser when the array is empty.
 * It also interprets routeUrl to decide whether the next step is second-level authentication or a
 * password change.
 */
package com.calvolia.foundation.entity;

import com.google.gson.annotations.SerializedName;
import com.calvolia.foundation.HWObject;

import java.util.ArrayList;

public class EOLoginResponse extends HWObject {

    public String authCode;
    /**
     * Filled from the JSON key "instanceUrl"; redirectUrl() prefers a customer-specific URL over
     * it.
     */
    @SerializedName("instanceUrl")
    public String redirectUrl;
    public String routeUrl;
    public String HWUniqueID;
    public long siteAppID;
    public String loggerEndTime;
    public String remoteLoggerUrl;
    public String remoteLoggerApiKey;
    public String alertDashboardUrl;
    public String alertDashboardApiKey;
    public String expMgmtUrl;
    public String expMgmtAPIKey;
    public boolean isRegisteredAtSSO;
    public boolean isIDPEnabled;
    public EOSelectedObject selectedObjectHash;
    public EOCustUser custUser;
    public ArrayList<EOCustUser> custUserArray = new ArrayList<>();
    /**
     * Zero or negative counts as unset, and the application default is used instead.
     */
    private int charCountForPlaceSearch;

    public String getRouteUrl() {
        return routeUrl == null ? "" : routeUrl;
    }

    /**
     * An empty array or null key returns custUser; otherwise returns the entry whose customer key
     * matches, or null when none does.
     */
    public EOCustUser custUserForCustomer(Long selectedCustomer) {
        if (isEmpty(custUserArray) || selectedCustomer == null) {
            return custUser;
        }
        for (EOCustUser cu : custUserArray) {
            if (cu.eoCustomer().primaryKey == selectedCustomer.longValue()) {
                return cu;
            }
        }
        return null;
    }

    public String orgName() {
        EOSelectedObject so = hwApplication().selectedObject();
        EOCustUser eoCustUser = custUserForCustomer(so != null ? so.scPK : null);
        return eoCustUser != null ? eoCustUser.eoCustomer().getOrgName() : null;
    }

    public String redirectUrl() {
        EOSelectedObject so = hwApplication().selectedObject();
        Long sc = so != null ? so.scPK : null;
        EOCustUser cu = sc != null ? custUserForCustomer(sc) : null;
        // Uses the matched customer's loginMap URL when present, else this response's top-level
        // redirectUrl.
        return cu != null && cu.loginMap != null ? cu.loginMap.redirectUrl : redirectUrl;
    }

    public String emailID() {
        return !isEmpty(custUserArray) ? custUserArray.get(0).emailID : null;
    }

    public EOAltaUser eoAltaUser(Long customerKey) {
        EOCustUser eoCustUser = eoCustUser(customerKey);
        return eoCustUser != null ? eoCustUser.eoAltaUser() : null;
    }

    /**
     * With one entry the first entry is returned whatever the key; lookup by key happens only with
     * two or more entries and a positive key, and may then return null.
     */
    public EOCustUser eoCustUser(Long customerKey) {
        return isEmpty(custUserArray) ? custUser :
                (custUserArray.size() > 1 && customerKey != null && customerKey > 0) ? custUserForCustomer(customerKey) : custUserArray.get(0);
    }

    /**
     * Case-insensitive comparison; a null routeUrl reads as empty and gives false.
     */
    public boolean isSecondLevelAuthEnabled() {
        return isNonEmptyStr(getRouteUrl()) && getRouteUrl().equalsIgnoreCase("secondLevelAuth");
    }

    public int charCountForPlaceSearch() {
        return charCountForPlaceSearch <= 0 ? hwApplication().defaultCharCountForPlaceSearch() : charCountForPlaceSearch;
    }

    public boolean isResetPasswordPage() {
        return isNonEmptyStr(getRouteUrl()) && getRouteUrl().equalsIgnoreCase("changePassword");
    }
}
