package com.android.foundation.entity;

/**
 * Version control detail sent with the logged-in user when a newer app version exists;
 * isStopPrevVersion means this version may no longer be used.
 */
public class EOAppVCDetail {
    public boolean isStopPrevVersion;
}
