package com.android.foundation.bean;

import com.android.foundation.entity.AppConfigObj;

/**
 * One server environment offered by the app URL picker (list read by FNAppConfigLoadTask).
 */
public class BNEAppInfo {
    public String appName;
    public String ssoUrl;
    public String envVersionId;
    public boolean isDirectUrl;

    /**
     * The config to store (FNApplication.storeAppConfig) when this environment is picked.
     */
    public AppConfigObj appConfig() {
        AppConfigObj config = new AppConfigObj();
        config.setSsoUrl(ssoUrl);
        config.setEnvVersionId(envVersionId);
        config.isDirectUrl = isDirectUrl;
        return config;
    }
}
