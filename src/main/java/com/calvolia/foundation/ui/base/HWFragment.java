/*
 * Holds the shared behaviour of the main activity's pages and ties it to the fragment lifecycle.
 * Static fields link pages: the last resumed page becomes the Back target of the next page
 * created, and one selected date, with the user who set it, is shared by every page that opts in.
 * Reloads travel as results: a page left with anything but a plain Back calls the previous page's
 * onActivityResult, which reloads that page at once or on its next onResume. The list adapter
 * calls back into createHeader and createRow, and the date bar, the pull gesture and the minute
 * task all end in reloadPage or a rebind.
 */
package com.calvolia.foundation.ui.base;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.FNDate;
import com.android.foundation.FNTimestamp;
import com.android.foundation.ui.activities.FNMainActivity;
import com.android.foundation.ui.base.FNFragment;
import com.android.foundation.ui.component.FNOptionChooser;
import com.android.foundation.ui.component.FNViewPager;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.ui.model.FNUIEntity;
import com.android.foundation.ui.model.FNUIEntityHeader;
import com.android.foundation.util.FNDateUtil;
import com.android.foundation.util.FNEnum;
import com.android.foundation.util.FNTimeUtil;
import com.android.foundation.util.FNUIUtil;
import com.calvolia.foundation.HWApplication;
import com.calvolia.foundation.R;
import com.calvolia.foundation.bean.BNEAccessDetail;
import com.calvolia.foundation.entity.EOCurrentUser;
import com.calvolia.foundation.entity.EOLoginResponse;
import com.calvolia.foundation.entity.EOSelectedObject;
import com.calvolia.foundation.entity.EOSiteMain;
import com.calvolia.foundation.factory.HWAjaxAccessDetailFactory;
import com.calvolia.foundation.ui.activities.HWMainActivity;
import com.calvolia.foundation.util.HWUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Base of the pages shown in the main activity. On top of FNFragment it adds the logged-in
 * user's data, a list view fed through createRow/createHeader, the date range navigator with the
 * selected dates, the "reload the previous screen" protocol, pull to refresh and a periodic
 * background task.
 */
public abstract class HWFragment extends FNFragment {

    /**
     * Result code sent to the previous screen when this one is left with Back and nothing changed.
     */
    protected static final int onBackPressed = 100;
    /**
     * Result code sent to the previous screen by reloadBackScreen: it reloads when shown again.
     */
    private static final int RESULT_RELOAD_BACK_SCREEN = 102;
    /**
     * 60,000 ms, used both as the first delay after a resume and as the gap between runs.
     */
    private static final long BACKGROUND_TASK_INTERVAL_MS = TimeUnit.MINUTES.toMillis(1);

    /** The page last resumed in the main activity's data container: the page under a new one. */
    private static WeakReference<HWFragment> lastResumedPage;
    /** Selected date shared by the pages that use the global date selection. */
    private static FNDate globalSelectedDate;
    /** The user who chose the shared date: after a new login the pages start at today again. */
    private static Object globalDateUser;

    /** When set, leaving the page with Back makes the previous screen reload. */
    protected boolean willReloadBackScreen;
    /** The text of the date range component; null until addDateRangeComp has run. */
    protected TextView selectedDateTextView;

    /**
     * Taken from lastResumedPage in onCreate and held strongly; backFragment ignores it once it
     * has no host.
     */
    private Fragment previousPage;
    /**
     * Set when a result arrives while this page is not resumed. onResume uses it once, and a load
     * started before then clears it.
     */
    private boolean reloadOnResume;

    /**
     * Raw selected date, filled on the first getSelectedDate call. A weekly page keeps the picked
     * day here and derives the week start on each read.
     */
    private FNDate selectedDate;
    /**
     * Used only by range pages; null makes the header end on the start date.
     */
    private FNDate selectedEndDate;

    private ListView listView;
    private HWListAdapter listAdapter;
    /**
     * Flags of the last loadAltaListView, reused by setListViewAdapter when it only swaps the
     * data.
     */
    private boolean showEmptyView;
    private boolean keepCheckedItems;
    private TextView emptyView;
    private EditText searchView;

    /**
     * Null until initBackgroundTask, so onResume and onPause start and stop nothing on pages that
     * never call it.
     */
    private Handler backgroundHandler;
    private final Runnable backgroundTask = new Runnable() {
        @Override
        public void run() {
            // Returning without a new post ends the loop once the page's views are gone.
            if (getView() == null) {
                return;
            }
            doBackgroundTask();
            // Reposting itself after each run makes the one-minute repeat; onPause removes the
            // pending run.
            backgroundHandler.postDelayed(this, BACKGROUND_TASK_INTERVAL_MS);
        }
    };

