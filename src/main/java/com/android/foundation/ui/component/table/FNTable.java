/*
 * Builds a grid of views once per setAdapter call. Every row is split into a cell in fixedColumn
 * and a horizontal row of cells in scrollingColumns, which sits inside a HorizontalScrollView.
 * Both columns sit side by side inside one ScrollView, so they scroll vertically together. The
 * adapter supplies the data, the column count and every cell view; FNTable only lays them out with
 * fixed sizes converted from dp. Each left cell and its right row get the same height, so the two
 * halves stay lined up row for row.
 */
package com.android.foundation.ui.component.table;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.foundation.ui.component.table.adapters.FNTableAdapter;
import com.android.foundation.ui.component.table.models.FNTableData;
import com.android.foundation.ui.component.table.models.FNTableRow;
import com.android.foundation.ui.component.table.models.FNTableRowGroup;

/**
 * A table with a fixed first column. The whole table scrolls up and down; the other columns
 * also scroll sideways. Rows are the header, then for each group its group row (only when the
 * group height is not 0) and its rows.
 */
public class FNTable extends LinearLayout {

    /**
     * Left half: one cell per row, all fixedWidth wide; it never scrolls sideways.
     */
    private final LinearLayout fixedColumn;
    /**
     * Right half: one horizontal LinearLayout per row, inside the horizontal scroller.
     */
    private final LinearLayout scrollingColumns;

    public FNTable(Context context) {
        this(context, null);
    }

    public FNTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        ScrollView verticalScroll = new ScrollView(context);
        // Lets the body stretch to the full viewport height when the rows are shorter than the
        // viewport.
        verticalScroll.setFillViewport(true);
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(HORIZONTAL);
        fixedColumn = new LinearLayout(context);
        fixedColumn.setOrientation(VERTICAL);
        body.addView(fixedColumn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        HorizontalScrollView horizontalScroll = new HorizontalScrollView(context);
        scrollingColumns = new LinearLayout(context);
        scrollingColumns.setOrientation(VERTICAL);
        horizontalScroll.addView(scrollingColumns, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // A width of 0 with weight 1 gives the scrolling part all the width left after the fixed
        // column.
        body.addView(horizontalScroll, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        verticalScroll.addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(verticalScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds the table from the adapter, replacing what was shown.
     */
    public void setAdapter(FNTableAdapter adapter) {
        // Clears both halves together, so a second call does not append under the old table.
        fixedColumn.removeAllViews();
        scrollingColumns.removeAllViews();
        FNTableData data = adapter.getData();
        FNTableData.LayoutParams sizes = data.layoutParams;
        int fixedWidth = dp(sizes.fixedColumnWidth);
        int columnWidth = dp(sizes.columnWidth);
        int columns = adapter.columnCount();

        int headerHeight = dp(sizes.headerHeight);
        // A position of -1 asks the adapter for the header's fixed-column cell.
        fixedColumn.addView(adapter.headerCell(fixedColumn, -1), new LayoutParams(fixedWidth, headerHeight));
        LinearLayout headerRow = newRow();
        for (int column = 0; column < columns; column++) {
            headerRow.addView(adapter.headerCell(headerRow, column), new LayoutParams(columnWidth, headerHeight));
        }
        scrollingColumns.addView(headerRow);

        int groupHeight = dp(sizes.groupHeight);
        int rowHeight = dp(sizes.rowHeight);
        // Counts data rows across all groups, so the positions passed to rowCell run 0, 1, 2
        // through the whole table, not per group; group rows are not counted.
        int rowPosition = 0;
        for (int groupPosition = 0; groupPosition < data.rowGroups.size(); groupPosition++) {
            FNTableRowGroup group = data.rowGroups.get(groupPosition);
            // Any group height that truncates to 0 px skips group rows entirely; the rows of each
            // group still show.
            if (groupHeight > 0) {
                fixedColumn.addView(adapter.groupCell(fixedColumn, group, groupPosition, -1), new LayoutParams(fixedWidth, groupHeight));
                LinearLayout groupRow = newRow();
                for (int column = 0; column < columns; column++) {
                    groupRow.addView(adapter.groupCell(groupRow, group, groupPosition, column), new LayoutParams(columnWidth, groupHeight));
                }
                scrollingColumns.addView(groupRow);
            }
            for (FNTableRow tableRow : group.tableRows) {
                fixedColumn.addView(adapter.rowCell(fixedColumn, tableRow, rowPosition, -1), new LayoutParams(fixedWidth, rowHeight));
                LinearLayout row = newRow();
                for (int column = 0; column < columns; column++) {
                    row.addView(adapter.rowCell(row, tableRow, rowPosition, column), new LayoutParams(columnWidth, rowHeight));
                }
                scrollingColumns.addView(row);
                rowPosition++;
            }
        }
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        return row;
    }

    /**
     * Converts dp to pixels by truncation, e.g. 50 dp at density 2.75 gives 137.5, stored as 137
     * px.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
