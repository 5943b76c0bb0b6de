package com.ralrotix.zipclock.entity;

import com.android.foundation.FNTransient;
import com.calvolia.foundation.HWEntityObject;

public class EOAdjustPunch extends HWEntityObject {

    public String textDescription;
    public boolean isActive;
    // this is not from server side and will be used at client side for selection sake.
    @FNTransient
    private transient boolean isChecked;

    /**
     * Selection state is transient, so it is lost whenever the object is serialized or rebuilt.
     */
    public void setChecked(boolean checked) {
        this.isChecked = checked;
    }

    public boolean isChecked() {
        return isChecked;
    }
}
