/*
 * Plain data holder read directly by callers; selectedObjectHash carries the selection keys to use
 * at redirectUrl.
 */
package com.calvolia.foundation.entity;

import com.calvolia.foundation.HWObject;

/**
 * Where a customer's app runs (redirectUrl) and the selection to use there, with an optional
 * downtime notice.
 */
public class EOAppInstance extends HWObject {

    public String redirectUrl;
    public EOSelectedObject selectedObjectHash;
    public boolean isNotifExists;
    public String notifTemplate;
}
