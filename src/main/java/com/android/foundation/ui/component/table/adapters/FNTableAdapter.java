/*
 * Turns FNTableData into cell views for FNTable. Each cell call inflates a fresh copy of
 * cellLayoutId without attaching it to the parent. It hands that view to the FNTableCellCreator
 * together with the model and position, and returns whatever view the creator gives back. A
 * negative cellPosition marks the fixed first column throughout.
 */
package com.android.foundation.ui.component.table.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.foundation.ui.component.table.models.FNTableData;
import com.android.foundation.ui.component.table.models.FNTableRow;
import com.android.foundation.ui.component.table.models.FNTableRowGroup;
import com.android.foundation.ui.model.FNUIEntity;

/**
 * Makes the cells of an FNTable: each cell is the given cell layout, inflated and then filled by
 * the FNTableCellCreator.
 */
public class FNTableAdapter {

    /**
     * Fills one inflated cell layout and returns the view to show. isFixedColCell tells the cell
     * of the fixed first column (its cellPosition is -1); other cells count from 0.
     */
    public interface FNTableCellCreator {

        View createTblHdrCell(FNUIEntity cellEntity, View baseView, boolean isFixedColCell, int cellPosition);

        View createTblRowCell(FNTableRow tableRow, View baseView, boolean isFixedColCell, int rowPosition, int cellPosition);

        View createTblGrpCell(FNTableRowGroup tableRowGroup, View baseView, boolean isFixedColCell, int rowPosition, int cellPosition);
    }

    private final LayoutInflater inflater;
    private final FNTableData data;
    private final int cellLayoutId;
    private final FNTableCellCreator cellCreator;

    public FNTableAdapter(Context context, FNTableData data, int cellLayoutId, FNTableCellCreator cellCreator) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.cellLayoutId = cellLayoutId;
        this.cellCreator = cellCreator;
    }

    public FNTableData getData() {
        return data;
    }

    /**
     * Number of scrolling columns, as many as the header has cells.
     */
    public int columnCount() {
        // The table builds this many scrolling cells for every row, whatever the size of that
        // row's own cells list.
        return data.header.cells.size();
    }

    public View headerCell(ViewGroup parent, int cellPosition) {
        boolean isFixed = cellPosition < 0;
        // Any negative position takes the header's fixColCell; 0 and above index header.cells.
        FNUIEntity entity = isFixed ? data.header.fixColCell : data.header.cells.get(cellPosition);
        return cellCreator.createTblHdrCell(entity, inflate(parent), isFixed, cellPosition);
    }

    public View rowCell(ViewGroup parent, FNTableRow row, int rowPosition, int cellPosition) {
        // The row model is passed whole; picking the cell at cellPosition is left to the creator.
        return cellCreator.createTblRowCell(row, inflate(parent), cellPosition < 0, rowPosition, cellPosition);
    }

    public View groupCell(ViewGroup parent, FNTableRowGroup group, int groupPosition, int cellPosition) {
        return cellCreator.createTblGrpCell(group, inflate(parent), cellPosition < 0, groupPosition, cellPosition);
    }

    private View inflate(ViewGroup parent) {
        // With attachToRoot false the parent supplies only layout params; FNTable adds the view
        // itself with its own sizes.
        return inflater.inflate(cellLayoutId, parent, false);
    }
}
