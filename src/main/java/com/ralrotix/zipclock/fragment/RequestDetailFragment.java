package com.ralrotix.zipclock.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.zipclock.activities.R;
import com.ralrotix.zipclock.bean.BNEClockDashBoard;
import com.ralrotix.zipclock.entity.EOTdyEmpPunDetail;
import com.ralrotix.zipclock.helper.ZCPunchStatus;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.ui.model.FNUIEntityHeader;
import com.android.foundation.util.FNFontUtil;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.calvolia.foundation.entity.EORequests;
import com.calvolia.foundation.ui.base.HWFragment;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists the requests of one type, given by requestIID, from the clock dashboard, and drops rows
 * once they have been acted on.
 */
public class RequestDetailFragment extends HWFragment {

    private boolean isAllowSupToEditPun;
    private Object requestObject, toRemoveObj = null;
    private String requestIID;
    private LinearLayout detailHeaderLayout;

    @Override
    public void getArgs() {
        requestIID = getArgsString("requestIID");
        requestObject = getParcelableArrayList("requestObject");
        // The default is true, so rows stay editable when the caller passes no flag.
        isAllowSupToEditPun = getArgsBoolean("allowSupToEditPun", true);
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.request_detail_list;
    }

    @Override
    public int getListViewResId() {
        return R.id.detailList;
    }

    @Override
    protected void loadView() {
        detailHeaderLayout = findViewById(R.id.detailHeader);
        // A pending removal from onActivityResult is applied here once. Clearing it afterwards
        // keeps later reloads from dropping another row.
        loadAltaListView(R.layout.request_detail_row, getListData(toRemoveObj), false, false);
        setListViewDivider(android.R.color.transparent, 0);
        toRemoveObj = null;
    }

    @Override
    protected void setClickListeners() {
    }

    @Override
    protected void dataToView() {

    }

    private ArrayList<Object> getListData(Object toRemove) {
        FNUIEntityHeader entityHeader = new FNUIEntityHeader();
        entityHeader.setHasSuperHeader(false);
        entityHeader.setTitle(getHeaderText());
        createPageHeader(detailHeaderLayout, entityHeader);

        ArrayList<Object> list = new ArrayList<Object>();
        if (requestObject instanceof ArrayList) {
            int remove = -1;
            ArrayList<Object> tempList = (ArrayList<Object>) requestObject;
            for (Object item : tempList) {
                // Requests match by primaryKey. Any other pair falls back to equals.
                if (toRemove != null && (toRemove instanceof EORequests && item instanceof EORequests && ((EORequests) toRemove).primaryKey == ((EORequests) item).primaryKey
                        || item.equals(toRemove))) {
                    // The index is recorded during the loop and the removal happens after it,
                    // which avoids changing the list while iterating. Removing from the backing
                    // list means later calls no longer see the item.
                    remove = tempList.indexOf(item);
                } else {
                    list.add(item);
                }
            }
            if (remove >= 0)
                tempList.remove(remove);

        } else if (requestObject != null && ((EORequests) requestObject).primaryKey>0) {
            list.add(requestObject);
        }
        return list;
    }

    @Override
    public void createHeader(View v, Object entity) {

    }

    @Override
    public void createRow(View v, Object entity) {
        EORequests eoRequests = (EORequests) entity;
        eoRequests.getUIData(this, v, requestIID);
        // Action buttons are toggled only for these two request types. Other types keep the row
        // layout's default.
        if (requestIID.equals(ZCPunchStatus.N_PUNCH_APPROVAL.toString()) ||
                requestIID.equals(ZCPunchStatus.N_UNBAL_PUNCHES.toString())) {
            v.findViewById(R.id.actionBttn1Layout).setVisibility(isAllowSupToEditPun ? View.VISIBLE : View.GONE);
            v.findViewById(R.id.actionBttn2Layout).setVisibility(isAllowSupToEditPun ? View.VISIBLE : View.GONE);
        }
        v.setEnabled(isAllowSupToEditPun);
        v.setOnClickListener((FNOnClickListener) view -> {
            eoRequests.onClickAction(RequestDetailFragment.this, requestIID, getHeaderText());
        });
    }

