/*
 * Lists the customer users of the held login response and turns a tap into a new login for that
 * customer. The willLogoutOnCalvolia flag links this screen to the login service: a pick clears
 * it, a failed login sets it, and regaining window focus with it set decides whether to log out.
 */
package com.calvolia.foundation.ui.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.foundation.factory.FNLoginServiceFactory;
import com.android.foundation.ui.base.FNActivity;
import com.calvolia.foundation.HWApplication;
import com.calvolia.foundation.R;
import com.calvolia.foundation.entity.EOCustUser;
import com.calvolia.foundation.entity.EOLoginResponse;
import com.calvolia.foundation.util.HWUtil;

import java.util.ArrayList;

/**
 * Organisation picker of a login whose user belongs to several customers (or of "change
 * organisation"). A pick stores the customer key and resumes the login with that customer's app
 * info. When the login of a pick fails, the login service sets willLogoutOnCalvolia: with no other
 * organisation to pick, the user is then logged out; Back and the logout button log out too.
 */
public class HWCustomerActivity extends FNActivity {

    public boolean willLogoutOnCalvolia;
    private ArrayList<EOCustUser> custUsers = new ArrayList<>();

    @Override
    protected int layoutResID() {
        return R.layout.hw_customer;
    }

    @Override
    public void loadView() {
        findViewById(R.id.hwCustomerLogoutView).setOnClickListener(this);
        EOLoginResponse loginResponse = myApplication(HWApplication.class).getLoginResponse();
        // A missing response or array becomes an empty list, so the adapter, the click handler and
        // the size check in onWindowFocusChanged never see null.
        custUsers = loginResponse != null && loginResponse.custUserArray != null ? loginResponse.custUserArray : new ArrayList<>();

        ListView listView = findViewById(R.id.hwCustomerList);
        listView.setAdapter(new ArrayAdapter<EOCustUser>(this, android.R.layout.simple_list_item_2, android.R.id.text1, custUsers) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                EOCustUser custUser = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(custUser.eoCustomer() != null ? custUser.eoCustomer().getOrgName() : null);
                ((TextView) row.findViewById(android.R.id.text2)).setText(custUser.emailID);
                return row;
            }
        });
        // Positions match custUsers directly because the adapter is built on that same list and is
        // never filtered.
        listView.setOnItemClickListener((parent, view, position, id) -> selectCustomer(custUsers.get(position)));
    }

    @Override
    public void execute(View view) {
        if (view.getId() == R.id.hwCustomerLogoutView) {
            logout();
        }
    }

    private void selectCustomer(EOCustUser custUser) {
        // A row without a customer shows no name and cannot be picked.
        if (custUser.eoCustomer() == null) {
            return;
        }
        // Cleared before the new login so that a flag left by an earlier failed pick cannot log
        // out during this one.
        willLogoutOnCalvolia = false;
        myApplication(HWApplication.class).putScPk(custUser.eoCustomer().primaryKey);
        FNLoginServiceFactory.factory().getAppInfo(true, custUser);
    }

    /**
     * Focus comes back when the login service's error dialog closes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Example: with two organisations, a failed pick leaves the user here to try the other
        // one. With one organisation, a failed pick logs out, since nothing else can be chosen.
        if (hasFocus && willLogoutOnCalvolia && custUsers.size() <= 1) {
            logout();
        }
    }

    @Override
    public void onBackPressed() {
        logout();
    }

    /** Ends the server session too, as the drawer's Logout does. */
    private void logout() {
        // Cleared first so that focus returning while logging out cannot start a second logout.
        willLogoutOnCalvolia = false;
        HWUtil.doLogout(this);
    }
}