    // ------------------------------------------------------------------------
    // LIFECYCLE
    // ------------------------------------------------------------------------

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page that was on screen when this one was created is the one Back returns to.
        HWFragment last = lastResumedPage != null ? lastResumedPage.get() : null;
        // A fragment that runs onCreate again while it is itself the last resumed page must not
        // become its own Back target.
        if (last != null && last != this) {
            previousPage = last;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // getId() is the id of the container the fragment was added to, so fragments placed
        // elsewhere, such as child fragments, never become a Back target.
        if (isPage()) {
            lastResumedPage = new WeakReference<>(this);
        }
        if (reloadOnResume) {
            // Cleared before reloadPage so the reload is not repeated on the next resume.
            reloadOnResume = false;
            reloadPage();
        }
        if (backgroundHandler != null) {
            // Removing first keeps repeated resumes from stacking several pending runs.
            backgroundHandler.removeCallbacks(backgroundTask);
            backgroundHandler.postDelayed(backgroundTask, BACKGROUND_TASK_INTERVAL_MS);
        }
    }

    /** A load sent after a reload was asked for brings that reload's data: resuming sends no second one. */
    @Override
    public void makeServerCommunication(boolean showLoader) {
        reloadOnResume = false;
        super.makeServerCommunication(showLoader);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (backgroundHandler != null) {
            backgroundHandler.removeCallbacks(backgroundTask);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The views are inflated again when the page comes back, so the list is rebuilt then.
        listView = null;
        listAdapter = null;
        emptyView = null;
        searchView = null;
        selectedDateTextView = null;
    }

    private boolean isPage() {
        return getId() == R.id.dataContainer;
    }

    // ------------------------------------------------------------------------
    // APPLICATION DATA
    // ------------------------------------------------------------------------

    @Override
    public HWMainActivity getHostActivity() {
        // Null when the host is not an HWMainActivity, so callers must check.
        FNMainActivity activity = super.getHostActivity();
        return activity instanceof HWMainActivity ? (HWMainActivity) activity : null;
    }

    public HWApplication hwApplication() {
        return FNApplicationHelper.application(HWApplication.class);
    }

    public EOCurrentUser currentUser() {
        return hwApplication().getLoggedInUser();
    }

    public EOSiteMain selectedSite() {
        EOCurrentUser user = currentUser();
        // Null when no user is logged in.
        return user != null ? user.selectedSite() : null;
    }

    public EOSelectedObject selectedObject() {
        return hwApplication().selectedObject();
    }

    public EOLoginResponse loginResponse() {
        return hwApplication().getLoginResponse();
    }

    public FNDate currentDate() {
        return FNDateUtil.currentDate();
    }

    public FNTimestamp currentTime() {
        return FNTimeUtil.currentTime();
    }

    public String getClassName() {
        return getClass().getSimpleName();
    }

    /**
     * Applies the access rule of accessKey to the view (HWUtil hides or disables it) and returns
     * whether the action is allowed. A key without a rule is allowed.
     */
    public boolean checkAccessDetail(View view, String accessKey) {
        // The view is updated first; the return value is read separately from the factory.
        // Example: a rule with isEnable false gives false, and no rule at all gives true.
        HWUtil.checkAccessDetail(view, accessKey, null);
        BNEAccessDetail accessDetail = HWAjaxAccessDetailFactory.factory().accessDetail(accessKey);
        return accessDetail == null || accessDetail.isEnable;
    }

    public void showErrorIndicator(int messageResId) {
        showErrorIndicator(getString(messageResId));
    }

    public void showErrorIndicator(String message) {
        FNUIUtil.showErrorIndicator(getContext(), message);
    }

    /**
     * Called with data that changed on this page. The default fetches the page again.
     */
    public void updateFramentData(Object object) {
        reloadPage();
    }

    /**
     * Saves the page's edits; pages with a form override it.
     */
    public void saveChanges() {
    }

    // ------------------------------------------------------------------------
    // BACK NAVIGATION
    // ------------------------------------------------------------------------

    /**
     * The screen Back returns to: the target fragment when one was set, otherwise the page that
     * was on screen when this one was opened.
     */
    private Fragment backFragment() {
        // A target fragment set by the caller takes precedence over the page remembered in
        // onCreate.
        Fragment target = getTargetFragment();
        if (target != null) {
            return target;
        }
        // A page that is no longer kept (its back stack entry was cleared) has no host.
        return previousPage != null && previousPage.getHost() != null ? previousPage : null;
    }

    /**
     * Back first asks the previous screen to reload when willReloadBackScreen is set; otherwise
     * the previous screen gets the onBackPressed result code and the activity pops this page.
     */
    @Override
    public boolean onBackPressed() {
        if (willReloadBackScreen) {
            // This path pops the page itself and never reaches super.onBackPressed.
            return reloadBackScreen();
        }
        Fragment back = backFragment();
        if (back != null) {
            // An HWFragment receiving this code returns early from onActivityResult, so Back alone
            // never reloads the previous page.
            back.onActivityResult(getTargetRequestCode(), onBackPressed, null);
        }
        return super.onBackPressed();
    }

    public boolean reloadBackScreen() {
        return reloadBackScreen(null);
    }

    /**
     * Leaves this page and hands data to the previous screen's onActivityResult with a reload
     * result code. Returns false: the back press is handled here.
     */
    public boolean reloadBackScreen(Intent data) {
        Fragment back = backFragment();
        if (back != null) {
            // Sent before popBackStack. If the previous page is not resumed, it sets
            // reloadOnResume now and reloads when the pop brings it back.
            back.onActivityResult(getTargetRequestCode(), RESULT_RELOAD_BACK_SCREEN, data);
        }
        popBackStack();
        return false;
    }

    /**
     * Any result other than a plain Back makes this page fetch its data again once it is shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every other code, including RESULT_RELOAD_BACK_SCREEN and codes from started activities,
        // triggers a reload.
        if (resultCode == onBackPressed) {
            return;
        }
        // Reload now when the page is on screen; otherwise wait for onResume, so a hidden page
        // does not fetch.
        if (isResumed()) {
            reloadPage();
        } else {
            reloadOnResume = true;
        }
    }

    // ------------------------------------------------------------------------
    // LIST VIEW
    // ------------------------------------------------------------------------

    /**
     * Id of the ListView in the page layout.
     */
    public int getListViewResId() {
        return R.id.listView;
    }

    /**
     * The page's list view: the one with getListViewResId(), else the first ListView of the page.
     */
    private ListView pageListView() {
        View view = findViewById(getListViewResId());
        // When the id finds nothing or a view that is not a list, the whole page view is searched.
        // With no page view at all the result is null.
        return view instanceof ListView ? (ListView) view : firstListView(getView());
    }

    private static ListView firstListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // Depth-first in child order, so the first ListView in layout order wins. A view that is
        // not a group ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = firstListView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public boolean isSearchEnable() {
        // Only when this returns true does loadAltaListView add the search box.
        return false;
    }

