/*
 * Selection keys held as boxed Longs, so a key the server did not send stays null instead of 0.
 */
package com.calvolia.foundation.entity;

import com.calvolia.foundation.HWObject;

/**
 * The keys of the current selection, sent with every request as selectedObjectHash: customer
 * (scPK), customer user (scuPK), site (ssPK), app (saPK), alta user (sauPK, smobuPK) and the
 * setup wizard's index (wIndex).
 */
public class EOSelectedObject extends HWObject {

    public Long scPK;
    public Long scuPK;
    public Long ssPK;
    public Long saPK;
    public Long sauPK;
    public Long smobuPK;
    /**
     * Boxed so it can be null; the setter takes an int, so once set it never becomes null again.
     */
    private Integer wIndex;

    /**
     * Null when the server sent no wizard index.
     */
    public Integer getwIndex() {
        return wIndex;
    }

    public void setwIndex(int wIndex) {
        this.wIndex = wIndex;
    }
}
