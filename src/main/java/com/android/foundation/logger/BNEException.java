/*
 * A plain data holder with only public fields. setThrowable fills the exception part and the app
 * fills the rest.
 */
package com.android.foundation.logger;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The context of an exception report: who and where (customer, user, site, filled by the app's
 * exception map), what (exception class, message, stack trace) and on which app and device.
 */
public class BNEException {
    public String customerEmailID;
    public Long customerPk;
    public String custUserEmailID;
    public Long custUserPK;
    public String param1Value;
    public String siteMainID;
    public Long sitePk;

    public String exceptionClass;
    public String exceptionMsg;
    public String stackTrace;
    public String appName;
    public String versionName;
    public String deviceModel;
    public String deviceOS;

    /**
     * A null throwable leaves the three exception fields untouched. The stack trace is the full
     * printStackTrace text, causes included, and exceptionMsg may be null.
     */
    public void setThrowable(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        exceptionClass = throwable.getClass().getName();
        exceptionMsg = throwable.getMessage();
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        stackTrace = writer.toString();
    }
}
