/*
 * A row object whose public fields are used directly or through the accessors, and which can
 * travel in a Bundle or Intent as a Parcelable. writeToParcel and the Parcel constructor share one
 * fixed field order, with one-byte markers for the nullable key and for the tag's kind.
 * FNUIEntityHeader appends its own field after this order, so any field added here must be written
 * and read at the same position in both methods.
 */
package com.android.foundation.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A generic list row / picker item: a key, a title, up to two detail texts, a checked state and a
 * free tag holding the object the row stands for. The tag travels through a Parcel only when it
 * is itself Parcelable or Serializable.
 */
public class FNUIEntity implements Parcelable {

    /**
     * Boxed so that "no key" stays distinct from 0 inside the parcel, though getPrimaryKey reports
     * both as 0.
     */
    public Long primaryKey;
    public long parentPK;
    public String title;
    public String detail1;
    public String detail2;
    public boolean isChecked;
    public Object tag;

    public FNUIEntity() {
    }

    protected FNUIEntity(Parcel in) {
        // The read order must match writeToParcel exactly. A 0 marker means the key was null and
        // no long follows.
        primaryKey = in.readByte() == 0 ? null : in.readLong();
        parentPK = in.readLong();
        title = in.readString();
        detail1 = in.readString();
        detail2 = in.readString();
        isChecked = in.readByte() != 0;
        // Marker 1 means a Parcelable tag and 2 a Serializable tag; any other value means no tag.
        // A tag of neither kind is therefore null after a round trip.
        switch (in.readByte()) {
            case 1:
                tag = in.readParcelable(FNUIEntity.class.getClassLoader());
                break;
            case 2:
                tag = in.readSerializable();
                break;
            default:
                tag = null;
                break;
        }
    }

    /** The key, 0 when none is set. */
    public long getPrimaryKey() {
        return primaryKey == null ? 0L : primaryKey;
    }

    public void setPrimaryKey(long primaryKey) {
        // Autoboxes, so after any call primaryKey is no longer null.
        this.primaryKey = primaryKey;
    }

    public long getParentPK() {
        return parentPK;
    }

    public void setParentPK(long parentPK) {
        this.parentPK = parentPK;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail1() {
        return detail1;
    }

    public void setDetail1(CharSequence detail1) {
        // Only the text is kept; toString drops any styling spans of a Spanned input.
        this.detail1 = detail1 == null ? null : detail1.toString();
    }

    public String getDetail2() {
        return detail2;
    }

    public void setDetail2(CharSequence detail2) {
        this.detail2 = detail2 == null ? null : detail2.toString();
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (primaryKey == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(primaryKey);
        }
        dest.writeLong(parentPK);
        dest.writeString(title);
        dest.writeString(detail1);
        dest.writeString(detail2);
        dest.writeByte((byte) (isChecked ? 1 : 0));
        // Parcelable is checked first, so a tag that is both Parcelable and Serializable is
        // written as a Parcelable.
        if (tag instanceof Parcelable) {
            dest.writeByte((byte) 1);
            dest.writeParcelable((Parcelable) tag, flags);
        } else if (tag instanceof Serializable) {
            dest.writeByte((byte) 2);
            dest.writeSerializable((Serializable) tag);
        } else {
            dest.writeByte((byte) 0);
        }
    }

    public static final Creator<FNUIEntity> CREATOR = new Creator<FNUIEntity>() {
        @Override
        public FNUIEntity createFromParcel(Parcel in) {
            return new FNUIEntity(in);
        }

        @Override
        public FNUIEntity[] newArray(int size) {
            return new FNUIEntity[size];
        }
    };
}
