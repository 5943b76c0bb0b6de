/*
 * Lists the passed sites in a searchable list view, one row per site showing only its description,
 * and acts on a row tap through the host main activity. Arguments are read in getArgs before
 * loadView builds the list from them. The isSharedDevice flag picks between two paths: an
 * immediate switch that first leaves this screen, or a confirmation dialog whose OK hands the site
 * to setSharedDevice.
 */
package com.calvolia.foundation.ui.fragment;

import android.view.View;

import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.calvolia.foundation.R;
import com.calvolia.foundation.entity.EOSiteMain;
import com.calvolia.foundation.ui.activities.HWMainActivity;
import com.calvolia.foundation.ui.base.HWFragment;

import java.util.ArrayList;

/**
 * Searchable list of the sites of "siteArray". With "isSharedDevice" the chosen site, once
 * confirmed, becomes the home site of this shared device (the main activity stores it and logs
 * out); otherwise the choice switches the main activity to that site.
 */
public class SiteSearchFragment extends HWFragment {

    private ArrayList<EOSiteMain> sites = new ArrayList<>();
    private boolean isSharedDevice;

    @Override
    protected void getArgs() {
        ArrayList<EOSiteMain> siteArray = getParcelableArrayList("siteArray");
        // A missing argument becomes an empty list, so the list still loads and shows the no-site
        // text instead of failing on null.
        sites = siteArray != null ? siteArray : new ArrayList<>();
        isSharedDevice = getArgsBoolean("isSharedDevice", false);
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.fnlistview_layout;
    }

    @Override
    protected void loadView() {
        loadAltaListView(R.layout.site_search_item, sites, true, false);
        setListViewDivider(android.R.color.transparent, 0);
    }

    @Override
    public boolean isSearchEnable() {
        return true;
    }

    @Override
    public String emptyPageText() {
        return getString(R.string.hw_no_site_found);
    }

    @Override
    public void createRow(View view, Object rowObject, int position) {
        EOSiteMain site = (EOSiteMain) rowObject;
        ((FNTextView) view.findViewById(R.id.storeName)).setText(site.getTextDescription());
        FNTextView addressView = view.findViewById(R.id.storeAddress);
        // Rows show only the site's description: the address field is always hidden and the
        // divider always shown.
        addressView.setVisibility(View.GONE);
        view.findViewById(R.id.rowDivider).setVisibility(View.VISIBLE);
        view.setOnClickListener((FNOnClickListener) v -> onSiteSelected(site));
    }

    private void onSiteSelected(EOSiteMain site) {
        HWMainActivity activity = getHostActivity();
        // Without a host main activity the tap does nothing.
        if (activity == null) {
            return;
        }
        if (!isSharedDevice) {
            // This screen is popped first, so it is already gone when doFilter switches the site.
            popBackStack();
            activity.doFilter(site);
            return;
        }
        new FNAlertDialog(activity, true, false) {
            @Override
            public void onConfirmation() {
                // Only OK acts here: the dialog is closed, then the device is bound to the chosen
                // site. Nothing here handles a cancel.
                dismiss();
                activity.setSharedDevice(true, site);
            }
        }.show(getString(R.string.hw_shared_device_confirm, site.getTextDescription()));
    }
}
