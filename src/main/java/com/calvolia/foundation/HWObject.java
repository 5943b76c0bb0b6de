/*
 * Common base of the calvolia model objects. They parcel themselves as gson JSON and reach the
 * running application, the logged-in user, the selected site and the current date and time through
 * shortcut methods. writeToParcel and CREATOR form one pair: the class name is written first, so
 * the reader can rebuild the exact subclass.
 */
package com.calvolia.foundation;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.foundation.FNApplication;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.FNDate;
import com.android.foundation.FNObject;
import com.android.foundation.FNTimestamp;
import com.android.foundation.json.FNGson;
import com.android.foundation.util.FNTimeUtil;
import com.calvolia.foundation.entity.EOCurrentUser;
import com.calvolia.foundation.entity.EOSiteMain;

/**
 * Base of the calvolia beans and entities. An object travels through a Parcel as its class name
 * followed by its JSON, so every subclass is parcelable without a CREATOR of its own. Fields that
 * gson leaves out (transient, FNTransient) are not carried and come back at their defaults.
 */
public class HWObject extends FNObject implements Parcelable, Cloneable {

    public static final Creator<HWObject> CREATOR = new Creator<HWObject>() {
        @Override
        public HWObject createFromParcel(Parcel in) {
            // Reads must follow writeToParcel's order: class name first, then JSON.
            String className = in.readString();
            String json = in.readString();
            try {
                // The class is loaded through HWObject's class loader and initialised. An unknown
                // name becomes an IllegalStateException rather than a null result.
                Class<?> type = Class.forName(className, true, HWObject.class.getClassLoader());
                // The result is cast to HWObject, so the parcelled class must be an HWObject
                // subclass.
                return (HWObject) FNGson.store().fromJson(type, json);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Unknown parcelled class " + className, e);
            }
        }

        @Override
        public HWObject[] newArray(int size) {
            return new HWObject[size];
        }
    };

    /**
     * Hook for subclasses that build derived data once the server data is loaded. The callers run
     * it themselves after a response.
     */
    public void init() {
    }

    /**
     * A shallow copy: fields that hold objects or lists are shared with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public FNApplication application() {
        return FNApplicationHelper.application();
    }

    public HWApplication hwApplication() {
        return FNApplicationHelper.application(HWApplication.class);
    }

    public EOCurrentUser currentUser() {
        return hwApplication().getLoggedInUser();
    }

    /**
     * Null while no user is logged in.
     */
    public EOSiteMain selectedSite() {
        EOCurrentUser user = currentUser();
        return user != null ? user.selectedSite() : null;
    }

    public FNDate currentDate() {
        return FNDate.currentDate();
    }

    public FNTimestamp currentTime() {
        return FNTimeUtil.currentTime();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only two strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // getClass() writes the runtime subclass, not HWObject, so CREATOR can rebuild the same
        // type; the flags are not used.
        dest.writeString(getClass().getName());
        dest.writeString(FNGson.store().toJson(this));
    }
}
