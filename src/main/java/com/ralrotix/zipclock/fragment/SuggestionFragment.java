/*
 * Shows the employees suggested to clock out or take a break, taken from the fragment arguments,
 * and lets the user send that suggestion for each one. loadView reads the arguments, fills the
 * list from suggestionList and adds a header with the count. Each row's Suggest button asks for
 * confirmation and then posts the row's primaryKey. When the server message closes without an
 * error, that row is removed from the list, or the previous screen is reloaded if it was the last
 * row. isBreakSuggestion chooses between the break and clock-out strings, access key and server
 * action.
 */
package com.ralrotix.zipclock.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.zipclock.activities.R;
import com.ralrotix.zipclock.bean.BNESuggestions;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNFontUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.calvolia.foundation.ui.base.HWFragment;

import java.util.ArrayList;

public class SuggestionFragment extends HWFragment {

    /**
     * Rows backing the list. init replaces it with the "suggestionList" argument, getListData
     * shrinks it as suggestions are sent, and setPageTitle reads its size for the header count.
     */
    private ArrayList<BNESuggestions> suggestionList = new ArrayList();
    /**
     * Read from the "isBreakSuggestion" argument and false when absent. true selects the break
     * strings, access key and server action; false selects the clock-out ones.
     */
    private boolean isBreakSuggestion;

    @Override
    protected void getArgs() {

    }

    @Override
    protected int fragmentLayout() {
        return R.layout.fnlistview_layout;
    }

    @Override
    protected void loadView() {
        // init has to run before the list is built, because getListData(null) returns
        // suggestionList as it stands.
        init();
        // Null data makes getListData return the whole argument list unchanged.
        loadAltaListView(R.layout.alert_row, getListData(null), false, false);
        setListViewDivider(android.R.color.transparent, 0);
        initBackgroundTask();
        setPageTitle();
    }

    @Override
    public void doBackgroundTask() {
        // Only tells the list adapter that its data changed, so visible rows are bound again
        // through createRow.
        notifyListItemDateSetChanged();
    }