    private void createPageHeader(View headerLayout, Object obj) {
        FNTextView headerView = headerLayout.findViewById(com.android.foundation.R.id.actionName);
        FNUIEntityHeader entityHeader = (FNUIEntityHeader) obj;
        headerView.setText(entityHeader.getTitle() + " - " + getSubHeaderText());
        headerView.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);
    }

    @Override
    public void execute(View v) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A back-press result changes nothing and sets no reload flag.
        if (resultCode == onBackPressed) {
            return;
        }
        if (data != null) {
            // A returned punch detail is always removed. A requested punch is removed only once it
            // has an end time.
            if (data.getParcelableExtra("eoTdyEmpPunDetail") != null) {
                toRemoveObj = data.getParcelableExtra("eoTdyEmpPunDetail");
            } else if (data.getParcelableExtra("requestPunch") != null) {
                EOTdyEmpPunDetail empPunDetail = data.getParcelableExtra("requestPunch");
                if (empPunDetail.endTime != null) {
                    toRemoveObj = empPunDetail;
                }
            }
        }
        // Lets an empty refresh send the user back to the previous screen.
        willReloadBackScreen = true;
    }

    @Override
    public void onServerCommunicationComplete(FNHttpResponse resp) {
        BNEClockDashBoard dashBoard = resp.resultObject();
        dashBoard.init();
        requestObject = dashBoard.requestObjectForType(requestIID);
        // With no requests left after an action, the user is sent back. Otherwise the list is
        // rebuilt from the new data.
        if (isEmpty(requestObject) && willReloadBackScreen) {
            reloadBackScreen();
        } else {
            setListViewAdapter(R.layout.request_detail_row, getListData(null));
        }

    }

    private String getSubHeaderText() {
        ZCPunchStatus punchStatus = ZCPunchStatus.fromID(requestIID);
        switch (punchStatus) {
            case N_PUNCH_APPROVAL: {
                return FNStringUtil.getStringForID(R.string.punchApprove);
            }
            case N_UNBAL_PUNCHES: {
                return FNStringUtil.getStringForID(R.string.unbalancePunch);
            }
            case A_SUGGESTED_BREAK: {
                return FNStringUtil.getStringForID(R.string.suggesBreak);
            }
            case A_SUGGESTED_CLOCKOUT: {
                return FNStringUtil.getStringForID(R.string.suggesClkOut);
            }
        }
        // Other types get an empty sub-header, so the header reads "Title - ".
        return "";
    }

    @Override
    public FNHttpRequest getRequest() {
        FNHttpRequest request = FNHttpUtil.initPostRequest("EOCustUser_clockDashboardData", new FNView("PAGE_LOAD", "PAGE_LOAD"),
                application().actionURLs("EOCustUser_clockDashboardData"));
        request.setResultEntityType(BNEClockDashBoard.class);
        return request;
    }

    private String getHeaderText() {
        // IDs starting with n or N count as needing action. Every other ID counts as awaiting
        // action.
        if (requestIID.toLowerCase(Locale.ENGLISH).startsWith("n")) {
            return FNStringUtil.getStringForID(com.calvolia.foundation.R.string.needing_action);
        } else {
            return FNStringUtil.getStringForID(com.calvolia.foundation.R.string.awaiting_action);
        }
    }

    public String getRequestIID() {
        return requestIID;
    }

    @Override
    public void updateFramentData(Object object) {
        ArrayList<Object> items = getListData(null);
        // With more than one row, the acted-on row is removed and the screen stays. With the last
        // row, the user goes back instead.
        if (isNonEmpty(items) && items.size() > 1) {
            setListViewAdapter(R.layout.request_detail_row, getListData(object));
            willReloadBackScreen = true;
        } else {
            reloadBackScreen();
        }
    }

    @Override
    public void onHttpMsgDlgDismiss(IHTTPReq req, FNHttpResponse resp) {
        if (!resp.isError()) {
            switch (req.actionId()) {
                case "EOTdyEmpPunDetail_updatePunch":
                case "EOTdyEmpDetail_deletePunch": {
                    // Reads the primaryKey that was sent inside the request's object hash.
                    String key = "objectHash".concat("~").concat("primaryKey");
                    Long pk = (Long) req.requestForKey(key);
                    getPunchOnAction(FNObjectUtil.longValue(pk));
                    break;
                }
                default: {
                    super.onHttpMsgDlgDismiss(req, resp);
                }
            }
        } else {
            super.onHttpMsgDlgDismiss(req, resp);
        }
    }

    private void getPunchOnAction(long primaryKey) {
        for (Object object : getListData(toRemoveObj)) {
            // Assumes every listed item is an EORequests.
            if (((EORequests) object).primaryKey == primaryKey) {
                updateFramentData(object);
                break;
            }
        }
    }
}