    /**
     * Text of the list when it has no rows.
     */
    public String emptyPageText() {
        return getString(R.string.hw_no_record_found);
    }

    /**
     * Binds a section header (an FNUIEntityHeader of the list).
     */
    public void createHeader(View view, Object headerObject) {
        // A row layout with both containers shows only the header part for a header.
        View header = view.findViewById(R.id.headerContainer), row = view.findViewById(R.id.rowContainer);
        // Layouts missing either container are left unchanged. A recycled view keeps these
        // visibilities, so createRow on a shared layout has to show rowContainer and hide
        // headerContainer again.
        if (header != null && row != null) {
            header.setVisibility(View.VISIBLE);
            row.setVisibility(View.GONE);
        }
    }

    /**
     * Binds a row. The default hands it to createRow(View, T).
     */
    public void createRow(View view, Object rowObject, int position) {
        // position indexes the shown, possibly filtered, items, not listData.
        createRow(view, rowObject);
    }

    public <T> void createRow(View view, T rowObject) {
    }

    public <T> void loadAltaListView(int layoutID, ArrayList<T> listData) {
        // Defaults: no empty text, checked rows cleared on each data swap, and no fast scroll.
        loadAltaListView(layoutID, listData, false, false);
    }

    public <T> void loadAltaListView(int layoutID, ArrayList<T> listData, boolean showEmptyView, boolean keepCheckedItems) {
        loadAltaListView(layoutID, listData, showEmptyView, keepCheckedItems, false);
    }

