/*
 * Lets the user pick one employee for a shift offer and posts that choice to the server. getArgs
 * reads the shift and the eligible-offer arguments, then loadView sorts both employee lists and
 * buildPage flattens them into one list of section headers, offer rows and placeholder entries for
 * empty sections. The base list calls createHeader or createRow for each item. Tapping a row or
 * its radio stores selectedEmp, enables the assign button and redraws the list so only the
 * matching row is checked. execute sends the shift key and the chosen employee key, and after a
 * successful response either returns to the home fragment or reloads the previous screen.
 */
package com.ralrotix.zipclock.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.ralrotix.zipclock.activities.R;
import com.ralrotix.zipclock.entity.EOEligibleEmpOffer;
import com.ralrotix.zipclock.entity.EOEmpShift;
import com.ralrotix.zipclock.entity.EOEmpShiftOffer;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNCheckBox;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.ui.model.FNUIEntity;
import com.android.foundation.ui.model.FNUIEntityHeader;
import com.android.foundation.util.FNFontUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.calvolia.foundation.ui.base.HWFragment;

import java.util.ArrayList;

public class ZCEmployeePickerFragment extends HWFragment {
    /**
     * Stays null until a row is tapped, and execute does nothing while it is null; the checked
     * state of each row is derived from this field by comparing empPk.
     */
    private EOEmpShiftOffer selectedEmp = null;
    private EOEmpShift eoEmpShift;
    private EOEligibleEmpOffer eoEligibleEmpOffer;
    /**
     * Holds FNUIEntityHeader section headers, EOEmpShiftOffer rows and FNUIEntity placeholders in
     * display order. buildPage always appends both headers, so the list is never empty once it has
     * run, and dataToView therefore adds the footer.
     */
    private final ArrayList<Object> listViewObjects = new ArrayList<>();
    /**
     * Assigned only in addFooter, and checkChangedListener calls it directly, so the footer must
     * exist before any row can be tapped.
     */
    private FNButton assignButton;

    @Override
    protected void getArgs() {
        eoEligibleEmpOffer = getParcelable("eoEligibleEmpOffer");
        eoEmpShift = getParcelable("eoEmpShift");
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.fnlistview_layout;
    }

    @Override
    public boolean isSearchEnable() {
        return true;
    }

    @Override
    protected void loadView() {
        // Sorts both argument lists in place by their title field. buildPage fetches the argument
        // again and sorts those lists before adding the rows.
        FNListSort.sort(eoEligibleEmpOffer.availableEmployees, "title");
        FNListSort.sort(eoEligibleEmpOffer.unavailableEmployees, "title");

        buildPage();
    }

    @Override
    protected void dataToView() {
        if (listViewObjects.size() > 0) {
            addFooter();
        }
    }

    @Override
    protected void setClickListeners() {

    }

    @Override
    protected void setAccessibility() {

    }

    private void buildPage() {
        EOEligibleEmpOffer eoOffer = getParcelable("eoEligibleEmpOffer");

        //
        // available employees
        //
        FNUIEntityHeader header = new FNUIEntityHeader();
        header.setHasSuperHeader(true);
        header.setTitle(FNStringUtil.getStringForID(R.string.eligEmpshift));
        listViewObjects.add(header);

        FNListSort.sort(eoOffer.availableEmployees, "title");

        for (EOEmpShiftOffer offer : eoOffer.availableEmployees) {
            // Any non-negative isOfferAccepted sets the entity's isChecked flag. The radio drawn
            // in createRow follows selectedEmp instead.
            if (offer.isOfferAccepted > -1) {
                offer.isChecked = true;
            }
            listViewObjects.add(offer);
        }

        // An empty section gets a single FNUIEntity placeholder, which createRow draws as red text
        // in place of an employee row.
        if (isEmpty(eoOffer.availableEmployees)) {
            FNUIEntity noEligibleCoWorker = new FNUIEntity();
            noEligibleCoWorker.setTitle(FNStringUtil.getStringForID(R.string.noEligibleCoWorker));
            listViewObjects.add(noEligibleCoWorker);
        }

        //
        // Others
        //
        FNUIEntityHeader othersHeader = new FNUIEntityHeader();
        othersHeader.setHasSuperHeader(true);
        othersHeader.setTitle(FNStringUtil.getStringForID(R.string.others));
        listViewObjects.add(othersHeader);

        FNListSort.sort(eoOffer.unavailableEmployees, "title");

        for (EOEmpShiftOffer offer : eoOffer.unavailableEmployees) {
            if (offer.isOfferAccepted > -1) {
                offer.isChecked = true;
            }
            listViewObjects.add(offer);
        }

        if (isEmpty(eoOffer.unavailableEmployees)) {
            FNUIEntity noIneligibleCoworker = new FNUIEntity();
            noIneligibleCoworker.setTitle(FNStringUtil.getStringForID(R.string.noIneligibleCoworker));
            listViewObjects.add(noIneligibleCoworker);
        }

        loadAltaListView(R.layout.shiftoffer_row, listViewObjects);
    }

