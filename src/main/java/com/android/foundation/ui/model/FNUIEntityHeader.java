/*
 * Adds one flag to the parcelled row of FNUIEntity. The flag is written after all the parent's
 * fields and read back in the same place.
 */
package com.android.foundation.ui.model;

import android.os.Parcel;

/**
 * A section header row of a list. hasSuperHeader marks a header that starts a top-level group
 * (drawn with the list's super-header style).
 */
public class FNUIEntityHeader extends FNUIEntity {

    public boolean hasSuperHeader;

    public FNUIEntityHeader() {
    }

    protected FNUIEntityHeader(Parcel in) {
        super(in);
        // This read must follow super(in), which consumes every parent field, to stay aligned with
        // writeToParcel.
        hasSuperHeader = in.readByte() != 0;
    }

    public boolean hasSuperHeader() {
        return hasSuperHeader;
    }

    public void setHasSuperHeader(boolean hasSuperHeader) {
        this.hasSuperHeader = hasSuperHeader;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (hasSuperHeader ? 1 : 0));
    }

    /**
     * Parcel finds the creator through the concrete class written with the object. This creator
     * therefore restores a header with its flag, not a plain FNUIEntity.
     */
    public static final Creator<FNUIEntityHeader> CREATOR = new Creator<FNUIEntityHeader>() {
        @Override
        public FNUIEntityHeader createFromParcel(Parcel in) {
            return new FNUIEntityHeader(in);
        }

        @Override
        public FNUIEntityHeader[] newArray(int size) {
            return new FNUIEntityHeader[size];
        }
    };
}