    /**
     * Rebuilds the header on every call, so updateFramentData can call it again after a removal.
     * For example, three break suggestions give "3 " followed by the needsBreak string.
     */
    private void setPageTitle() {
        LinearLayout lytTitle = findViewById(com.android.foundation.R.id.extraComp);
        lytTitle.setVisibility(View.VISIBLE);
        // Clearing extraComp first stops a second call from stacking a second header under the
        // first.
        lytTitle.removeAllViews();
        View inflatedLayout = LayoutInflater.from(getContext()).inflate(com.android.foundation.R.layout.action_header, lytTitle, false);
        lytTitle.addView(inflatedLayout);
        FNTextView pageTitle = inflatedLayout.findViewById(com.android.foundation.R.id.actionName);
        pageTitle.setText(suggestionList.size() + " " + FNStringUtil.getStringForID(isBreakSuggestion ? R.string.needsBreak : R.string.needsClkOut));
        pageTitle.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);
    }

    public void init() {
        suggestionList = getParcelableArrayList("suggestionList");
        isBreakSuggestion = getArgsBoolean("isBreakSuggestion", false);
    }

    @Override
    protected void dataToView() {
    }

    @Override
    public void createRow(View baseView, Object dataObject) {
        final BNESuggestions suggestion = (BNESuggestions) dataObject;
        FNUserImage leftIcon;
        FNTextView lblTitle;
        // alert_row is shared with other screens, so the header, extra alert views and explore
        // view are hidden here.
        baseView.findViewById(R.id.headerContainer).setVisibility(View.GONE);
        baseView.findViewById(R.id.rowContainer).setVisibility(View.VISIBLE);
        baseView.findViewById(R.id.alertView2).setVisibility(View.GONE);
        baseView.findViewById(R.id.alertView3).setVisibility(View.GONE);
        baseView.findViewById(com.android.foundation.R.id.explore).setVisibility(View.GONE);

        leftIcon = baseView.findViewById(com.calvolia.foundation.R.id.imageView);
        lblTitle = baseView.findViewById(R.id.empNameView);

        leftIcon.setURL(suggestion.objUrl, suggestion.title);
        lblTitle.setText(suggestion.title);

        FNTextView lblDesc = baseView.findViewById(R.id.alertView3);
        LinearLayout lytStatus = baseView.findViewById(R.id.alertStatusLayout);
        lytStatus.setVisibility(View.VISIBLE);
        FNTextView lblStatus = baseView.findViewById(com.calvolia.foundation.R.id.alertStatus);
        FNFontViewField txtStatusFrame = baseView.findViewById(com.calvolia.foundation.R.id.alertStatusFrame);
        FNTextView lblStatusDesc = baseView.findViewById(R.id.alertStatusDesc);
        int descViewColor = FNUIUtil.getColor(hwApplication().getActivity(), suggestion.alertDescViewColor());
        // The description row is shown only when alertDescription is non-empty. Otherwise it is
        // GONE, so it leaves no blank gap.
        if (isNonEmptyStr(suggestion.alertDescription())) {
            lblDesc.setText(suggestion.alertDescription());
            lblDesc.setTextColor(descViewColor);
            lblDesc.setTypeFace(FNFontUtil.FontType.FONT_REGULAR);
            lblDesc.setVisibility(View.VISIBLE);
        } else {
            lblDesc.setVisibility(View.GONE);
        }
        // The status description uses the same colour as the description line.
        lblStatusDesc.setTextColor(descViewColor);
        suggestion.setCounter(lblStatus);
        suggestion.setStatusFrameView(getLifecycleActivity(), txtStatusFrame);

        // Checked after setStatusFrameView has run. The violation text appears only when there is
        // a violation type and the status frame is visible.
        if (!isNonEmptyStr(suggestion.violTypeString()) || txtStatusFrame.getVisibility() != View.VISIBLE) {
            lblStatusDesc.setVisibility(View.GONE);
        } else {
            lblStatusDesc.setVisibility(View.VISIBLE);
            lblStatusDesc.setText(suggestion.violTypeString());
        }

        FNButton btnSubmit = baseView.findViewById(R.id.actionBttn);
        btnSubmit.setVisibility(View.VISIBLE);
        btnSubmit.setText(R.string.suggest);
        FNUIUtil.setBackgroundRect(btnSubmit, R.color.appTheamColor, 50.0f);
        // The tag carries the row's suggestion, so doSuggestion can recover it from the clicked
        // view alone.
        btnSubmit.setTag(suggestion);
        // Marked as a confirmation action. Its message is built from this row's title, and execute
        // passes the view on to doSuggestion.
        btnSubmit.setOnClickListener(new FNOnClickListener() {
            @Override
            public void execute(View view) {
                doSuggestion(view);
            }

            @Override
            public String confirmationMessage(View view) {
                return confirmationMsg(suggestion.title);
            }

            @Override
            public boolean isConfirmationAction(View view) {
                return true;
            }
        });
        // Uses the same key as the server action chosen in doSuggestion, so access follows the
        // current mode.
        checkAccessDetail(btnSubmit, isBreakSuggestion ? "EOSiteMain_suggestToBreakOut" : "EOSiteMain_suggestToClockOut");

    }

    private void doSuggestion(View view) {
        // A view without a tag sends nothing.
        if ((view.getTag()) == null) return;
        final BNESuggestions suggestion = (BNESuggestions) view.getTag();
        String action = isBreakSuggestion ? "EOSiteMain_suggestToBreakOut" : "EOSiteMain_suggestToClockOut";
        FNHttpRequest request = FNHttpUtil.initPostRequest(action,
                new FNView(view),
                application().actionURLs(action));
        // The server identifies the suggestion only by its primaryKey.
        request.addToObjectHash("primaryKey", suggestion.primaryKey);

        startHttpWorker(new IHttpCallback() {
            // Left empty; the list is updated only in onHttpMsgDlgDismiss, once the server message
            // has been closed.
            @Override
            public void onHttpSuccess(IHTTPReq httpRequest, FNHttpResponse httpResponse) {
            }

            @Override
            public void onHttpMsgDlgDismiss(IHTTPReq httpRequest, FNHttpResponse httpResponse) {
                if (!httpResponse.isError()) {
                    // With one row left, that row was the one just sent, so the previous screen is
                    // reloaded instead of showing an empty list. With three rows, the sent one is
                    // removed and two remain.
                    if (isEmpty(suggestionList) || suggestionList.size() <= 1) {
                        reloadBackScreen();
                    } else {
                        updateFramentData(suggestion);
                    }
                }
            }
        }, request);

    }

    private String confirmationMsg(String title) {
        // Joins wantToSuggest, the title and the takeBreak or clock_out_text string with spaces,
        // then appends " ?".
        String saveMessage = FNStringUtil.getStringForID(R.string.wantToSuggest) + " " + title;
        saveMessage += " " + FNStringUtil.getStringForID(isBreakSuggestion ? R.string.takeBreak : R.string.clock_out_text) + " ?";
        return saveMessage;
    }

    @Override
    public void updateFramentData(Object dataObject) {
        setListViewAdapter(R.layout.alert_row, getListData(dataObject));
        setPageTitle();
        // Flags the previous screen to reload later, because a suggestion has been sent.
        willReloadBackScreen = true;
    }

    /**
     * Null or empty data returns the list unchanged. A BNESuggestions removes the entry with the
     * same primaryKey and returns the same, now changed, list. Any other type returns null.
     */
    private ArrayList<BNESuggestions> getListData(Object data) {
        if (isEmpty(data)) {
            return suggestionList;
        }
        if (data instanceof BNESuggestions) {
            BNESuggestions empSuggestion = (BNESuggestions) data;
            BNESuggestions suggestionRemove = null;
            for (BNESuggestions sg : suggestionList) {
                if (sg.primaryKey == empSuggestion.primaryKey) {
                    suggestionRemove = sg;
                    // Stops at the first match, so only one entry is removed even if two share a
                    // key.
                    break;
                }
            }
            if (!isEmpty(suggestionRemove)) {
                suggestionList.remove(suggestionRemove);
            }
            return suggestionList;
        }
        return null;
    }

    @Override
    public void createHeader(View view, Object dataObject) {
    }

    @Override
    public void execute(View view) {
    }

    @Override
    protected void setAccessibility() {
    }

    @Override
    protected void setClickListeners() {

    }

}
