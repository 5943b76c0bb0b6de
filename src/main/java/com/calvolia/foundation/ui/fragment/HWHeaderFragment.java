/*
 * Draws the main activity's header from its fragment back stack and from the arguments of the page
 * in the data container. refreshHeader recomputes the title, navigation button, subtitle and
 * unread badge. It runs when the view's data is bound, on every start, and on each back-stack
 * change while the fragment is started, because the listener is added in onStart and removed in
 * onStop. The navigation button either goes back or opens the side menu. The subtitle opens a site
 * chooser whose choice goes to HWMainActivity.doFilter.
 */
package com.calvolia.foundation.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.ui.component.FNOptionChooser;
import com.calvolia.foundation.HWApplication;
import com.calvolia.foundation.R;
import com.calvolia.foundation.entity.EOCurrentUser;
import com.calvolia.foundation.entity.EOSiteMain;
import com.calvolia.foundation.ui.activities.HWMainActivity;
import com.android.foundation.ui.base.FNFragment;

import java.util.ArrayList;

/**
 * Default header of the main activity: the page title (the page's "headerTxt" argument, else the
 * clicked menu's title), the selected site as subtitle (a tap picks another site when the page
 * allows the filter), the unread message count, and a button that opens the side menu on a first
 * page or goes back on a deeper one.
 */
public class HWHeaderFragment extends FNFragment {

    private TextView navButton;
    private TextView titleView;
    private TextView subTitleView;
    private TextView badgeView;

    /**
     * Kept in a field so that onStop removes the same listener object that onStart added.
     */
    private final FragmentManager.OnBackStackChangedListener backStackListener = this::refreshHeader;

    @Override
    protected int fragmentLayout() {
        return R.layout.hw_header;
    }

    @Override
    protected void loadView() {
        navButton = findViewById(R.id.hwHeaderNavButton);
        titleView = findViewById(R.id.hwHeaderTitle);
        subTitleView = findViewById(R.id.hwHeaderSubTitle);
        badgeView = findViewById(R.id.hwHeaderBadge);
    }

    @Override
    protected void setClickListeners() {
        navButton.setOnClickListener(this);
        subTitleView.setOnClickListener(this);
    }

    @Override
    protected void dataToView() {
        refreshHeader();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so the header follows pages pushed or popped until
        // onStop.
        requireActivity().getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
        // Picks up back-stack changes that happened while the fragment was stopped.
        refreshHeader();
    }

    @Override
    public void onStop() {
        super.onStop();
        requireActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void execute(View view) {
        if (view.getId() == R.id.hwHeaderNavButton) {
            // With more than one back-stack entry the button acts as back. On the root page it
            // opens the side menu if there is a host activity.
            if (isDeeperScreen()) {
                requireActivity().onBackPressed();
            } else if (getHostActivity() != null) {
                getHostActivity().openSideNavigation();
            }
        } else if (view.getId() == R.id.hwHeaderSubTitle && pageArgBoolean("showFilter", true)) {
            showSiteChooser();
        }
    }

    /**
     * Title, navigation button and filter follow the page now shown.
     */
    private void refreshHeader() {
        // Until loadView has found the views there is nothing to update.
        if (titleView == null) {
            return;
        }
        // The title comes first from the page's headerTxt argument, then from the last clicked
        // menu's title, then from the app name.
        String title = pageArgString("headerTxt");
        if (isEmptyStr(title)) {
            title = application().lastClickedMenu != null ? application().lastClickedMenu.getTitle() : application().appName();
        }
        titleView.setText(title);

        boolean isDeeper = isDeeperScreen();
        navButton.setText(isDeeper ? R.string.hw_header_back_icon : R.string.hw_header_menu_icon);
        // On a root page the button can be hidden with showMenuButton set to false. INVISIBLE
        // keeps its space in the layout. On a deeper page the button always shows.
        navButton.setVisibility(isDeeper || pageArgBoolean("showMenuButton", true) ? View.VISIBLE : View.INVISIBLE);
        updateSubTitle();
        updateNotificationCount();
    }

    /**
     * The root screen (a menu or the wizard) is the bottom entry of the back stack.
     */
    private boolean isDeeperScreen() {
        // With one entry (the root page) this gives false and the menu icon. After one more page
        // is opened the count is 2, and the back icon appears.
        return requireActivity().getSupportFragmentManager().getBackStackEntryCount() > 1;
    }

    /**
     * Shows the selected site (or the organisation when there is no site) under the title.
     */
    @Override
    public void updateSubTitle() {
        if (subTitleView == null) {
            return;
        }
        EOCurrentUser user = currentUser();
        EOSiteMain site = user != null ? user.selectedSite() : null;
        // The selected site's description comes first, else the user's orgName. With no user the
        // subtitle is null and the view is hidden.
        CharSequence subTitle = site != null ? site.getTextDescription() : (user != null ? user.orgName : null);
        subTitleView.setText(subTitle);
        subTitleView.setVisibility(isEmptyStr(subTitle) ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the logged-in user's unread message count; hidden when there is none.
     */
    @Override
    public void updateNotificationCount() {
        if (badgeView == null) {
            return;
        }
        EOCurrentUser user = currentUser();
        // No logged-in user counts as 0, which hides the badge.
        int count = user != null ? user.numOfUnReadMsgs : 0;
        badgeView.setText(String.valueOf(count));
        badgeView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    private void showSiteChooser() {
        EOCurrentUser user = currentUser();
        // The chooser opens only when there are at least two sites and the host is HWMainActivity,
        // whose doFilter applies the choice.
        if (user == null || user.sitesForCustApp == null || user.sitesForCustApp.size() < 2
                || !(getLifecycleActivity() instanceof HWMainActivity)) {
            return;
        }
        ArrayList<EOSiteMain> sites = user.sitesForCustApp;
        // Names are built in list order, so a chosen index maps back to the same position in
        // sitesForCustApp.
        String[] names = new String[sites.size()];
        for (int index = 0; index < sites.size(); index++) {
            names[index] = sites.get(index).getTextDescription();
        }
        EOSiteMain selected = user.selectedSite();
        HWMainActivity activity = (HWMainActivity) getLifecycleActivity();
        new FNOptionChooser(activity, names, selected != null ? selected.getTextDescription() : null,
                getString(R.string.hw_select_site), false) {
            @Override
            public void onConfirmation() {
                int position = getValue();
                // An out-of-range position, or picking the site already selected (compared by
                // reference), does nothing.
                if (position >= 0 && position < sites.size() && sites.get(position) != user.selectedSite()) {
                    activity.doFilter(sites.get(position));
                }
            }
        }.show();
    }

    private EOCurrentUser currentUser() {
        return FNApplicationHelper.application(HWApplication.class).getLoggedInUser();
    }

    /**
     * The arguments of the page shown in the main activity's data container.
     */
    private Bundle pageArguments() {
        // The page is whatever fragment sits in dataContainer right now; null when there is none.
        Fragment page = requireActivity().getSupportFragmentManager().findFragmentById(R.id.dataContainer);
        return page != null ? page.getArguments() : null;
    }

    private String pageArgString(String key) {
        Bundle args = pageArguments();
        return args != null ? args.getString(key) : null;
    }

    private boolean pageArgBoolean(String key, boolean defaultValue) {
        Bundle args = pageArguments();
        // With no page or no arguments the default is used; for example, showFilter then counts as
        // true.
        return args != null ? args.getBoolean(key, defaultValue) : defaultValue;
    }
}
