/*
 * Data holder for one employee job code, read directly by callers; isActive and enableTip are
 * flags of this job only.
 */
package com.calvolia.foundation.entity;

import com.calvolia.foundation.HWEntityObject;

/**
 * A job code of an employee (eoCustJobTitle is the customer's job title behind it, 0 when none).
 * incrementedRate is added to the employee's pay rate while working this job.
 */
public class EOEmpJobCode extends HWEntityObject {

    public long eoCustJobTitle;
    public String jobTitle;
    public boolean isActive;
    public boolean enableTip;
    public long incrementedRate;
}
