/*
 * Connects login, menus, pages, the side navigation and the inactivity timeout through one support
 * fragment manager. FNActivity.onCreate runs setMainLayout to find the drawer views, then loadView
 * to fill the drawer and pick the first screen. Menu rows, redirectToTab, reloadAppData and
 * openFirstScreen all reach openMenu, which empties the back stack before adding the menu page, so
 * that page becomes the bottom entry. Every transaction goes through commit, which switches to a
 * state-loss commit once the state has been saved. Resume starts the timeout and pause stops it.
 */
package com.android.foundation.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.foundation.R;
import com.android.foundation.entity.FNUser;
import com.android.foundation.factory.FNMenuFactory;
import com.android.foundation.ui.base.FNActivity;
import com.android.foundation.ui.base.FNFragment;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.model.FNMenuItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The main screen after login: a header (headerFragment()) above the page container
 * R.id.dataContainer, and a side navigation listing the user's menus (FNMenuFactory) under the
 * profile, with a logout row. On start the wizard opens when showWizard() (or the intent extra
 * isStartWizard) asks for it; otherwise the menu of the intent extra defaultMenuID, or the first
 * menu. A menu opens as the root entry of the back stack, named and tagged with the menu id;
 * updateFragment pushes further screens on it. The inactivity timeout (timeOutSeconds()) restarts on every
 * touch and calls onScreenTimedOut() unless isTimeoutDisabled().
 */
public abstract class FNMainActivity extends FNActivity {

