/*
 * Ties the page's life to its single load request. makeServerCommunication records the request and
 * marks the page as loaded, and onHttpSuccess accepts only that request. A response that arrives
 * while the view is gone waits in pendingResponse. View-pager pages defer their first load through
 * setUserVisibleHint, and other requests sent with the page as callback reload the page when their
 * message closes. updateFragment needs the page to be shown by an FNMainActivity.
 */
package com.android.foundation.ui.base;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.foundation.FNApplication;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.ui.activities.FNMainActivity;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNUIUtil;

import java.util.ArrayList;

/**
 * Base page of the framework. The page's layout comes from fragmentLayout(); once it is inflated
 * the hooks run in this order: loadView, setAccessibility, setClickListeners, dataToView. Then
 * the page's load request (getRequest) is sent once per instance, unless the page already sent
 * it itself (for example from getArgs). The load response goes to onServerCommunicationComplete.
 * Clicks on views that have the page as listener go to execute(View).
 */
public abstract class FNFragment extends Fragment implements FNOnClickListener, IHttpCallback {

    /**
     * Null before onCreateView and after onDestroyView. It decides whether a response is shown now
     * or kept for later.
     */
    private View rootView;
    /** The load request last sent by makeServerCommunication; its answer is the page's data. */
    private IHTTPReq pageRequest;
    /**
     * Never cleared, so a page coming back from the back stack with a new view does not send its
     * load again. It only receives a response that is still pending.
     */
    private boolean isLoadRequested;
    /** A load response that arrived while the page had no view; delivered after onViewCreated. */
    private FNHttpResponse pendingResponse;