    /**
     * Puts a new adapter on the page's list view. Each item is inflated from layoutID;
     * FNUIEntityHeader items go to createHeader, the others to createRow. showEmptyView shows
     * emptyPageText() when there are no rows, keepCheckedItems keeps the checked rows when the
     * data is replaced, fastScroll turns on the fast-scroll thumb.
     */
    public <T> void loadAltaListView(int layoutID, ArrayList<T> listData, boolean showEmptyView, boolean keepCheckedItems, boolean fastScroll) {
        listView = pageListView();
        // A page without a list view returns here, before any flag or adapter is stored.
        if (listView == null) {
            return;
        }
        this.showEmptyView = showEmptyView;
        this.keepCheckedItems = keepCheckedItems;
        // The adapter copies listData, so later changes to that list show only after
        // setListViewAdapter.
        listAdapter = new HWListAdapter(layoutID, listData);
        listView.setAdapter(listAdapter);
        listView.setFastScrollEnabled(fastScroll);
        if (isSearchEnable()) {
            addSearchView();
        }
        // Also hides a previous empty view when showEmptyView is now false.
        updateEmptyView();
    }

    /**
     * Replaces the list's data. Without a list for this layout yet, the list is loaded first.
     */
    public <T> void setListViewAdapter(int layoutID, ArrayList<T> listData) {
        // A full load happens on first use, after onDestroyView, when the page's list view
        // changed, or when the layout differs. That load uses the two-flag defaults, so
        // showEmptyView and keepCheckedItems fall back to false.
        if (listAdapter == null || listView == null || listView != pageListView()
                || listAdapter.layoutID != layoutID) {
            loadAltaListView(layoutID, listData);
            return;
        }
        if (!keepCheckedItems) {
            // Checked positions refer to the old data, so they are cleared unless the page asked
            // to keep them.
            listView.clearChoices();
        }
        // setItems reapplies the current search text, so a typed filter survives the data swap.
        listAdapter.setItems(listData);
        updateEmptyView();
    }

    public <T> void setListViewAdapter(int layoutID, ArrayList<T> listData, boolean fastScroll) {
        setListViewAdapter(layoutID, listData);
        if (listView != null) {
            listView.setFastScrollEnabled(fastScroll);
        }
    }

    /**
     * An adapter over list for another adapter view (e.g. a grid), bound the same way as the list.
     */
    public <T> ListAdapter setListAdapter(ArrayList<T> list, int layoutID) {
        // Not stored in listAdapter, so search, the empty view and notifyListItemDateSetChanged do
        // not act on it.
        return new HWListAdapter(layoutID, list);
    }

    public void setListViewDivider(int colorResId, int height) {
        if (listView == null) {
            return;
        }
        // Colour id 0: no divider colour.
        listView.setDivider(new ColorDrawable(colorResId == 0 ? 0 : FNUIUtil.getColor(colorResId)));
        listView.setDividerHeight(height);
    }

    public void setListViewChoiceMode(int choiceMode) {
        if (listView != null && listView.getChoiceMode() != choiceMode) {
            listView.setChoiceMode(choiceMode);
        }
    }

    public void setListItemPosition(int position) {
        // Positions outside the shown rows are ignored. The count includes headers and follows any
        // active filter.
        if (listView != null && position >= 0 && position < listView.getCount()) {
            listView.setSelection(position);
        }
    }

