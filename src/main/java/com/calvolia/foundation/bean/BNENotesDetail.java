/*
 * Holds one note and builds its byline: timeString turns the stored creation time into a time of
 * day, and noteAddedBySiteWise joins author, optional site and that time.
 */
package com.calvolia.foundation.bean;

import com.android.foundation.util.FNTimeUtil;
import com.calvolia.foundation.HWObject;
import com.calvolia.foundation.entity.EOEmpMain;

/**
 * One note: its text, author (createdByMap), creation time and site. A note is either a manager
 * note or a broadcast to everyone.
 */
public class BNENotesDetail extends HWObject {

    public String note;
    public boolean isCritical;
    public boolean isBroadcast;
    public EOEmpMain createdByMap;
    public String createdAt;
    public String siteName;

    /**
     * Every note that is not a broadcast counts as a manager note.
     */
    public boolean isManagerNote() {
        return !isBroadcast;
    }

    /**
     * The time of day the note was added; empty without a creation time.
     */
    public String timeString() {
        return isNonEmptyStr(createdAt) ? FNTimeUtil.getTimestamp(createdAt).timeString().toString() : "";
    }

    /**
     * "Author, time", or "Author - site, time" when withSite is set and the note names a site.
     */
    public String noteAddedBySiteWise(boolean withSite) {
        // A missing author, or an author without a name, gives an empty author rather than null.
        String author = createdByMap != null && createdByMap.getTitle() != null ? createdByMap.getTitle() : "";
        if (withSite && isNonEmptyStr(siteName)) {
            author = author + " - " + siteName;
        }
        String time = timeString();
        // Without a time the comma is dropped, e.g. author "A", site "S", withSite true and no
        // creation time gives "A - S".
        return isNonEmptyStr(time) ? author + ", " + time : author;
    }
}
