/*
 * Lets a manager pick coworkers to offer a shift to, or cancel the shift's existing offer.
 * buildPage turns the eoEligibleEmpOffer argument into one flat list of section headers, offer
 * rows and placeholder entries in listViewObjects. createHeader and createRow render that list,
 * and the check boxes edit each row's isChecked flag in place. On save, offerShift compares those
 * flags with the shift's previous offers and posts the chosen employee keys and the offer ids to
 * cancel; the cancel button instead posts a full cancel. After either request succeeds, the
 * updated shift goes back to an earlier screen, through the home fragment or reloadBackScreen.
 */
package com.ralrotix.zipclock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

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
import com.android.foundation.ui.component.FNFontViewField;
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
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Set;

public class ShiftOfferFragment extends HWFragment {
    /**
     * Mixed list of FNUIEntityHeader section titles, EOEmpShiftOffer rows and FNUIEntity
     * placeholders; it backs the list view and is the only place offerShift reads selections from.
     */
    private final ArrayList<Object> listViewObjects = new ArrayList<>();
    private EOEmpShift eoEmpShift;
    /**
     * isOffered becomes true in buildPage when any row already has an offer, and it decides
     * whether the cancel button is shown.
     */
    private boolean unassignEmpFromShift, isOffered = false;
    private String noInEligibleMsg;
    /**
     * Cache filled on first use by getPreviousOfferedShift.
     */
    private Hashtable<Long, EOEmpShiftOffer> previousOffered;
    private FNButton save, cancelButton;

    @Override
    protected void getArgs() {
        eoEmpShift = getParcelable("eoEmpShift");
        // When true, offerShift sends the unassign-and-offer action instead of the plain offer
        // action.
        unassignEmpFromShift = getArgsBoolean("unassignShift", false);
    }

    @Override
    protected void loadView() {
        noInEligibleMsg = FNStringUtil.getStringForID(R.string.noIneligibleCoworker);
        // setBottomPanel must run first, because buildPage uses the save and cancel buttons it
        // binds.
        setBottomPanel();
        buildPage();
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.fnlistview_layout;
    }

    @Override
    protected void setClickListeners() {
        save.setOnClickListener(this);
    }

    @Override
    protected void dataToView() {
        setListViewDivider(android.R.color.transparent,0);
    }

    @Override
    public boolean isSearchEnable() {
        return true;
    }

    @Override
    protected void setAccessibility() {

    }

    private void setBottomPanel() {
        findViewById(R.id.footerLayout).setVisibility(View.VISIBLE);
        save = findViewById(R.id.submitButton);
        save.setText(R.string.save);
        cancelButton = findViewById(R.id.cancelButton);
        // Cancel starts hidden; buildPage shows it only when an offer already exists.
        cancelButton.setVisibility(View.GONE);
    }

