/*
 * Holds one table's content and sizes; FNTable reads header, rowGroups and layoutParams in
 * setAdapter and scales the sizes from dp to pixels.
 */
package com.android.foundation.ui.component.table.models;

import java.util.ArrayList;

/**
 * What an FNTable shows: the header row, the row groups and the sizes.
 */
public class FNTableData {

    public final FNTableRow header;
    public final ArrayList<FNTableRowGroup> rowGroups;
    public final LayoutParams layoutParams;

    public FNTableData(FNTableRow header, ArrayList<FNTableRowGroup> rowGroups, LayoutParams layoutParams) {
        this.header = header;
        this.rowGroups = rowGroups;
        this.layoutParams = layoutParams;
    }

    /**
     * Sizes in dp. A group height of 0 shows no group rows.
     */
    public static class LayoutParams {

        /**
         * Used for both widths until setColumnWidths is called.
         */
        private static final int DEFAULT_COLUMN_WIDTH = 100;

        public final int headerHeight;
        public final int groupHeight;
        public final int rowHeight;
        /**
         * The widths are mutable, unlike the heights, so they can be set after construction.
         */
        public int fixedColumnWidth = DEFAULT_COLUMN_WIDTH;
        public int columnWidth = DEFAULT_COLUMN_WIDTH;

        /**
         * Every row of a kind gets the same height; there is no sizing per row.
         */
        public LayoutParams(int headerHeight, int groupHeight, int rowHeight) {
            this.headerHeight = headerHeight;
            this.groupHeight = groupHeight;
            this.rowHeight = rowHeight;
        }

        /**
         * @param fixedColumnWidth width of the fixed first column
         * @param columnWidth      width of every other column
         */
        public void setColumnWidths(int fixedColumnWidth, int columnWidth) {
            this.fixedColumnWidth = fixedColumnWidth;
            this.columnWidth = columnWidth;
        }
    }
}
