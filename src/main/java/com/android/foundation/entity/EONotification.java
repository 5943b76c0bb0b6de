package com.android.foundation.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A notification that opened the app; customerPK names the customer it belongs to.
 */
public class EONotification implements Parcelable {
    public long customerPK;

    public EONotification() {
    }

    protected EONotification(Parcel in) {
        customerPK = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(customerPK);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EONotification> CREATOR = new Creator<EONotification>() {
        @Override
        public EONotification createFromParcel(Parcel in) {
            return new EONotification(in);
        }

        @Override
        public EONotification[] newArray(int size) {
            return new EONotification[size];
        }
    };
}