    private void buildPage() {
        EOEligibleEmpOffer eoEligibleEmpOffer = getParcelable("eoEligibleEmpOffer");
        FNUIEntityHeader eligibleEmpHeader = new FNUIEntityHeader();
        eligibleEmpHeader.setHasSuperHeader(true);
        eligibleEmpHeader.setTitle(FNStringUtil.getStringForID(R.string.eligEmpshift));
        listViewObjects.add(eligibleEmpHeader);
        // Each section is sorted on its own by the title field before its rows are added.
        FNListSort.sort(eoEligibleEmpOffer.availableEmployees, "title");

        for (EOEmpShiftOffer eoEmpShiftOffer : eoEligibleEmpOffer.availableEmployees) {
            // An isOfferAccepted above -1 is treated as an existing offer, so that row starts
            // checked.
            if (eoEmpShiftOffer.isOfferAccepted > -1) {
                isOffered = true;
                eoEmpShiftOffer.isChecked = true;
            }
            listViewObjects.add(eoEmpShiftOffer);
        }

        // An empty section still gets an entry so the user sees why it has no rows; createRow
        // shows its title in red.
        if(isEmpty(eoEligibleEmpOffer.availableEmployees)) {
            FNUIEntity noRecordFND = new FNUIEntity();
            noRecordFND.setTitle(FNStringUtil.getStringForID(R.string.noEligibleCoWorker));
            listViewObjects.add(noRecordFND);
        }

        FNUIEntityHeader unAvailableEmpHeader = new FNUIEntityHeader();
        unAvailableEmpHeader.setHasSuperHeader(true);
        unAvailableEmpHeader.setTitle(FNStringUtil.getStringForID(R.string.others));
        listViewObjects.add(unAvailableEmpHeader);
        FNListSort.sort(eoEligibleEmpOffer.unavailableEmployees, "title");

        for (EOEmpShiftOffer eoEmpShiftOffer : eoEligibleEmpOffer.unavailableEmployees) {
            if (eoEmpShiftOffer.isOfferAccepted > -1) {
                isOffered = true;
                eoEmpShiftOffer.isChecked = true;
            }
            listViewObjects.add(eoEmpShiftOffer);
        }
        if(isEmpty(eoEligibleEmpOffer.unavailableEmployees)) {
            FNUIEntity noRecordFND = new FNUIEntity();
            noRecordFND.setTitle(noInEligibleMsg);
            listViewObjects.add(noRecordFND);
        }

        loadAltaListView(R.layout.shiftoffer_row,listViewObjects);
        // Once any offer exists, the page offers a cancel instead. The cancel listener is attached
        // here because setClickListeners only wires save, and save keeps its plain save label.
        if (isOffered && listViewObjects.size() > 2) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(R.string.cancelOffer);
            cancelButton.setEnabled(true);
            cancelButton.setTag("Cancel_Shift_OFFER");
            cancelButton.setOnClickListener(this);
        } else {
            save.setVisibility(View.VISIBLE);
            save.setText(R.string.offerShift);
            save.setTag("Offer_Shift");
            save.setEnabled(listViewObjects.size() == 3 ? false : true);
        }
    }

    @Override
    public <T> void loadAltaListView(int rowID, ArrayList<T> entities) {
        // Multiple choice mode lets several coworkers be checked at once.
        super.loadAltaListView(rowID, entities, false, true);
        setListViewChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        setListViewDivider(android.R.color.transparent,0);
    }

    @Override
    public void createHeader(View view, Object object) {
        // Header entries reuse the shiftoffer_row layout: the row part is hidden and the section
        // title gets a gray background with 5dp rounding.
        view.findViewById(R.id.headerContainer).setVisibility(View.VISIBLE);
        view.findViewById(R.id.rowContainer).setVisibility(View.GONE);
        FNUIUtil.setBackgroundRect(view.findViewById(com.android.foundation.R.id.listSectionHeaderLayout), com.android.foundation.R.color.header_gray, getDimensionInt(R.dimen._5dp));
        FNTextView headerTitleText = view.findViewById(com.calvolia.foundation.R.id.listSectionHeader);
        headerTitleText.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);
        headerTitleText.setText(((FNUIEntityHeader) object).getTitle());
    }

    @Override
    public void createRow(View view, Object object) {
        view.findViewById(R.id.headerContainer).setVisibility(View.GONE);
        view.findViewById(R.id.rowContainer).setVisibility(View.VISIBLE);

        FNTextView empNameTV = view.findViewById(R.id.empName);
        FNTextView projHoursTV = view.findViewById(R.id.totalHours);
        FNTextView noRecordTV = view.findViewById(R.id.noRecordFound);
        FNCheckBox offerCheckBox = view.findViewById(R.id.offerCheckBox);
        FNFontViewField fvfIcon = view.findViewById(R.id.imgViewRejected);
        fvfIcon.setVisibility(View.GONE);
        LinearLayout innerRowLayout = view.findViewById(R.id.innerRow);
        FNUserImage fnUserImage = view.findViewById(R.id.empImg);

        // Placeholder entries hide the employee layout and image and show only their message.
        if (object instanceof FNUIEntity) {
            innerRowLayout.setVisibility(View.GONE);
            fnUserImage.setVisibility(View.GONE);
            noRecordTV.setText(((FNUIEntity)object).getTitle());
            noRecordTV.setVisibility(View.VISIBLE);
            noRecordTV.setTextColor(FNUIUtil.getColor(R.color.red_color));

        } else {
            noRecordTV.setText("");
            noRecordTV.setVisibility(View.GONE);
            innerRowLayout.setVisibility(View.VISIBLE);
            fnUserImage.setVisibility(View.VISIBLE);
            EOEmpShiftOffer eoEmpShiftOffer = (EOEmpShiftOffer) object;
            // For a row with an offer, the status icon comes from the shift's own offer for that
            // employee. It is green when that offer's status is ACCEPTED and red otherwise, and it
            // stays hidden when no such offer exists or it has no status image.
            if (eoEmpShiftOffer.isOfferAccepted != -1) {
                EOEmpShiftOffer eoEmpShiftOffer1 = eoEmpShift.getEOEmpShiftOffer(eoEmpShiftOffer.empPk);
                if (eoEmpShiftOffer1 != null && eoEmpShiftOffer1.getImgForStatus() != 0) {
                    fvfIcon.setVisibility(View.VISIBLE);
                    fvfIcon.setText(eoEmpShiftOffer1.getImgForStatus());
                    fvfIcon.setTextColor(eoEmpShiftOffer1.status.
                            equalsIgnoreCase("ACCEPTED") ?
                            FNUIUtil.getColor(getContext(), R.color.new_green_color) :
                            FNUIUtil.getColor(getContext(), R.color.red_color));
                }
            }

            // A row with empPk 0 has no employee behind it, so it gets no image or hours;
            // setStatusForRow treats such a row as select-all.
            if(eoEmpShiftOffer.empPk != 0) {
                fnUserImage.setURL(eoEmpShiftOffer.objUrl, eoEmpShiftOffer.title);
                projHoursTV.setVisibility(View.VISIBLE);
                projHoursTV.setText(eoEmpShiftOffer.projHours(eoEmpShift));
            } else {
                projHoursTV.setVisibility(View.GONE);
            }
            empNameTV.setText(eoEmpShiftOffer.title);
            offerCheckBox.setChecked(eoEmpShiftOffer.isChecked);
            // Both the check box and the whole inner row call setStatusForRow; a row click flips
            // the box first, so the handler reads the new state.
            offerCheckBox.setOnClickListener((FNOnClickListener) v -> setStatusForRow(eoEmpShiftOffer, v));

            innerRowLayout.setOnClickListener((FNOnClickListener) v -> {
                offerCheckBox.setChecked(offerCheckBox.isChecked() ? false : true);
                setStatusForRow(eoEmpShiftOffer, offerCheckBox);
            });
        }
    }

    /** Set status according to user action */
    private void setStatusForRow(EOEmpShiftOffer eoEmpShiftOffer, View view) {
        // Example: checking an empPk 0 row sets isChecked on every offer row, itself included,
        // then refreshes the list so all boxes redraw.
        if(eoEmpShiftOffer.empPk == 0){
            for (Object object: listViewObjects) {
                if(object instanceof EOEmpShiftOffer){
                    ((EOEmpShiftOffer)object).isChecked = ((CheckBox)view).isChecked();
                }
            }
            notifyListItemDateSetChanged();
        }
        else {
            eoEmpShiftOffer.isChecked = ((CheckBox)view).isChecked();
            // For a single row, an offer row in the first list slot is updated to show whether all
            // the others are checked. The list is refreshed only in that case, since the tapped
            // box already shows its own state.
            Object headerObjec = isNonEmpty(listViewObjects) ? listViewObjects.get(0): null;
            if(headerObjec instanceof EOEmpShiftOffer){
                ((EOEmpShiftOffer)headerObjec).isChecked = isAllChecked();
                notifyListItemDateSetChanged();
            }
        }
    }

    /** Returns whether every offer row after the first entry is checked */
    private boolean isAllChecked() {
        // Starts at 1 to skip the first entry, which setStatusForRow may use as the select-all
        // row; entries that are not offer rows are ignored.
        for(int i = 1; i < listViewObjects.size(); i++) {
            Object object = listViewObjects.get(i);
            if(object instanceof EOEmpShiftOffer){
                if(!((EOEmpShiftOffer)object).isChecked){
                    return false;
                }
            }
        }
        return true;
    }

    /** Return previous offered shift list */
    private Hashtable<Long, EOEmpShiftOffer> getPreviousOfferedShift() {
        // Built once, then reused for this fragment's life. It is keyed by each offer's
        // eoEmpOffer, and offerShift looks it up with a row's empPk. With no shift or no offers it
        // stays empty, so every lookup returns null.
        if(previousOffered == null) {
            previousOffered = new Hashtable<>();
            if(eoEmpShift == null || isEmpty(eoEmpShift.eoEmpShiftOfferArray)) {
                return previousOffered;
            }
            for (EOEmpShiftOffer eoEmpShiftOffer : eoEmpShift.eoEmpShiftOfferArray) {
                previousOffered.put(eoEmpShiftOffer.eoEmpOffer, eoEmpShiftOffer);
            }
        }
        return previousOffered;
    }

    /*API integration to offer shift*/
    private void offerShift(View view) {
        // Ordered sets keep list order and collapse duplicate keys.
        Set<Long> empPKArr = new LinkedHashSet<>();
        Set<Long> cancelShiftOfferIDArray = new LinkedHashSet<>();
        EOEmpShiftOffer eoEmpShiftOffer1 = null, eoEmpShiftOffer2 = null;
        for(Object object: listViewObjects) {
            if(!(object instanceof EOEmpShiftOffer)) {
                continue;
            }

            eoEmpShiftOffer1 = (EOEmpShiftOffer) object;

            if(eoEmpShiftOffer1.empPk == 0) {
                continue;
            }

            // Example: A is checked with no prior offer, B is unchecked with a prior offer whose
            // primaryKey is 55, and C is unchecked with none. This sends empMainPKArray {A} and
            // cancelShiftOfferIDArray {55}, and C is left out.
            eoEmpShiftOffer2 = getPreviousOfferedShift().get(eoEmpShiftOffer1.empPk);

            if(eoEmpShiftOffer1.isChecked) {
                empPKArr.add(eoEmpShiftOffer1.empPk);
            } else if(eoEmpShiftOffer2 != null){
                cancelShiftOfferIDArray.add(eoEmpShiftOffer2.primaryKey);
            }
        }

        // eoEmpShiftOffer1 stays null only when the list has no offer row at all; empPk 0 rows
        // still set it before being skipped.
        if(eoEmpShiftOffer1 == null) {
            FNUIUtil.showDialog(getLifecycleActivity(),FNStringUtil.getStringForID(R.string.noEligibleForShift));
            return;
        }

        // Nothing to send: no row is checked and no previously offered row was unchecked.
        if(empPKArr.size() == 0 && cancelShiftOfferIDArray.size() == 0) {
            showErrorIndicator(R.string.selectEmpForOffer);
            return;
        }

        String action = unassignEmpFromShift ? "EOEmpShift_unassignEmpAndOfferShift" : "EOEmpShift_offerShift";
        FNHttpRequest httpRequest = FNHttpUtil.initPostRequest(action, new FNView(view),
                application().actionURLs(action));

        // headerID identifies the shift in the query, and both selection sets travel in the object
        // hash.
        httpRequest.addToQueryParamHash("headerID", eoEmpShift.primaryKey);
        httpRequest.addToObjectHash("empMainPKArray",empPKArr);
        httpRequest.addToObjectHash("cancelShiftOfferIDArray",cancelShiftOfferIDArray);
        httpRequest.setResultEntityType(EOEmpShift.class);
        startHttpWorker(new IHttpCallback() {
            @Override
            public void onHttpSuccess(IHTTPReq request, FNHttpResponse response) {
                // The returned shift replaces the local one so that reloadShiftDetailPage can pass
                // it back.
                eoEmpShift = response.resultObject();
            }

            @Override
            public void onHttpMsgDlgDismiss(IHTTPReq request, FNHttpResponse response) {
                // Navigation waits until the result message dialog closes, and it is skipped on
                // error.
                if(!response.isError()) {
                    reloadShiftDetailPage();
                }
            }
        }, httpRequest);

    }

   /*Refresh shift detail page*/
    private void reloadShiftDetailPage() {
        String HOME_TAG = FNStringUtil.getStringForID(com.calvolia.foundation.R.string.RES_MENU_HOME);
        Fragment f = getHostActivity().findFragmentByTag(HOME_TAG);
        // If the home fragment exists, it is told to reload with request code 101 and result 102.
        // Then every back-stack entry above the home tag is popped, and flag 0 keeps the home
        // entry itself. Otherwise the updated shift goes back through reloadBackScreen.
        if (f != null) {
            f.onActivityResult(101, 102, null);
            FragmentManager fm = getHostActivity().getSupportFragmentManager();
            fm.popBackStack(HOME_TAG, 0);

        }else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("eoEmpShift", eoEmpShift);
            intent.putExtras(bundle);
            reloadBackScreen(intent);
        }
    }

    /*Set cancel shift offer data*/
    private void cancelShiftOffer() {
        // Applies the cancel locally: the offers are cleared and both totals zeroed before the
        // shift is passed back with reloadBackScreen.
        eoEmpShift.setEoEmpShiftOfferArray(new ArrayList<EOEmpShiftOffer>());
        eoEmpShift.ttlAccepted = 0;
        eoEmpShift.ttlOffered = 0;
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("eoEmpShift", eoEmpShift);
        intent.putExtras(bundle);
        reloadBackScreen(intent);
    }

    /*Cancel shift offer */
    private void cancelOffer(View view) {
        FNHttpRequest httpRequest = FNHttpUtil.initPostRequest("EOEmpShift_cancelShiftOffer", new FNView(view),
                application().actionURLs("EOEmpShift_cancelShiftOffer"));
        httpRequest.addToQueryParamHash("headerID", eoEmpShift.primaryKey);
        httpRequest.setResultEntityType(EOEmpShift.class);
        startHttpWorker(new IHttpCallback() {
            @Override
            public void onHttpSuccess(IHTTPReq request, FNHttpResponse response) {}

            @Override
            public void onHttpMsgDlgDismiss(IHTTPReq request, FNHttpResponse response) {
                if(!response.isError()) {
                    cancelShiftOffer();
                }
            }
        }, httpRequest);

    }

    @Override
    public void execute(View view) {
        // Clicks are dispatched by view id; the tags set in buildPage are not read here.
        if(view.getId() == R.id.submitButton) {
            offerShift(view);
        } else if(view.getId() == R.id.cancelButton) {
            cancelOffer(view);
        }
    }
}
