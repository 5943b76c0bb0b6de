/*
 * Backs a list widget with two lists: allItems, the list given at creation, and shownItems, which
 * getCount, getItem and getView read. A filter pass builds a new list from allItems on the
 * Filter's worker thread, and publishResults swaps it into shownItems and asks the list to redraw.
 * This class never changes the given list. getView only inflates or reuses the row view and leaves
 * the drawing to the page.
 */
package com.android.foundation.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.android.foundation.ui.base.FNFragment;
import com.android.foundation.ui.model.FNUIEntity;
import com.android.foundation.ui.model.FNUIEntityHeader;

import java.util.ArrayList;
import java.util.Locale;

/**
 * List adapter whose rows are drawn by a page: every row is inflated from rowLayout and handed to
 * the page's createHeader (FNUIEntityHeader items) or createRow (all other items). The filter
 * keeps the FNUIEntity rows whose title or details contain the typed text; other rows (results
 * already searched by the server, such as place suggestions) are always kept.
 */
public class FNListAdapter extends BaseAdapter implements Filterable {

    private final Context context;
    /**
     * This is the caller's list itself, not a copy. Changes the caller makes show up after
     * notifyDataSetChanged while no filter result replaces shownItems.
     */
    private final ArrayList<?> allItems;
    private ArrayList<?> shownItems;
    private final FNFragment rowCreator;
    private final int rowLayout;
    private Filter filter;

    public FNListAdapter(Context context, ArrayList<?> items, FNFragment rowCreator, int rowLayout) {
        this.context = context;
        this.allItems = items != null ? items : new ArrayList<>();
        this.shownItems = this.allItems;
        this.rowCreator = rowCreator;
        this.rowLayout = rowLayout;
    }

    @Override
    public int getCount() {
        return shownItems.size();
    }

    @Override
    public Object getItem(int position) {
        return shownItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in shownItems, so the same item gets a different id after
        // filtering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Headers and rows share rowLayout, so a reused view may have been either kind before.
        // createHeader and createRow therefore get the same layout in both cases.
        if (view == null) {
            Context inflaterContext = context != null ? context : parent.getContext();
            view = LayoutInflater.from(inflaterContext).inflate(rowLayout, parent, false);
        }
        Object item = getItem(position);
        if (item instanceof FNUIEntityHeader) {
            rowCreator.createHeader(view, item);
        } else {
            rowCreator.createRow(view, item, position);
        }
        return view;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            // Created lazily and then reused, so every caller gets the same Filter.
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    ArrayList<Object> matches = new ArrayList<>();
                    // Trimmed and lowercased with the same locale as textOf. Example: "  Ann "
                    // becomes "ann" and matches the title "Anna Smith". An empty text keeps every
                    // item.
                    String text = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
                    for (Object item : allItems) {
                        if (text.isEmpty() || !(item instanceof FNUIEntity) || textOf((FNUIEntity) item).contains(text)) {
                            matches.add(item);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = matches;
                    results.count = matches.size();
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // A null result brings back the full list.
                    shownItems = results.values != null ? (ArrayList<?>) results.values : allItems;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }

    private static String textOf(FNUIEntity entity) {
        StringBuilder text = new StringBuilder();
        // Fields are joined with spaces, so a typed text may span two of them. Example: title
        // "Anna" and detail1 "Smith" give "anna smith ", which matches "anna smith".
        for (Object part : new Object[]{entity.getTitle(), entity.getDetail1(), entity.getDetail2()}) {
            if (part != null) {
                text.append(part).append(' ');
            }
        }
        return text.toString().toLowerCase(Locale.getDefault());
    }
}
