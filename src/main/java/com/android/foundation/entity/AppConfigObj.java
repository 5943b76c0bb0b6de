package com.android.foundation.entity;

/**
 * The server environment the app talks to: the SSO URL, whether login goes directly to the app
 * server (RIBLoginBean_authenticateUserMob) instead of the SSO login, and the environment version.
 */
public class AppConfigObj {
    public String ssoUrl;
    public boolean isDirectUrl;
    public String envVersionId;

    public void setSsoUrl(String ssoUrl) {
        this.ssoUrl = ssoUrl;
    }

    public void setEnvVersionId(String envVersionId) {
        this.envVersionId = envVersionId;
    }
}
