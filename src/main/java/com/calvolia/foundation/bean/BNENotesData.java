/*
 * Data holder for a day's notes; both lists start empty rather than null, so callers can iterate
 * without checks.
 */
package com.calvolia.foundation.bean;

import com.calvolia.foundation.HWObject;

import java.util.ArrayList;

/**
 * The notes of a day, split into manager notes and broadcast notes. A day's raw note data holds
 * them one level down, in dayNotes.
 */
public class BNENotesData extends HWObject {

    public ArrayList<BNENotesDetail> managerNotes = new ArrayList<>();
    public ArrayList<BNENotesDetail> broadcastNotes = new ArrayList<>();
    /**
     * Left null unless set; when the raw data wraps the notes, they sit in this nested object.
     */
    public BNENotesData dayNotes;
}
