/*
 * Plain holder mapped from the response; data is its only field.
 */
package com.calvolia.foundation.ui.activities;

/**
 * Result of RIBClockBean_serverTime (read under the key "result"): the server's current time in
 * milliseconds, from which the main activity restarts the clock.
 */
public class ServerTime {
    public long data;
}
