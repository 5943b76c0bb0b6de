/*
 * Two durations sent by the server, stored as doubles so fractional seconds are kept.
 */
package com.calvolia.foundation.entity;

import com.calvolia.foundation.HWObject;

/**
 * Timers of a sent one-time password, in seconds: how long it stays valid and when it may be
 * sent again.
 */
public class EOOtpTimer extends HWObject {

    public double otpExpiryTime;
    public double resendOTPTime;
}