    /**
     * Set in setMainLayout. findViewById gives null when the layout has no such view, which is why
     * every drawer method checks for null first.
     */
    private DrawerLayout drawerLayout;
    /**
     * Holds the rows that notifySliderItemChange rebuilds. It must be found before the first call
     * to that method.
     */
    private LinearLayout menuListView;
    /**
     * Bound to the main looper so the timeout task runs on the UI thread, where it may touch views
     * and fragments.
     */
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    /**
     * A single instance is kept because removeCallbacks matches by identity. A new lambda on each
     * post would never be removed, and timeouts would pile up.
     */
    private final Runnable timeoutTask = this::onTimeoutElapsed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restored before the fragment manager re-creates the pages, which may need the data.
        if (savedInstanceState != null) {
            // Values of the app's own Parcelable classes inside the bundle can only be read with
            // the app's class loader.
            savedInstanceState.setClassLoader(getClassLoader());
            getSavedInstance(savedInstanceState);
        }
        // This must come after the restore, because super.onCreate goes on to setMainLayout and
        // loadView.
        super.onCreate(savedInstanceState);
    }

    /** Restores what onSaveInstanceState kept; runs only when the activity is re-created. */
    protected void getSavedInstance(Bundle savedInstanceState) {
    }

    @Override
    protected int layoutResID() {
        // The layout must hold every id this class looks up: the drawer, the menu list, the logout
        // row, dataContainer, the header container and the profile views.
        return R.layout.fn_main_activity;
    }

    @Override
    protected void setMainLayout() {
        drawerLayout = findViewById(R.id.fn_ui_drawer);
        menuListView = findViewById(R.id.fn_ui_menu_list);
        // There is no null check here, so the layout must contain fn_ui_logout. The drawer is
        // closed before the subclass's logoutRequest runs.
        findViewById(R.id.fn_ui_logout).setOnClickListener(v -> {
            closeSideNavigation();
            logoutRequest();
        });
    }

    @Override
    public void loadView() {
        // The drawer is filled before the first screen opens, so the menu rows exist even when the
        // wizard is shown.
        notifySliderItemChange();
        // After a re-creation the fragment manager has put the pages back already.
        if (findFragmentById(R.id.dataContainer) == null) {
            openFirstScreen();
        }
    }

    private void openFirstScreen() {
        // The extra is read first, so showWizard() is not called when the extra is already true.
        // The wizard does not pass through openMenu, so the header has to be shown here.
        if (getIntent().getBooleanExtra("isStartWizard", false) || showWizard()) {
            showHeader();
            startWizard(null);
            return;
        }
        // When no menu matches the id, the code falls back to the first menu. Example: menus A and
        // B with no match gives A.
        FNMenuItem menu = FNMenuFactory.factory().menuForId(getIntent().getStringExtra("defaultMenuID"));
        ArrayList<FNMenuItem> menus = FNMenuFactory.factory().menus();
        if (menu == null && !menus.isEmpty()) {
            menu = menus.get(0);
        }
        // With no menus at all, only the header is shown and dataContainer stays empty.
        if (menu != null) {
            openMenu(menu, null);
        } else {
            showHeader();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        onMainActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Without this, the posted task would still fire while the activity is in the background.
        shutdownTimeoutScheduler();
    }

    /** Runs on every resume: refreshes the side navigation and restarts the timeout. */
    protected void onMainActivityResume() {
        notifySliderItemChange();
        startTimeoutScheduler();
    }

    // ------------------------------------------------------------------------
    // HOOKS
    // ------------------------------------------------------------------------

    /** True while the app must be configured first: the wizard replaces the menus. */
    protected abstract boolean showWizard();

    /** Opens the setup wizard; bundle holds its arguments (may be null). */
    protected abstract void startWizard(Bundle bundle);

    /** False hides the side navigation (and locks it closed). */
    protected abstract boolean showSideNavigation();

    /** The header shown above the pages of the current menu. */
    protected abstract FNFragment headerFragmentInstance();

    /** Seconds of inactivity before onScreenTimedOut(). */
    protected abstract long timeOutSeconds();

    /**
     * True turns the timeout off in two places: startTimeoutScheduler posts nothing, and a task
     * that was already posted does nothing when it runs.
     */
    protected abstract boolean isTimeoutDisabled();

    /** A filter chosen in the header (for example a site). */
    public abstract void doFilter(Object object);

    public abstract void navigateToSettings();

    /** Side navigation row "Shared device" (shown when the application enables device sharing). */
    public void sharedDevice() {
    }

    /** Side navigation row "Change organisation" (shown when the user has another organisation). */
    public void changeOrg() {
    }

    /** Side navigation row "Rate this app". */
    public void rateAppOnStore() {
    }

    /** The inactivity timeout ran out. The timeout stops until the next touch. */
    protected void onScreenTimedOut() {
        shutdownTimeoutScheduler();
    }

    /** Logout asked for: stops the timeout and forgets the user's menus. */
    protected void logoutRequest() {
        // Only the timeout, the cached menus and the last menu are reset here. The pages and the
        // drawer rows stay until the subclass navigates elsewhere.
        shutdownTimeoutScheduler();
        FNMenuFactory.factory().reset();
        application().lastClickedMenu = null;
    }

    // ------------------------------------------------------------------------
    // PAGES
    // ------------------------------------------------------------------------

    /** The page shown in R.id.dataContainer, if it is an FNFragment. */
    public FNFragment getPageFragment() {
        Fragment fragment = findFragmentById(R.id.dataContainer);
        return fragment instanceof FNFragment ? (FNFragment) fragment : null;
    }

    /** The header page above the container. */
    public FNFragment headerFragment() {
        Fragment fragment = findFragmentById(R.id.fn_ui_header_container);
        return fragment instanceof FNFragment ? (FNFragment) fragment : null;
    }

    @Override
    public WeakReference<Fragment> currentFragmentRef() {
        // A new reference on each call. FNActivity.requestPermission uses it to find the page that
        // receives the permission answer.
        return new WeakReference<>(findFragmentById(R.id.dataContainer));
    }

    public Fragment findFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    public Fragment findFragmentByTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Shows the fragment as the next screen: bundle (when given) becomes its arguments, it
     * replaces the page in R.id.dataContainer and Back returns to the page before.
     */
    public void updateFragment(Fragment fragment, Bundle bundle) {
        // The bundle is only set when it differs from the fragment's current one, so passing the
        // fragment's own arguments back in changes nothing.
        if (bundle != null && fragment.getArguments() != bundle) {
            fragment.setArguments(bundle);
        }
        // The class's simple name serves as both the tag and the back stack name, so
        // findFragmentByTag finds the screen by that name.
        String tag = fragment.getClass().getSimpleName();
        commit(getSupportFragmentManager().beginTransaction()
                .replace(R.id.dataContainer, fragment, tag)
                .addToBackStack(tag));
    }

    /**
     * Opens the user's menu at index (of FNMenuFactory's list), handing extraParam to its page
     * before the page loads.
     */
    public void redirectToTab(int index, String extraParam) {
        ArrayList<FNMenuItem> menus = FNMenuFactory.factory().menus();
        // An index outside the list is ignored, and the current screen stays.
        if (index < 0 || index >= menus.size()) {
            return;
        }
        openMenu(menus.get(index), extraParam);
    }

    /**
     * Builds the menus again (another site or user data) and shows the first screen again: the
     * wizard when startWizard is true or showWizard() asks for it, else the first menu.
     */
    public void reloadAppData(boolean startWizard) {
        // The factory is reset before notifySliderItemChange and openFirstScreen read menus()
        // again.
        FNMenuFactory.factory().reset();
        application().lastClickedMenu = null;
        clearBackStack();
        Fragment page = findFragmentById(R.id.dataContainer);
        if (page != null) {
            // Removed at once, so the next screen finds an empty container.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().remove(page);
            // commitNow throws once the state is saved, so the state-loss form is used then.
            // Removing the page at once lets openFirstScreen's check on dataContainer see an empty
            // container.
            if (getSupportFragmentManager().isStateSaved()) {
                transaction.commitNowAllowingStateLoss();
            } else {
                transaction.commitNow();
            }
        }
        notifySliderItemChange();
        if (startWizard) {
            showHeader();
            startWizard(null);
        } else {
            openFirstScreen();
        }
    }

    /**
     * Opens the menu as the root screen: the back stack is cleared, the menu becomes the
     * application's last clicked menu, its header is shown and its page is added under the menu
     * id as tag (arguments: headerTxt = the menu title).
     */
    private void openMenu(FNMenuItem menu, Object extraParam) {
        // Each open builds a new page, so nothing is carried over from an earlier visit to the
        // same menu.
        Fragment page = menu.newFragmentInstance();
        Bundle args = new Bundle();
        args.putString("headerTxt", menu.getTitle());
        page.setArguments(args);
        // The parameter is set before the commit, so the page already holds it when onViewCreated
        // sends its load.
        if (extraParam != null && page instanceof FNFragment) {
            ((FNFragment) page).setExtraParam(extraParam);
        }
        // Emptying the stack first makes this menu page the single entry. onBackPressed then sees
        // a count of 1 and sends the app to the background instead of popping.
        clearBackStack();
        application().lastClickedMenu = menu;
        showHeader();
        // The menu id serves as both tag and back stack name, so findFragmentByTag(menu.getId())
        // returns this page.
        commit(getSupportFragmentManager().beginTransaction()
                .replace(R.id.dataContainer, page, menu.getId())
                .addToBackStack(menu.getId()));
        closeSideNavigation();
    }

    private void showHeader() {
        FNFragment header = headerFragmentInstance();
        // A null header leaves whatever the header container already shows.
        if (header != null) {
            commit(getSupportFragmentManager().beginTransaction().replace(R.id.fn_ui_header_container, header));
        }
    }

    private void clearBackStack() {
        FragmentManager manager = getSupportFragmentManager();
        // popBackStackImmediate throws once the state is saved. In that case the entries stay, and
        // the next page is pushed on top of them.
        if (manager.getBackStackEntryCount() > 0 && !manager.isStateSaved()) {
            // A null name together with POP_BACK_STACK_INCLUSIVE pops every entry, the bottom one
            // included.
            manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    private void commit(FragmentTransaction transaction) {
        // A plain commit throws after onSaveInstanceState. The state-loss commit still applies the
        // change, but the change can be lost if the activity is re-created.
        if (getSupportFragmentManager().isStateSaved()) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }

    /**
     * Back: closes the side navigation, else asks the page (FNFragment.onBackPressed), then goes
     * back one screen; on the root screen (the bottom entry of the back stack: a menu or the
     * wizard) the app goes to the background.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onBackPressed() {
        // Back is handled in order: the open drawer first, then the page's veto, then the back
        // stack.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            closeSideNavigation();
            return;
        }
        FNFragment page = getPageFragment();
        if (page != null && !page.onBackPressed()) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        // Example: a menu page plus one detail screen gives a count of 2, and Back pops to the
        // menu page. At 1 or 0 the activity stays alive and only moves behind other tasks.
        if (manager.getBackStackEntryCount() > 1) {
            manager.popBackStack();
        } else {
            moveTaskToBack(true);
        }
    }

    // ------------------------------------------------------------------------
    // SIDE NAVIGATION
    // ------------------------------------------------------------------------

    /** Opens the side navigation (the header's menu button). */
    public void openSideNavigation() {
        if (drawerLayout != null && showSideNavigation()) {
            // Opens without animation, as the false argument asks.
            drawerLayout.openDrawer(Gravity.START, false);
        }
    }

    private void closeSideNavigation() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START, false);
        }
    }

    /**
     * Refills the side navigation: profile, one row per menu with its badge, then the rows of the
     * activity's own actions.
     */
    public void notifySliderItemChange() {
        if (drawerLayout == null) {
            return;
        }
        boolean show = showSideNavigation();
        // When hidden, the drawer is locked closed so a swipe cannot open it. The rows are then
        // not rebuilt, and any old rows stay in the list.
        drawerLayout.setDrawerLockMode(show ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        if (!show) {
            return;
        }
        application().setProfileDetailOnDrawer(findViewById(R.id.fn_ui_profile_image),
                findViewById(R.id.fn_ui_profile_name),
                findViewById(R.id.fn_ui_profile_email),
                findViewById(R.id.fn_ui_profile_org));
        // The list is cleared first, so calls on every resume do not duplicate rows.
        menuListView.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (FNMenuItem menu : FNMenuFactory.factory().menus()) {
            View row = inflater.inflate(R.layout.fn_ui_menu_row, menuListView, false);
            ((FNTextView) row.findViewById(R.id.fn_ui_menu_title)).setText(menu.getTitle());
            application().setBadgeCountForMenuItem(menu, row.findViewById(R.id.fn_ui_menu_badge));
            // Each row captures its own menu. openMenu closes the drawer itself.
            row.setOnClickListener(v -> openMenu(menu, null));
            menuListView.addView(row);
        }
        FNUser user = application().getLoggedInUser();
        // The action rows always come after the menu rows, in this order: shared device, change
        // organisation, rate app. Each appears only when its condition holds.
        addActionRow(inflater, R.string.fn_ui_shared_device, application().isDeviceSharingEnable(), this::sharedDevice);
        addActionRow(inflater, R.string.fn_ui_change_org, user != null && user.hasOtherOrganisation(), this::changeOrg);
        addActionRow(inflater, R.string.fn_ui_rate_app, true, this::rateAppOnStore);
    }

    private void addActionRow(LayoutInflater inflater, int titleRes, boolean show, Runnable action) {
        if (!show) {
            return;
        }
        View row = inflater.inflate(R.layout.fn_ui_menu_row, menuListView, false);
        ((FNTextView) row.findViewById(R.id.fn_ui_menu_title)).setText(titleRes);
        // The drawer closes before the hook runs, so a screen the hook opens is not left behind an
        // open drawer.
        row.setOnClickListener(v -> {
            closeSideNavigation();
            action.run();
        });
        menuListView.addView(row);
    }

    // ------------------------------------------------------------------------
    // INACTIVITY TIMEOUT
    // ------------------------------------------------------------------------

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Activity calls this for every key, touch or trackball event, so each one restarts the
        // full countdown.
        startTimeoutScheduler();
    }

    private void startTimeoutScheduler() {
        // Removing the old task first leaves at most one pending timeout.
        timeoutHandler.removeCallbacks(timeoutTask);
        if (isTimeoutDisabled()) {
            return;
        }
        long seconds = timeOutSeconds();
        // A value of zero or less means no timeout at all.
        if (seconds > 0) {
            // The multiplication is done in long. Example: 300 seconds gives a delay of 300000 ms.
            timeoutHandler.postDelayed(timeoutTask, seconds * 1000L);
        }
    }

    /** Stops the inactivity timeout until the next touch or resume. */
    public void shutdownTimeoutScheduler() {
        timeoutHandler.removeCallbacks(timeoutTask);
    }

    private void onTimeoutElapsed() {
        // Checked again because isTimeoutDisabled() may have changed after the task was posted.
        if (!isTimeoutDisabled()) {
            onScreenTimedOut();
        }
    }
}
