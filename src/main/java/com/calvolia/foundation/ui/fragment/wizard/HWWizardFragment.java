/*
 * Hosts the wizard's steps in a pager with paging turned off, and moves between them from the
 * Back, Skip and Next buttons handled in execute. The step list is read lazily from an asset when
 * loadView builds the adapter, and setAccessibility recomputes the step text and button states
 * from the pager position after every move. Next goes through saveStep, which asks the current
 * HWWizardPage to validate and optionally save over HTTP. Moving past the last step calls
 * finishWizard instead of showStep.
 */
package com.calvolia.foundation.ui.fragment.wizard;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.ui.adapter.FNViewPagerAdapter;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNViewPager;
import com.android.foundation.ui.model.FNMenuComp;
import com.android.foundation.util.FNFileUtil;
import com.calvolia.foundation.R;
import com.calvolia.foundation.ui.activities.HWMainActivity;
import com.calvolia.foundation.ui.base.HWFragment;
import com.calvolia.foundation.ui.fragment.HWWizardPage;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Setup wizard shown by the main activity while the app is not configured. Its steps
 * (HWWizardPage) are listed in assets/hw_wizard_pages.json (FNMenuComp: id + fragment class).
 * Next checks and saves the current step, then shows the next one; after the last step the
 * wizard index moves past the mobile wizard and the main activity loads the app's menus.
 */
public class HWWizardFragment extends HWFragment {

    private FNViewPager viewPager;
    private FNViewPagerAdapter pagerAdapter;
    private FNTextView stepView;
    private FNButton backButton, skipButton, nextButton;
    /**
     * Step definitions from the asset, loaded once by pages() and kept for the fragment's life.
     */
    private ArrayList<FNMenuComp> pages;

    @Override
    protected int fragmentLayout() {
        return R.layout.hw_wizard;
    }

    @Override
    protected void loadView() {
        stepView = findViewById(R.id.hwWizardStepView);
        backButton = findViewById(R.id.hwWizardBackButton);
        skipButton = findViewById(R.id.hwWizardSkipButton);
        nextButton = findViewById(R.id.hwWizardNextButton);
        viewPager = findViewById(R.id.hwWizardPager);
        // With paging off, steps change through the buttons, so leaving a step by Next passes
        // through saveStep's checks.
        viewPager.setPagingEnabled(false);
        pagerAdapter = new FNViewPagerAdapter(getChildFragmentManager(), pages());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the step text and buttons in line with the page whenever the pager selects
                // a new one.
                setAccessibility();
            }
        });
    }

    @Override
    protected void setClickListeners() {
        backButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    /**
     * Buttons and step text follow the current step.
     */
    @Override
    protected void setAccessibility() {
        int index = viewPager.getCurrentItem();
        int count = pagerAdapter.getCount();
        HWWizardPage page = currentPage();
        // With 3 steps, index 0 formats step 1 of 3 and shows Next, and index 2 formats 3 of 3 and
        // shows Finish. With no steps the text is cleared, and since 0 >= -1 the button reads
        // Finish.
        stepView.setText(count > 0 ? getString(R.string.hw_wizard_step, index + 1, count) : null);
        // Back needs both a previous step and a page that allows it, so the first step never shows
        // Back.
        backButton.setVisibility(index > 0 && page != null && page.showBack() ? View.VISIBLE : View.GONE);
        skipButton.setVisibility(page != null && page.showSkip() ? View.VISIBLE : View.GONE);
        nextButton.setText(index >= count - 1 ? R.string.hw_wizard_finish : R.string.hw_wizard_next);
    }

    @Override
    public void execute(View view) {
        if (view.getId() == R.id.hwWizardBackButton) {
            showStep(viewPager.getCurrentItem() - 1);
        } else if (view.getId() == R.id.hwWizardSkipButton) {
            nextStep();
        } else if (view.getId() == R.id.hwWizardNextButton) {
            saveStep(view);
        }
    }

    /**
     * Reads the asset once. A null result becomes an empty list, and then the first Next goes
     * straight to finishWizard, because next 1 is not below count 0.
     */
    private ArrayList<FNMenuComp> pages() {
        if (pages == null) {
            pages = FNFileUtil.assetFileToObject("hw_wizard_pages.json", new TypeToken<ArrayList<FNMenuComp>>() {
            }.getType());
            if (pages == null) {
                pages = new ArrayList<>();
            }
        }
        return pages;
    }

    private HWWizardPage currentPage() {
        // Covers calls made before loadView has built the adapter, and an empty step list.
        if (pagerAdapter == null || pagerAdapter.getCount() == 0) {
            return null;
        }
        Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
        // A step class that is not an HWWizardPage is treated as having nothing to check: Next
        // just advances, and Back and Skip stay hidden.
        return fragment instanceof HWWizardPage ? (HWWizardPage) fragment : null;
    }

    private void saveStep(View view) {
        HWWizardPage page = currentPage();
        if (page == null) {
            nextStep();
            return;
        }
        // The wizard stays on the step; telling the user why is the page's job.
        if (page.isErrorOnPage()) {
            return;
        }
        FNHttpRequest request = page.requestQuery(view);
        // A step with nothing to save moves on at once, without a server round trip.
        if (request == null) {
            nextStep();
            return;
        }
        // Only the success callback is overridden, so the page gets the response and the wizard
        // advances only after a successful answer. onAjaxComplete runs before nextStep.
        startHttpWorker(new IHttpCallback() {
            @Override
            public void onHttpSuccess(IHTTPReq req, FNHttpResponse response) {
                page.onAjaxComplete(response, view);
                nextStep();
            }
        }, request);
    }

    private void showStep(int index) {
        // Out-of-range indexes are ignored, which makes Back at index 0 (target -1) harmless.
        if (index >= 0 && index < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(index, true);
            // Refreshes the buttons directly as well; setAccessibility only sets view state, so
            // running it again from the page listener changes nothing.
            setAccessibility();
        }
    }

    private void nextStep() {
        int next = viewPager.getCurrentItem() + 1;
        // With 3 steps, Next on index 1 shows index 2; on index 2, next is 3, which is not below
        // 3, so the wizard finishes.
        if (next < pagerAdapter.getCount()) {
            showStep(next);
        } else {
            finishWizard();
        }
    }

    /**
     * Every step is done: the app counts as configured and the main activity shows its menus.
     */
    private void finishWizard() {
        // If maxMobAppWizIndex() returns 4, the stored wizard index becomes 5.
        hwApplication().setWizardIndex(hwApplication().maxMobAppWizIndex() + 1);
        HWMainActivity activity = getHostActivity();
        if (activity != null) {
            // The extra is removed before reloadAppData(false) runs, so the reload reads an intent
            // without it.
            activity.getIntent().removeExtra("isStartWizard");
            activity.reloadAppData(false);
        }
    }
}
