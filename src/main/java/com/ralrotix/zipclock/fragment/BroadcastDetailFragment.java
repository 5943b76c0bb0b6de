/*
 * Shows a read-only list of broadcast notes passed in through the fragment arguments, under a
 * date-range component set to two weeks. No request is made here: getArgs reads the list once, and
 * loadView adds the date component and binds the list. Each row shows the note text and who added
 * it.
 */
package com.ralrotix.zipclock.fragment;

import android.view.View;
import android.widget.LinearLayout;

import com.android.foundation.R;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNEnum;
import com.android.foundation.util.FNUIUtil;
import com.calvolia.foundation.bean.BNENotesDetail;
import com.calvolia.foundation.ui.base.HWFragment;

import java.util.ArrayList;

public class BroadcastDetailFragment extends HWFragment {

    /**
     * Read once in getArgs from the "broadcastList" argument and given to the list in loadView.
     */
    private ArrayList<BNENotesDetail> bneNotesDetailsList;

    @Override
    protected int fragmentLayout() {return com.ralrotix.zipclock.activities.R.layout.fnlistview_layout;}

    @Override
    protected void getArgs() {
        bneNotesDetailsList = getParcelableArrayList("broadcastList");
    }

    @Override
    protected void loadView() {
        // Places the date-range component in dateCompContainer with the calendar label; its range
        // type comes from getDateTypeIID.
        addDateRangeComp((LinearLayout) findViewById(R.id.dateCompContainer),getString(com.ralrotix.zipclock.activities.R.string.calendar), false, true, null, false);
        loadAltaListView(com.ralrotix.zipclock.activities.R.layout.emp_broadcast_view, bneNotesDetailsList, true, false);
        setListViewDivider(android.R.color.transparent, 0);
    }

    @Override
    protected void setAccessibility() {
    }

    @Override
    protected void setClickListeners() {
    }

    @Override
    protected void dataToView() {
    }

    @Override
    public void createRow(View view, Object obj) {
        BNENotesDetail bneNotesDetail = (BNENotesDetail) obj;
        // The shared broadcast row is switched to its detail form: the summary message and explore
        // views are hidden, and the detail view is shown with an orange colour strip.
        view.findViewById(com.ralrotix.zipclock.activities.R.id.broadcastRowMsg).setVisibility(View.GONE);
        view.findViewById(com.ralrotix.zipclock.activities.R.id.broadcastDetailView).setVisibility(View.VISIBLE);
        view.findViewById(R.id.explore).setVisibility(View.GONE);
        view.findViewById(com.ralrotix.zipclock.activities.R.id.rowColor).setBackgroundColor(FNUIUtil.getColor(com.ralrotix.zipclock.activities.R.color.orange_color));
        FNTextView msg = view.findViewById(com.ralrotix.zipclock.activities.R.id.broadcastMsg);
        FNTextView addedBy = view.findViewById(com.ralrotix.zipclock.activities.R.id.broadcastAddedBy);
        msg.setText(bneNotesDetail.note);
        addedBy.setText(bneNotesDetail.noteAddedBySiteWise(false));
    }

    @Override
    public FNEnum getDateTypeIID() {
        // Sets the date-range component to a two-week range.
        return FNEnum.TWO_WEEK;
    }

    @Override
    public void execute(View view) {

    }
}