    @Override
    public <T> void loadAltaListView(int viewId, ArrayList<T> values) {
        // The list is then limited to a single choice and drawn with a transparent, zero-height
        // divider.
        super.loadAltaListView(viewId, values, false, true);
        setListViewChoiceMode(ListView.CHOICE_MODE_SINGLE);
        setListViewDivider(android.R.color.transparent, 0);
    }

    private void addFooter() {
        LinearLayout footerLayout = findViewById(R.id.footerLayout);

        footerLayout.setVisibility(View.VISIBLE);

        assignButton = findViewById(R.id.submitButton);
        findViewById(R.id.cancelButton).setVisibility(View.GONE);
        assignButton.setVisibility(View.VISIBLE);

        assignButton.setText(com.calvolia.foundation.R.string.assign);
        // Stays disabled until checkChangedListener runs for the first row tap.
        assignButton.setEnabled(false);
        footerLayout.setVisibility(View.VISIBLE);
        assignButton.setOnClickListener(this);
    }


    @Override
    public void createHeader(View convertView, Object object) {
        // Headers and rows share the shiftoffer_row layout, so each call shows one container and
        // hides the other, because recycled views may carry the previous state.
        convertView.findViewById(R.id.headerContainer).setVisibility(View.VISIBLE);
        convertView.findViewById(R.id.rowContainer).setVisibility(View.GONE);
        FNUIUtil.setBackgroundRect(convertView.findViewById(com.android.foundation.R.id.listSectionHeaderLayout), com.android.foundation.R.color.header_gray, getDimensionInt(R.dimen._5dp));
        FNTextView headerText = convertView.findViewById(com.calvolia.foundation.R.id.listSectionHeader);
        headerText.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);
        headerText.setText(((FNUIEntityHeader) object).getTitle());
    }

    @Override
    public void createRow(View view, Object object, int position) {
        view.findViewById(R.id.headerContainer).setVisibility(View.GONE);

        view.findViewById(R.id.rowContainer).setVisibility(View.VISIBLE);

        FNTextView noRecordFoundText = view.findViewById(R.id.noRecordFound);
        FNTextView empNameText = view.findViewById(R.id.empName);
        FNTextView totalHoursText = view.findViewById(R.id.totalHours);
        LinearLayout innerRow = view.findViewById(R.id.innerRow);
        FNUserImage empImg = view.findViewById(R.id.empImg);

        // The red placeholder text replaces the employee content, so the inner row and the photo
        // are hidden.
        if (object instanceof FNUIEntity) {
            innerRow.setVisibility(View.GONE);
            empImg.setVisibility(View.GONE);

            noRecordFoundText.setVisibility(View.VISIBLE);
            noRecordFoundText.setText(((FNUIEntity) object).getTitle());
            noRecordFoundText.setTextColor(FNUIUtil.getColor(R.color.red_color));
        } else {
            // Clears placeholder text that a recycled view may still show from an earlier
            // placeholder item.
            noRecordFoundText.setText("");
            noRecordFoundText.setVisibility(View.GONE);
            innerRow.setVisibility(View.VISIBLE);
            empImg.setVisibility(View.VISIBLE);

            EOEmpShiftOffer empShiftOffer = (EOEmpShiftOffer) object;
            // Records the item's current adapter position on the entity each time the row is
            // bound.
            empShiftOffer.position = position;

            // Projected hours are shown only for a positive empPk. For example, an offer with
            // empPk 0 hides the hours field.
            if (empShiftOffer.empPk > 0) {
                totalHoursText.setVisibility(View.VISIBLE);
                totalHoursText.setText(empShiftOffer.projHours(eoEmpShift));
            } else {
                totalHoursText.setVisibility(View.GONE);
            }

            FNCheckBox checkBox = view.findViewById(R.id.offerCheckBox);

            checkBox.setVisibility(View.VISIBLE);
            checkBox.setButtonDrawable(FNUIUtil.getDrawable(com.calvolia.foundation.R.drawable.radio_button));
            // Both the radio and the whole row carry the offer as their tag, so
            // checkChangedListener can read the offer from whichever view was clicked.
            checkBox.setTag(empShiftOffer);

            empImg.setURL(empShiftOffer.objUrl, empShiftOffer.title);
            empNameText.setText(empShiftOffer.title);

            // Only offers whose empPk equals the selected one show as checked. Because the list is
            // redrawn after each tap, the earlier selection unchecks. Two offers with the same
            // empPk would both appear checked.
            checkBox.setChecked(selectedEmp != null && selectedEmp.empPk == empShiftOffer.empPk);

            checkBox.setTag(empShiftOffer);
            view.setTag(empShiftOffer);

            checkBox.setOnClickListener(checkChangedListener);
            view.setOnClickListener(checkChangedListener);
        }
    }

    private final FNOnClickListener checkChangedListener = view -> {
        EOEmpShiftOffer data = (EOEmpShiftOffer) view.getTag();

        assignButton.setEnabled(true);
        selectedEmp = data;

        // Redraws the list so that createRow recomputes every radio from the new selectedEmp.
        notifyListItemDateSetChanged();
    };

    @Override
    public void execute(View view) {
        // Guards against a tap with no selection or a missing shift argument.
        if (selectedEmp == null || eoEmpShift == null) return;

        FNHttpRequest request = FNHttpUtil.initPostRequest("EOEmpShift_updateShiftObject", new FNView(view), application().actionURLs("EOEmpShift_updateShiftObject"));
        // The shift's primary key goes in the query as headerID, and the chosen employee key goes
        // in the body as eoEmpMain.
        request.addToQueryParamHash("headerID", eoEmpShift.primaryKey);
        request.addToObjectHash("eoEmpMain", selectedEmp.empPk);

        startHttpWorker(new IHttpCallback() {
            @Override
            public void onHttpSuccess(IHTTPReq httpRequest, FNHttpResponse httpResponse) {}

            @Override
            public void onHttpMsgDlgDismiss(IHTTPReq httpRequest, FNHttpResponse httpResponse) {
                if (!httpResponse.isError()) {
                    String backFragmentTag = FNStringUtil.getStringForID(com.calvolia.foundation.R.string.RES_MENU_HOME);
                    Fragment backFragment = getHostActivity().findFragmentByTag(backFragmentTag);

                    if (backFragment != null) {
                        // Notifies the home fragment with request code 101, result code 102 and no
                        // data. The back stack is then popped down to that fragment's tag, and
                        // flag 0 keeps the home fragment itself.
                        backFragment.onActivityResult(101, 102, null);
                        getHostActivity().getSupportFragmentManager().popBackStack(backFragmentTag, 0);
                    } else {
                        // Used when no home fragment is found by that tag.
                        reloadBackScreen();
                    }
                }
            }
        }, request);
    }
}
