package com.android.foundation.entity;

/**
 * Base of the logged-in user. serverTime is the server's clock (epoch milliseconds) when the user
 * was sent; the app clock starts from it.
 */
public class FNUser {
    public long serverTime;

    /** True when the user also belongs to another organisation (the side navigation offers a change). */
    public boolean hasOtherOrganisation() {
        return false;
    }
}
