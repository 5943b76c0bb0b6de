/*
 * Plain mutable model: cells starts empty and fixColCell stays null until set; FNTableAdapter
 * reads both.
 */
package com.android.foundation.ui.component.table.models;

import com.android.foundation.ui.model.FNUIEntity;

import java.util.ArrayList;

/**
 * One table row: the cell of the fixed first column and the cells of the scrolling columns.
 */
public class FNTableRow {

    public FNUIEntity fixColCell;
    public ArrayList<FNUIEntity> cells = new ArrayList<>();
}