    // ------------------------------------------------------------------------
    // TEMPLATE
    // ------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once per instance, before any view exists. Calling makeServerCommunication from
        // here sets isLoadRequested, so onViewCreated does not send a second load.
        getArgs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        rootView = inflater.inflate(fragmentLayout(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set again here in case a subclass builds its view without this onCreateView.
        rootView = view;
        loadView();
        setAccessibility();
        setClickListeners();
        dataToView();
        // A pending response is delivered instead of a new load, so the data that arrived is shown
        // and not fetched again.
        if (pendingResponse != null) {
            FNHttpResponse response = pendingResponse;
            pendingResponse = null;
            onServerCommunicationComplete(response);
        } else if (!isLoadRequested && getUserVisibleHint()) {
            makeServerCommunication(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    /**
     * A page of a view pager loads when it is first shown, not when the pager creates it.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the view exists. In that case onViewCreated sends the load
        // instead.
        if (isVisibleToUser && rootView != null && !isLoadRequested) {
            makeServerCommunication(true);
        }
    }

    /** Reads the page arguments; runs once, in onCreate. */
    protected void getArgs() {
    }

    protected abstract int fragmentLayout();

    protected abstract void loadView();

    protected void setAccessibility() {
    }

    protected void setClickListeners() {
    }

    protected void dataToView() {
    }

    /**
     * Draws one list row (FNListAdapter calls it for every item that is not a header). The
     * default draws it through createRow(View, T).
     */
    public void createRow(View convertView, Object rowData, int position) {
        createRow(convertView, rowData);
    }

    /** Draws one list row; pages with lists override this or the three-argument form. */
    public <T> void createRow(View convertView, T rowData) {
    }

    /** Draws one list header row (an FNUIEntityHeader item). */
    public void createHeader(View convertView, Object rowData) {
    }

    /** Clicks of views that have the page as listener. Pages without clickable views keep this. */
    @Override
    public void execute(View view) {
    }

    // ------------------------------------------------------------------------
    // SERVER COMMUNICATION
    // ------------------------------------------------------------------------

    /** The page's load request; null means the page loads nothing. */
    public FNHttpRequest getRequest() {
        return null;
    }

    /** The answer to getRequest(). */
    public void onServerCommunicationComplete(FNHttpResponse response) {
    }

    /**
     * Sends getRequest() with this page as callback; showLoader shows the busy indicator while it
     * runs.
     */
    public void makeServerCommunication(boolean showLoader) {
        // Set before the null check, so a page without a request is not asked again.
        isLoadRequested = true;
        FNHttpRequest request = getRequest();
        if (request == null) {
            return;
        }
        // Replacing pageRequest makes onHttpSuccess drop the answer of an older load. Example:
        // load A, then load B; A's answer no longer equals pageRequest and is ignored.
        pageRequest = request;
        FNHttpUtil.doRequest(this, request, showLoader);
    }

    public void reloadPage() {
        makeServerCommunication(true);
    }

    public void startHttpWorker(IHttpCallback callback, FNHttpRequest request) {
        // pageRequest is left untouched. If the callback is this page, its success is dropped by
        // the identity check, but onHttpMsgDlgDismiss may still reload the page.
        FNHttpUtil.doRequest(callback, request);
    }

    @Override
    public void onHttpSuccess(IHTTPReq request, FNHttpResponse response) {
        if (request != pageRequest) {
            return;
        }
        if (rootView == null) {
            // The page has no view (yet, or any more); onViewCreated delivers it.
            pendingResponse = response;
            return;
        }
        onServerCommunicationComplete(response);
    }

    /**
     * Other requests sent with the page as callback (an action on a row, for example) reload the
     * page once their message is closed, unless they failed. A load of the page itself, the
     * latest or one it replaced, reloads nothing.
     */
    @Override
    public void onHttpMsgDlgDismiss(IHTTPReq request, FNHttpResponse response) {
        // Loads are recognised by actionId, so an older load with the same action is skipped as
        // well. If the page never sent a load, every successful dismissal reloads it.
        if ((pageRequest != null && java.util.Objects.equals(request.actionId(), pageRequest.actionId()))
                || (response != null && response.isError())) {
            return;
        }
        // A page that is no longer attached does not reload.
        if (isAdded()) {
            reloadPage();
        }
    }

    // ------------------------------------------------------------------------
    // HOOKS CALLED BY THE MAIN ACTIVITY
    // ------------------------------------------------------------------------

    /**
     * Back key while this page is shown. True lets the activity go back one screen; false means
     * the page handled it.
     */
    public boolean onBackPressed() {
        return true;
    }

    /** True when the page must react to the inactivity timeout (onScreenTimedOut). */
    public boolean isTimedOutScreen() {
        return false;
    }

    public void onScreenTimedOut() {
    }

    /** The selected site changed: the page loads its data again for the new site. */
    public void changeSite(Long sitePK) {
        // sitePK is not used here. The reload builds the request again through getRequest().
        reloadPage();
    }

    /** A parameter for the next load (for example the filter of a tab); pages without one ignore it. */
    public void setExtraParam(Object param) {
    }

    /** Answers of FNActivity.requestPermission. */
    public void permissionGranted(int requestCode) {
    }

    public void permissionDenied(int requestCode) {
    }

    /** Header pages (see FNMainActivity.headerFragment()) refresh their subtitle here. */
    public void updateSubTitle() {
    }

    /** Header pages refresh their notification badge here. */
    public void updateNotificationCount() {
    }

    // ------------------------------------------------------------------------
    // HOST AND NAVIGATION
    // ------------------------------------------------------------------------

    public <T extends View> T findViewById(int id) {
        // Falls back to getView(), and returns null when the page has no view.
        View root = rootView != null ? rootView : getView();
        return root != null ? root.findViewById(id) : null;
    }

    /** The main activity showing this page; null when the page is shown by another activity. */
    public FNMainActivity getHostActivity() {
        FragmentActivity activity = getActivity();
        return activity instanceof FNMainActivity ? (FNMainActivity) activity : null;
    }

    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    public FNApplication application() {
        return FNApplicationHelper.application();
    }

    /**
     * Opens the fragment as the next screen of the main activity. A new screen that has no
     * target yet reports back to this page (request code 101) through onActivityResult.
     */
    @SuppressWarnings("deprecation")
    public void updateFragment(Fragment fragment, Bundle bundle) {
        // A target is set only when the screen has none yet, is not this page itself, and this
        // page is not nested in another fragment.
        if (fragment.getTargetFragment() == null && fragment != this && getParentFragment() == null) {
            fragment.setTargetFragment(this, 101);
        }
        getHostActivity().updateFragment(fragment, bundle);
    }

    public void popBackStack() {
        if (getActivity() != null) {
            // popBackStack is queued and takes effect later, not during this call.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    public void moveTaskToBack() {
        if (getActivity() != null) {
            getActivity().moveTaskToBack(true);
        }
    }

    // ------------------------------------------------------------------------
    // ARGUMENTS
    // ------------------------------------------------------------------------

    public boolean getArgsBoolean(String key) {
        return getArgsBoolean(key, false);
    }

    public boolean getArgsBoolean(String key, boolean defaultValue) {
        return getArguments() != null ? getArguments().getBoolean(key, defaultValue) : defaultValue;
    }

    public int getArgsInt(String key) {
        // A missing key gives 0.
        return getArguments() != null ? getArguments().getInt(key) : 0;
    }

    public long getArgsLong(String key) {
        return getArguments() != null ? getArguments().getLong(key) : 0L;
    }

    public String getArgsString(String key) {
        return getArguments() != null ? getArguments().getString(key) : null;
    }

    public <T extends Parcelable> T getParcelable(String key) {
        return getArguments() != null ? getArguments().getParcelable(key) : null;
    }

    public <T extends Parcelable> ArrayList<T> getParcelableArrayList(String key) {
        return getArguments() != null ? getArguments().<T>getParcelableArrayList(key) : null;
    }

    // ------------------------------------------------------------------------
    // HELPERS
    // ------------------------------------------------------------------------

    public boolean isEmpty(Object value) {
        return FNObjectUtil.isEmpty(value);
    }

    public boolean isNonEmpty(Object value) {
        return FNObjectUtil.isNonEmpty(value);
    }

    public boolean isEmptyStr(Object value) {
        return FNObjectUtil.isEmptyStr(value);
    }

    public boolean isNonEmptyStr(Object value) {
        return FNObjectUtil.isNonEmptyStr(value);
    }

    public boolean isEmptyView(TextView view) {
        return FNObjectUtil.isEmptyView(view);
    }

    /** The view's text, trimmed; "" when it has none. */
    public String getTextFromView(TextView view) {
        return FNObjectUtil.getTextFromView(view);
    }

    /** True for a non-empty text made of digits only. */
    public boolean isDigits(String value) {
        // The whole text must be digits. Example: "0042" gives true, while "4 2", "" and null give
        // false.
        return value != null && !value.isEmpty() && value.matches("\\d+");
    }

    /** True for the keyboard's Done action, or for the Enter key going down. */
    public boolean isDoneOnEnter(KeyEvent event, int actionId) {
        // Only the Enter key going down counts, so a press that also sends the up event acts only
        // once.
        return actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN);
    }

    public float getDimension(int dimenResId) {
        return FNUIUtil.getDimension(dimenResId);
    }

    public int getDimensionInt(int dimenResId) {
        return FNUIUtil.getDimensionInt(dimenResId);
    }
}
