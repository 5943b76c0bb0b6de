/*
 * Gathers the notes passed in the fragment's arguments into two lists, manager notes and
 * broadcasts, and shows them in one list with a titled header before each non-empty group. getArgs
 * fills both lists before loadView builds the list data. The header and row callbacks therefore
 * receive either an FNUIEntityHeader or a BNENotesDetail from that data. Both kinds of item share
 * the hw_announcement_row layout, and each callback hides the part of the row the other one shows.
 * A note's site line depends on the isSiteVisible flag read with the arguments.
 */
package com.calvolia.foundation.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;

import com.android.foundation.FNDate;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.model.FNUIEntityHeader;
import com.android.foundation.util.FNConstants;
import com.android.foundation.util.FNUIUtil;
import com.calvolia.foundation.R;
import com.calvolia.foundation.bean.BNENotesData;
import com.calvolia.foundation.bean.BNENotesDetail;
import com.calvolia.foundation.ui.base.HWFragment;

import java.util.ArrayList;

/**
 * Read-only notes of one business day ("busiDate"): the manager notes, then the broadcasts, of
 * "bneNotesData" (or of every entry of "bneCrewNotesDataList"). "isSiteVisible" adds each note's
 * site.
 */
public class AnnouncementFragment extends HWFragment {

    /**
     * Notes of every BNENotesData given, in the order read: the single object first, then each
     * crew entry. The same note in two entries is kept twice.
     */
    private final ArrayList<BNENotesDetail> managerNotes = new ArrayList<>();
    private final ArrayList<BNENotesDetail> broadcastNotes = new ArrayList<>();
    /**
     * Read once from the arguments and false when absent; createRow checks it for every note.
     */
    private boolean isSiteVisible;

    @Override
    protected void getArgs() {
        // The single notes object and the crew list are each optional, and a missing one adds
        // nothing.
        BNENotesData notesData = getParcelable("bneNotesData");
        if (notesData != null) {
            addNotes(notesData);
        }
        ArrayList<BNENotesData> crewNotes = getParcelableArrayList("bneCrewNotesDataList");
        if (crewNotes != null) {
            for (BNENotesData data : crewNotes) {
                addNotes(data);
            }
        }
        // Without a busiDate argument, setSelectedDate is not called here.
        FNDate busiDate = getParcelable("busiDate");
        if (busiDate != null) {
            setSelectedDate(busiDate);
        }
        isSiteVisible = getArgsBoolean("isSiteVisible", false);
    }

    private void addNotes(BNENotesData data) {
        // Either list of an entry may be null; that entry then adds nothing to the matching list.
        if (data.managerNotes != null) {
            managerNotes.addAll(data.managerNotes);
        }
        if (data.broadcastNotes != null) {
            broadcastNotes.addAll(data.broadcastNotes);
        }
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.fnlistview_layout;
    }

    @Override
    protected void loadView() {
        addDateRangeComp((LinearLayout) findViewById(R.id.dateCompContainer), getString(R.string.calendar), false, true, null, false);
        // Rows come from listData(). When both groups are empty, the list has no items at all, not
        // even headers.
        loadAltaListView(R.layout.hw_announcement_row, listData(), true, false);
        // A transparent divider of size 0 leaves no visible line between rows.
        setListViewDivider(android.R.color.transparent, 0);
    }

    /**
     * The day's date is not shared with the other pages.
     */
    @Override
    public boolean isGlobalDateSelection() {
        return false;
    }

    @Override
    public String emptyPageText() {
        return getString(R.string.hw_no_notes);
    }

    /**
     * Manager notes always come before broadcasts. For example, 2 manager notes and 0 broadcasts
     * give [header, note, note], and 2 and 1 give five items.
     */
    private ArrayList<Object> listData() {
        ArrayList<Object> list = new ArrayList<>();
        addSection(list, R.string.hw_manager_notes, managerNotes);
        addSection(list, R.string.hw_broadcast_notes, broadcastNotes);
        return list;
    }

    private void addSection(ArrayList<Object> list, int titleResId, ArrayList<BNENotesDetail> notes) {
        // An empty group gets no header, so a day without broadcasts shows no broadcast title.
        if (notes.isEmpty()) {
            return;
        }
        FNUIEntityHeader header = new FNUIEntityHeader();
        header.setTitle(getString(titleResId));
        list.add(header);
        list.addAll(notes);
    }

    @Override
    public void createHeader(View view, Object headerObject) {
        // Headers and notes share one row layout, so the note part is hidden explicitly for a
        // header.
        view.findViewById(R.id.hwAnnouncementNote).setVisibility(View.GONE);
        FNTextView headerView = view.findViewById(R.id.hwAnnouncementHeader);
        headerView.setVisibility(View.VISIBLE);
        headerView.setText(((FNUIEntityHeader) headerObject).getTitle());
    }

    @Override
    public void createRow(View view, Object rowObject) {
        // For the same reason, a note row hides the header text view that a header row may have
        // shown.
        view.findViewById(R.id.hwAnnouncementHeader).setVisibility(View.GONE);
        view.findViewById(R.id.hwAnnouncementNote).setVisibility(View.VISIBLE);
        BNENotesDetail note = (BNENotesDetail) rowObject;
        FNUserImage userImage = view.findViewById(R.id.userImage);
        // A note without createdByMap shows no author name, and its image gets a null URL.
        String author = note.createdByMap != null ? note.createdByMap.getTitle() : null;
        userImage.setURL(note.createdByMap != null ? note.createdByMap.objUrl : null, author);
        ((FNTextView) view.findViewById(R.id.userName)).setText(author);
        ((FNTextView) view.findViewById(R.id.timing)).setText(note.timeString());
        FNTextView noteView = view.findViewById(R.id.dayNotes);
        noteView.setText(note.note);
        // Critical notes are drawn in red.
        noteView.setTextColor(note.isCritical ? FNUIUtil.getColor(R.color.red_color) : FNConstants.lightBlackColor);
        FNTextView siteView = view.findViewById(R.id.hwAnnouncementSite);
        // The site is shown only when the flag is on and the note has a non-empty site name.
        // Otherwise the text is cleared, so the view keeps no earlier site.
        boolean showSite = isSiteVisible && isNonEmptyStr(note.siteName);
        siteView.setVisibility(showSite ? View.VISIBLE : View.GONE);
        siteView.setText(showSite ? note.siteName : null);
    }
}