    /**
     * Binds the visible rows again, e.g. after items changed in place or time moved on.
     */
    public void notifyListItemDateSetChanged() {
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
            updateEmptyView();
        }
    }

    public void resetListViewSearch() {
        if (searchView != null) {
            // Clearing the text fires the TextWatcher, which filters with an empty text. The
            // explicit filter below also covers pages with no search box.
            searchView.setText(null);
        }
        if (listAdapter != null) {
            listAdapter.getFilter().filter(null);
        }
    }

    private void addSearchView() {
        // Already attached: one search box per list view.
        if (searchView != null && searchView.getParent() != null) {
            return;
        }
        ViewGroup parent = (ViewGroup) listView.getParent();
        searchView = new EditText(getContext());
        searchView.setId(R.id.hwListSearchView);
        searchView.setSingleLine(true);
        searchView.setHint(R.string.hw_search);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listAdapter != null) {
                    // Filter runs performFiltering off the main thread and publishResults on it,
                    // so shownItems changes only on the main thread.
                    listAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Inserted at the list's own index, so it sits directly above the list and the list moves
        // down one place.
        parent.addView(searchView, parent.indexOfChild(listView),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void updateEmptyView() {
        if (listView == null) {
            return;
        }
        if (!showEmptyView) {
            // Detached so that a list with no rows stays visible and shows nothing instead of the
            // text.
            listView.setEmptyView(null);
            listView.setVisibility(View.VISIBLE);
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            return;
        }
        // Rebuilt when missing or no longer attached, and placed directly after the list.
        if (emptyView == null || emptyView.getParent() == null) {
            ViewGroup parent = (ViewGroup) listView.getParent();
            emptyView = new TextView(getContext());
            emptyView.setId(R.id.hwListEmptyView);
            emptyView.setGravity(android.view.Gravity.CENTER);
            int padding = (int) getResources().getDisplayMetrics().density * 16;
            emptyView.setPadding(padding, padding, padding, padding);
            parent.addView(emptyView, parent.indexOfChild(listView) + 1,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The text is read again on every update, so an override of emptyPageText that depends on
        // page state takes effect.
        emptyView.setText(emptyPageText());
        // The ListView now hides itself and shows this text whenever the adapter count is zero,
        // which includes a search with no matches.
        listView.setEmptyView(emptyView);
    }

    /**
     * List adapter of the page: one layout for every item, bound by the fragment.
     */
    private class HWListAdapter extends BaseAdapter implements Filterable {
        /**
         * setListViewAdapter compares this to decide whether the adapter can be reused.
         */
        private final int layoutID;
        private List<Object> allItems = new ArrayList<>();
        /**
         * allItems is the full data, shownItems is what the list shows after the search, and
         * searchText is the last text published by the filter.
         */
        private List<Object> shownItems = new ArrayList<>();
        private CharSequence searchText;

        HWListAdapter(int layoutID, List<?> items) {
            this.layoutID = layoutID;
            setItems(items);
        }

        void setItems(List<?> items) {
            // A copy, or an empty list for null, so the caller's list is never changed through the
            // adapter.
            allItems = items != null ? new ArrayList<>(items) : new ArrayList<>();
            shownItems = filtered(searchText);
            notifyDataSetChanged();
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
            // The position is the id, so ids change whenever a filter changes the shown rows.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every item shares layoutID, so any recycled view fits any item; the bind methods
            // must reset whatever they change.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(layoutID, parent, false);
            Object item = getItem(position);
            if (item instanceof FNUIEntityHeader) {
                createHeader(view, item);
            } else {
                createRow(view, item, position);
            }
            return view;
        }

        /**
         * Rows whose title contains the text, ignoring case, or that equal the text (entities that
         * match a search text in equals); a header stays when one of its rows stays.
         */
        private List<Object> filtered(CharSequence text) {
            if (text == null || text.toString().trim().isEmpty()) {
                // A blank text shows everything, headers included.
                return new ArrayList<>(allItems);
            }
            // Trimmed and lowercased in the default locale, as is each row's text.
            String key = text.toString().trim().toLowerCase(Locale.getDefault());
            List<Object> result = new ArrayList<>();
            // A header waits here until a row under it matches; a header with no matching row is
            // dropped. Example: [H1, apple, H2, pear] searched with ap gives [H1, apple].
            Object pendingHeader = null;
            for (Object item : allItems) {
                if (item instanceof FNUIEntityHeader) {
                    pendingHeader = item;
                } else if (searchableText(item).toLowerCase(Locale.getDefault()).contains(key) || item.equals(key)) {
                    if (pendingHeader != null) {
                        result.add(pendingHeader);
                        pendingHeader = null;
                    }
                    result.add(item);
                }
            }
            return result;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    List<Object> list = filtered(constraint);
                    results.values = list;
                    results.count = list.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Kept so that setItems filters new data with the same text.
                    searchText = constraint;
                    shownItems = (List<Object>) results.values;
                    notifyDataSetChanged();
                    // The outer fragment's empty view follows the filtered count.
                    updateEmptyView();
                }
            };
        }
    }

    /**
     * The text a row is searched by: its title (getTitle(), else a public title field, as the
     * sections of FNUtil.getSortedObjectArray) when it has one, otherwise toString().
     */
    private static String searchableText(Object item) {
        if (item == null) {
            return "";
        }
        // FNUIEntity titles are read directly. A null title searches as empty and never falls back
        // to toString.
        if (item instanceof FNUIEntity) {
            CharSequence title = ((FNUIEntity) item).getTitle();
            return title != null ? title.toString() : "";
        }
        try {
            // getMethod finds only public methods, inherited ones included. A getter returning
            // null falls through to toString, not to the field. A missing or throwing getter tries
            // the public title field instead.
            Method getTitle = item.getClass().getMethod("getTitle");
            Object title = getTitle.invoke(item);
            if (title != null) {
                return title.toString();
            }
        } catch (ReflectiveOperationException noGetter) {
            try {
                Object title = item.getClass().getField("title").get(item);
                if (title != null) {
                    return title.toString();
                }
            } catch (ReflectiveOperationException ignored) {
                // No title: the string form is searched, unless it is only the class name and hash.
            }
        }
        String text = String.valueOf(item);
        // Object's default toString is the class name, @ and a hex hash. That text is searched as
        // empty so typed digits do not match it.
        return text.startsWith(item.getClass().getName() + "@") ? "" : text;
    }

    // ------------------------------------------------------------------------
    // DATE RANGE COMPONENT AND SELECTED DATES
    // ------------------------------------------------------------------------

    /**
     * DAILY, WEEKLY or TWO_WEEK: the period the selected date stands for.
     */
    public FNEnum getDateTypeIID() {
        // DAILY gives a one-day period in periodDays, the header and the arrows.
        return FNEnum.DAILY;
    }

    /**
     * True when the page selects a start and an end date instead of one period.
     */
    protected boolean isDateRange() {
        return false;
    }

    /**
     * True when the selected date is shared with the other pages that share it.
     */
    public boolean isGlobalDateSelection() {
        return true;
    }

    /**
     * Whether the page may move to fnDate (by the arrows or the picker). The default refuses
     * only a missing date; pages add their own limits.
     */
    public boolean isSelectedDateNavAllowed(FNDate fnDate, boolean showToast) {
        // Called with showToast true by the arrows and the picker; a refusing override decides
        // whether to show a message.
        return fnDate != null;
    }

    public void showNoFutureNavToast() {
        Toast.makeText(getContext(), R.string.hw_no_future_navigation, Toast.LENGTH_SHORT).show();
    }

    public void addDateRangeComp(LinearLayout container, String title) {
        addDateRangeComp(container, title, true, true, null, true);
    }

    public void addDateRangeComp(LinearLayout container, String title, boolean showNavigation, boolean showDate) {
        addDateRangeComp(container, title, showNavigation, showDate, null, true);
    }

    /**
     * Adds the date bar to container: previous/next arrows (showNavigation) around the selected
     * period (showDate). A tap on the date calls dateClickListener when given, otherwise opens a
     * date picker titled title, but only when isDateSelectable.
     */
    public void addDateRangeComp(LinearLayout container, String title, boolean showNavigation, boolean showDate,
                                 FNOnClickListener dateClickListener, boolean isDateSelectable) {
        if (container == null) {
            return;
        }
        // Cleared first, so calling again replaces the bar instead of adding a second one.
        container.removeAllViews();
        View dateComp = LayoutInflater.from(getContext()).inflate(R.layout.date_range_comp, container, false);
        container.addView(dateComp);
        container.setVisibility(View.VISIBLE);

        int navigationVisibility = showNavigation ? View.VISIBLE : View.GONE;
        View previous = dateComp.findViewById(R.id.prevDateIcon);
        View next = dateComp.findViewById(R.id.nextDateIcon);
        previous.setVisibility(navigationVisibility);
        next.setVisibility(navigationVisibility);
        dateComp.findViewById(R.id.prevDateIconDevidor).setVisibility(navigationVisibility);
        dateComp.findViewById(R.id.nextDateIconDevidor).setVisibility(navigationVisibility);
        // Each arrow moves one period: one day, 7 days for WEEKLY, 14 for TWO_WEEK.
        previous.setOnClickListener((FNOnClickListener) v -> navigateDate(-1));
        next.setOnClickListener((FNOnClickListener) v -> navigateDate(1));

        selectedDateTextView = dateComp.findViewById(R.id.dateView);
        // INVISIBLE keeps the date's space in the bar, unlike the GONE used for the arrows.
        selectedDateTextView.setVisibility(showDate ? View.VISIBLE : View.INVISIBLE);
        selectedDateTextView.setContentDescription(title);
        dateComp.findViewById(R.id.dropDownIcon).setVisibility(isDateSelectable ? View.VISIBLE : View.INVISIBLE);
        View dateArea = dateComp.findViewById(R.id.dateComp);
        // A custom listener is used only when the date is selectable; a date that is not
        // selectable ignores it and takes no taps.
        if (dateClickListener != null && isDateSelectable) {
            dateArea.setOnClickListener(dateClickListener);
        } else if (isDateSelectable) {
            dateArea.setOnClickListener((FNOnClickListener) v -> openDatePicker(title));
        } else {
            dateArea.setClickable(false);
        }
        // Shows the current selection at once, which also sets the lazily chosen date.
        setDateOnHdr();
    }

    /**
     * Writes the selected period on the date bar.
     */
    protected void setDateOnHdr() {
        if (selectedDateTextView == null) {
            return;
        }
        FNDate start = getSelectedDate();
        if (isDateRange()) {
            // A range without an end shows start - start.
            FNDate end = getSelectedEndDate() != null ? getSelectedEndDate() : start;
            selectedDateTextView.setText(start.toDateSelection() + " - " + end.toDateSelection());
        } else if (getDateTypeIID() == FNEnum.WEEKLY || getDateTypeIID() == FNEnum.TWO_WEEK) {
            // Week start plus periodDays - 1: 6 more days for WEEKLY and 13 for TWO_WEEK, so a
            // week starting on the 3rd reads 3rd to 9th.
            selectedDateTextView.setText(start.toDateSelection() + " - " + start.offSetDay(periodDays() - 1).toDateSelection());
        } else {
            selectedDateTextView.setText(start.toHeaderFormat());
        }
    }

    protected void setDateOnHdr(String text) {
        if (selectedDateTextView != null) {
            selectedDateTextView.setText(text);
        }
    }

    /**
     * The selected date; for a weekly period the first day of its week. Starts at today (or at
     * the shared date).
     */
    public FNDate getSelectedDate() {
        if (selectedDate == null) {
            // Compared by reference: a different user object after a new login discards the shared
            // date, so the new user starts at today.
            if (globalDateUser != application().getLoggedInUser()) {
                globalSelectedDate = null;
            }
            // Chosen only once per page; later reads reuse selectedDate even when another page
            // changes the shared date.
            selectedDate = isGlobalDateSelection() && globalSelectedDate != null ? globalSelectedDate : currentDate();
        }
        if (!isDateRange() && (getDateTypeIID() == FNEnum.WEEKLY || getDateTypeIID() == FNEnum.TWO_WEEK)) {
            // The week start is computed on every read and never stored, so the raw day in
            // selectedDate is kept.
            return selectedDate.startOfWeek();
        }
        return selectedDate;
    }

    public void setSelectedDate(FNDate date) {
        this.selectedDate = date;
        // A null clears only this page's date; the shared date and its user stay.
        if (date != null && isGlobalDateSelection()) {
            globalSelectedDate = date;
            globalDateUser = application().getLoggedInUser();
        }
    }

    public FNDate getSelectedEndDate() {
        return selectedEndDate;
    }

    public void setSelectedEndDate(FNDate date) {
        // The end date is per page and never shared.
        this.selectedEndDate = date;
    }

    private int periodDays() {
        if (getDateTypeIID() == FNEnum.TWO_WEEK) {
            return 14;
        } else if (getDateTypeIID() == FNEnum.WEEKLY) {
            return 7;
        }
        return 1;
    }

    private void navigateDate(int direction) {
        // Counted from the period's start: daily back is yesterday, and weekly next is the week
        // start plus 7 days.
        FNDate date = getSelectedDate().offSetDay(direction * periodDays());
        if (!isSelectedDateNavAllowed(date, true)) {
            return;
        }
        // Stored before reloadPage so the reload reads the new date.
        setSelectedDate(date);
        setDateOnHdr();
        reloadPage();
    }

    private void openDatePicker(String title) {
        // Captured once; both the start pick and the end pick are counted from it.
        final FNDate current = getSelectedDate();
        Calendar calendar = Calendar.getInstance();
        // DatePickerDialog months run from 0, as Calendar.MONTH does, so the values pass through
        // unchanged.
        calendar.setTime(current.toDate());
        DatePickerDialog dialog = new DatePickerDialog(requireContext(), (picker, year, month, day) -> {
            FNDate picked = dateFor(current, year, month, day);
            if (!isDateRange()) {
                applyPickedDate(picked, null);
            } else {
                // A range asks for its end date next; the end cannot be before the start.
                DatePickerDialog endDialog = new DatePickerDialog(requireContext(), (endPicker, endYear, endMonth, endDay) -> {
                    FNDate end = dateFor(current, endYear, endMonth, endDay);
                    // An end before the start is clamped: start on the 10th and end on the 8th
                    // gives the 10th to the 10th.
                    applyPickedDate(picked, end.before(picked) ? picked : end);
                }, year, month, day);
                endDialog.setTitle(R.string.to);
                endDialog.show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(title);
        dialog.show();
    }

    private void applyPickedDate(FNDate start, FNDate end) {
        // Both dates are checked before anything changes, so one refused date leaves the selection
        // as it was.
        if (!isSelectedDateNavAllowed(start, true) || (end != null && !isSelectedDateNavAllowed(end, true))) {
            return;
        }
        setSelectedDate(start);
        // A null end, as on single-date pages, leaves the stored end date untouched.
        if (end != null) {
            setSelectedEndDate(end);
        }
        setDateOnHdr();
        reloadPage();
    }

    /**
     * The FNDate of a picked calendar day, counted in days from a known date.
     */
    private static FNDate dateFor(FNDate from, int year, int month, int day) {
        Calendar start = Calendar.getInstance();
        start.setTime(from.toDate());
        Calendar picked = (Calendar) start.clone();
        // set keeps the clone's time of day, so the two calendars differ by whole days apart from
        // a daylight-saving shift.
        picked.set(year, month, day);
        // Rounding absorbs that shift: three days later with a 23-hour day gives 255,600,000 ms,
        // or 2.96 days, rounded to 3.
        long days = Math.round((picked.getTimeInMillis() - start.getTimeInMillis()) / (double) TimeUnit.DAYS.toMillis(1));
        return from.offSetDay((int) days);
    }

    /**
     * Shows the items (their display text) to pick one; the listener gets the chosen position
     * and item.
     */
    public <T> void showOptionChooser(ArrayList<T> items, FNOptionChooser.OnItemSelectionChangeListener listener,
                                      String title, int selectedIndex) {
        if (items == null || items.isEmpty()) {
            return;
        }
        String[] texts = new String[items.size()];
        for (int index = 0; index < items.size(); index++) {
            T item = items.get(index);
            // FNDate items show their selection format and anything else its String.valueOf, so a
            // null item shows as null.
            texts[index] = item instanceof FNDate ? ((FNDate) item).toDateSelection() : String.valueOf(item);
        }
        // An index out of range preselects nothing.
        String current = selectedIndex >= 0 && selectedIndex < texts.length ? texts[selectedIndex] : null;
        // Without confirmation buttons a tap on a row chooses it and closes the chooser.
        new FNOptionChooser(getLifecycleActivity(), texts, current, title, false) {
            @Override
            public void onConfirmation() {
                int position = getValue();
                // A position outside items or a missing listener does nothing.
                if (position >= 0 && position < items.size() && listener != null) {
                    listener.onItemChange(position, items.get(position), this);
                }
            }
        }.show();
    }

    // ------------------------------------------------------------------------
    // PULL TO REFRESH, SWIPING, BACKGROUND TASK
    // ------------------------------------------------------------------------

    /**
     * Id of the view that reloads the page when pulled down from its top.
     */
    protected int swipeRefreshLayoutID() {
        return getListViewResId();
    }

    /**
     * A downward drag, started while the view is scrolled to its top, longer than a tenth of the
     * view's height reloads the page.
     */
    public void enablePullToRefresh() {
        View view = findViewById(swipeRefreshLayoutID());
        if (view == null) {
            return;
        }
        // Drags no longer than the touch slop never reload, so taps do not.
        final int touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        // A one-element array lets the lambda change the value; -1 means no drag is being tracked.
        final float[] startY = {-1};
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Tracking starts only when the view cannot scroll further up, that is, when
                    // it is at its top.
                    startY[0] = v.canScrollVertically(-1) ? -1 : event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    if (startY[0] >= 0) {
                        float distance = event.getY() - startY[0];
                        // Both limits must be passed: with a 1000 px view, a release 150 px below
                        // the press reloads and 80 px does not.
                        if (distance > touchSlop && distance > v.getHeight() / 10f) {
                            reloadPage();
                        }
                    }
                    startY[0] = -1;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    startY[0] = -1;
                    break;
                default:
                    break;
            }
            // Returning false leaves the event to the view, so scrolling and clicks still work.
            return false;
        });
    }

    /**
     * Turns paging of the enclosing pager (swiping to the next page) on or off while this page
     * shows, e.g. off for a map or a horizontally scrolling table.
     */
    public void enableSwaping(boolean enable) {
        View view = getView();
        ViewParent parent = view != null ? view.getParent() : null;
        // The nearest FNViewPager ancestor is changed; without one nothing happens.
        while (parent != null) {
            if (parent instanceof FNViewPager) {
                ((FNViewPager) parent).setPagingEnabled(enable);
                return;
            }
            parent = parent.getParent();
        }
    }

    /**
     * Runs doBackgroundTask every minute while the page is resumed.
     */
    public void initBackgroundTask() {
        if (backgroundHandler == null) {
            // The main looper runs the task on the UI thread, where it may update views.
            backgroundHandler = new Handler(Looper.getMainLooper());
        }
        // Removed first so that repeated calls keep a single loop.
        backgroundHandler.removeCallbacks(backgroundTask);
        // A page not yet resumed gets its first run from onResume.
        if (isResumed()) {
            backgroundHandler.postDelayed(backgroundTask, BACKGROUND_TASK_INTERVAL_MS);
        }
    }

    public void doBackgroundTask() {
        // The default rebinds the list once a minute; pages override it to do their own periodic
        // work.
        notifyListItemDateSetChanged();
    }
}
