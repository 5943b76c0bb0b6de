/*
 * Plain model; FNTable lays out tableRows in list order after the group row.
 */
package com.android.foundation.ui.component.table.models;

import java.util.ArrayList;

/**
 * A group of table rows, shown under a group row when the table's group height is not 0.
 */
public class FNTableRowGroup {

    public ArrayList<FNTableRow> tableRows = new ArrayList<>();
}
