package com.android.foundation.entity;

/**
 * The metaDataHash of a request body: which view on which screen sent it.
 */
public class FNMetaData {
    public String viewID;
    public String screenName;

    public FNMetaData(FNView view) {
        this.viewID = view.viewID();
        this.screenName = view.screenName();
    }
}
