/*
 * Shows the payroll summary for one pay period and lets the user drill into its problem punches or
 * finalize it. getArgs reads the header ID and period dates and then starts server communication.
 * getRequest builds a POST keyed by that header ID, and the parsed EOPayRollDetail arrives in
 * onServerCommunicationComplete. From there the detail is pushed into the views by dataToView and
 * then into visibility and enablement by setAccessibility. Taps on the registered containers all
 * route through execute, which opens a child fragment with a bundle of the same header ID and
 * dates, or posts a publish or unpublish action. Tapping the total pay container runs a height
 * animation that expands or collapses the pay breakdown.
 */
package com.ralrotix.zipclock.fragment;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.ralrotix.zipclock.activities.R;
import com.ralrotix.zipclock.entity.EOPayRollDetail;
import com.android.foundation.FNDate;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;
import com.calvolia.foundation.ui.base.HWFragment;

public class PayRollManagementDetail extends HWFragment {
    /**
     * Stays null until the server response is stored, so every method that reads it either checks
     * isEmpty first or is reached only after execute has done that check.
     */
    private EOPayRollDetail eoPayRollDetail;
    private FNTextView totalPay,dateView;
    private FNTextView totalRegPay, totalOtPayValue, totalDtPayValue, totalExtraPayValue, numberOfEmpExtraPay, premiumPayCount, totalPremiumPay, ficaTaxValue, numberOfOpenPunch, numberOfMisMatch, numberOfUnAuth;
    private FNFontViewField expandCollapseView, dropDownIcon, openPunchIndicator, openPunchCheck, misMatchPunchIndicator, misMatchCheck, unauthorizedIndicator, unAuthPunchCheck,prevDateIcon,nextDateIcon;
    private LinearLayout totalPayContainer, allPayRateView, openPunchLayout, openPunchValueLayout,extraPayLayout, unauthorizedPunchLayout, misMatchCheckLayout, misMatchPunchesLayout, unauthorizedLayout, premiumPayCheckLayout, extraPayCheckLayout, premiumPayContainer, totalPremiumPayLayout,ficaTaxLayout,footerLayout;
    private FNButton finalizeBttn,cancelButton;
    /**
     * These dates are only shown in dateView and forwarded unchanged to each child fragment; this
     * screen never changes them.
     */
    private FNDate startDate, endDate;
    private View noRecord;
    /**
     * Zero means the arguments have not been read yet, which getRequest uses as its cue to call
     * getArgs again.
     */
    private long headerID;

    @Override
    protected void getArgs() {
        headerID = getArgsLong("primaryKey");
        startDate = getParcelable("startDate");
        endDate = getParcelable("endDate");
        // Placed after the three reads so the request built from headerID sees the value just
        // loaded.
        makeServerCommunication(true);
    }


    @Override
    protected int fragmentLayout() {
        return R.layout.payroll_management_detail;
    }

    @Override
    protected void loadView() {
        totalPay = findViewById(R.id.totalPay);
        totalRegPay = findViewById(R.id.totalRegPayValue);
        expandCollapseView = findViewById(R.id.expandCollapse);
        totalPayContainer = findViewById(com.calvolia.foundation.R.id.totalPayContainer);
        allPayRateView = findViewById(R.id.allPayRateView);
        totalOtPayValue = findViewById(R.id.totalOtPayValue);
        totalDtPayValue = findViewById(R.id.totalDtPayValue);
        totalExtraPayValue = findViewById(R.id.totalExtraPayValue);
        openPunchLayout = findViewById(R.id.openPunchLayout);
        openPunchIndicator = findViewById(R.id.openPunchIndicator);
        openPunchCheck = findViewById(R.id.openPunchCheck);
        numberOfOpenPunch = findViewById(R.id.numberOfOpenPunches);
        misMatchPunchesLayout = findViewById(R.id.misMatchPunchesLayout);
        misMatchPunchIndicator = findViewById(R.id.misMatchPunchIndicator);
        misMatchCheck = findViewById(R.id.misMatchCheck);
        numberOfMisMatch = findViewById(R.id.numberOfMisMatch);
        unauthorizedPunchLayout = findViewById(R.id.unauthorizedPunchLayout);
        unauthorizedIndicator = findViewById(R.id.unauthorizedIndicator);
        numberOfUnAuth = findViewById(R.id.numberOfUnauthPunch);
        unAuthPunchCheck = findViewById(R.id.unauthorizedCheck);
        extraPayLayout = findViewById(R.id.extraPayLayout);
        numberOfEmpExtraPay = findViewById(R.id.numberOfEmpExtraPay);
        noRecord = findViewById(com.calvolia.foundation.R.id.noRecord);
        premiumPayContainer = findViewById(R.id.premiumPayLayout);
        premiumPayCount = findViewById(R.id.numberOfEmpPremiumPay);
        totalPremiumPay = findViewById(R.id.totalPremiumPayValue);
        totalPremiumPayLayout = findViewById(R.id.totalPremiumPayLayout);
        ficaTaxLayout=findViewById(R.id.ficaTaxLayout);
        ficaTaxValue=findViewById(R.id.ficaTaxValue);
        finalizeBttn = findViewById(R.id.submitButton);
        footerLayout = findViewById(R.id.footerLayout);
        cancelButton = findViewById(R.id.cancelButton);
        dateView=findViewById(com.calvolia.foundation.R.id.dateView);
        dropDownIcon=findViewById(com.calvolia.foundation.R.id.dropDownIcon);
        prevDateIcon=findViewById(com.calvolia.foundation.R.id.prevDateIcon);
        nextDateIcon=findViewById(com.calvolia.foundation.R.id.nextDateIcon);
        openPunchValueLayout=findViewById(R.id.openPunchValueLayout);
        misMatchCheckLayout=findViewById(R.id.misMatchCheckLayout);
        unauthorizedLayout=findViewById(R.id.unauthorizedLayout);
        extraPayCheckLayout=findViewById(R.id.extraPayCheckLayout);
        premiumPayCheckLayout=findViewById(R.id.premiumPayCheckLayout);
    }

    @Override
    protected void setClickListeners() {
        // Every listener is this fragment, so all taps land in execute; cancelButton and the date
        // icons get no listener because setAccessibility hides them.
        totalPayContainer.setOnClickListener(this);
        openPunchLayout.setOnClickListener(this);
        misMatchPunchesLayout.setOnClickListener(this);
        unauthorizedPunchLayout.setOnClickListener(this);
        extraPayLayout.setOnClickListener(this);
        finalizeBttn.setOnClickListener(this);
        premiumPayContainer.setOnClickListener(this);

    }

    @Override
    protected void setAccessibility() {
        // Before the detail loads, all views keep their layout defaults.
        if(isEmpty(eoPayRollDetail))
            return;
        cancelButton.setVisibility(View.GONE);
        footerLayout.setVisibility(View.VISIBLE);
        finalizeBttn.setVisibility(View.VISIBLE);
        finalizeBttn.setEnabled(false);
        // INVISIBLE rather than GONE keeps the space of the date controls, so dateView does not
        // shift when the arrows disappear.
        dropDownIcon.setVisibility(View.INVISIBLE);
        prevDateIcon.setVisibility(View.INVISIBLE);
        nextDateIcon.setVisibility(View.INVISIBLE);
        // The premium pay drill-down row and its total are both driven by the same current user
        // flag, so they appear or vanish together.
        premiumPayContainer.setVisibility(currentUser().isPPay ? View.VISIBLE:View.GONE);
        totalPremiumPayLayout.setVisibility(currentUser().isPPay ? View.VISIBLE:View.GONE);
        ficaTaxLayout.setVisibility(currentUser().enableFicaTax ? View.VISIBLE:View.GONE);
        noRecord.setVisibility(View.GONE);
        // For each of the three punch counts, zero shows a check mark and hides the number, and
        // the indicator turns green; for example openPunchesCount 3 hides the check, shows "3" and
        // colours the indicator red.
        boolean isOpenPunchZero = eoPayRollDetail.openPunchesCount == 0;
        openPunchCheck.setVisibility(isOpenPunchZero ? View.VISIBLE : View.GONE);
        numberOfOpenPunch.setVisibility(isOpenPunchZero ? View.GONE : View.VISIBLE);

        boolean isMisMatchPunchZero = eoPayRollDetail.misMatchPunchesCount == 0;
        misMatchCheck.setVisibility(isMisMatchPunchZero ? View.VISIBLE : View.GONE);
        numberOfMisMatch.setVisibility(isMisMatchPunchZero ? View.GONE : View.VISIBLE);

        boolean isUnAuthPunchZero = eoPayRollDetail.unAuthorizedPunchesCount== 0;
        unAuthPunchCheck.setVisibility(isUnAuthPunchZero ? View.VISIBLE : View.GONE);
        numberOfUnAuth.setVisibility(isUnAuthPunchZero ? View.GONE : View.VISIBLE);
        
        openPunchIndicator.setTextColor(FNUIUtil.getColor(isOpenPunchZero ? R.color.new_green_color : R.color.red_color));
        misMatchPunchIndicator.setTextColor(FNUIUtil.getColor(isMisMatchPunchZero ? R.color.new_green_color : R.color.red_color));
        unauthorizedIndicator.setTextColor(FNUIUtil.getColor(isUnAuthPunchZero ? R.color.new_green_color : R.color.red_color));

        // Either permission is enough because the same button both finalizes and unfinalizes,
        // depending on isPosted; the earlier setEnabled(false) only matters if this line is not
        // reached.
        finalizeBttn.setEnabled(eoPayRollDetail.canPublish || eoPayRollDetail.canUnPublish);
        // Runs after the enable decision so the access rule keyed by this name is applied to the
        // button's final state.
        checkAccessDetail(finalizeBttn, "EOSiteMain_publishPayroll");
    }

    @Override
    protected void dataToView() {
        if(isEmpty(eoPayRollDetail))
            return;
        finalizeBttn.setText(R.string.finalizePayroll);
        // Renders the fixed period as "start - end" using each date's selection format.
        dateView.setText(startDate.toDateSelection()+" - "+endDate.toDateSelection());
        // Writes the tips flag onto the selected site object, a change that outlives this fragment
        // and is visible to any code reading that site.
        selectedSite().enableTips=eoPayRollDetail.enableTips;
        totalRegPay.setText(getCalculatedValue(eoPayRollDetail.regPay));
        totalPay.setText(getCalculatedValue(eoPayRollDetail.effectiveTtlPay));
        totalOtPayValue.setText(getCalculatedValue(eoPayRollDetail.otPay));
        totalDtPayValue.setText(getCalculatedValue(eoPayRollDetail.dtPay));
        totalExtraPayValue.setText(getCalculatedValue(eoPayRollDetail.extraAmount));
        totalPremiumPay.setText(getCalculatedValue(eoPayRollDetail.pViolPay));
        ficaTaxValue.setText(getCalculatedValue(eoPayRollDetail.ficaTax));

        numberOfOpenPunch.setText(String.valueOf(eoPayRollDetail.openPunchesCount));
        numberOfMisMatch.setText(String.valueOf(eoPayRollDetail.misMatchPunchesCount));
        numberOfUnAuth.setText(String.valueOf(eoPayRollDetail.unAuthorizedPunchesCount));

        numberOfEmpExtraPay.setText(String.valueOf(eoPayRollDetail.empExtraPayCount));
        premiumPayCount.setText(String.valueOf(eoPayRollDetail.pPayViolCount));
        // The same isPosted flag selects the publish or unpublish action in finalizePayroll, so
        // the label always matches what a tap will send.
        finalizeBttn.setText(FNStringUtil.getStringForID(eoPayRollDetail.isPosted ? R.string.UnfinalizePayroll : R.string.finalizePayroll));

        // A transparent fill with a 2-width gray stroke and a 100dp corner radius gives a
        // pill-shaped outline.
        int radius=FNUIUtil.getDimensionInt(R.dimen._100dp);
        GradientDrawable gradientDrawable= FNUIUtil.getRectShape(FNUIUtil.getColor(android.R.color.transparent),FNUIUtil.getColor(com.android.foundation.R.color.gray_default),2,radius);
        // The same drawable instance is set on all five value layouts rather than one copy per
        // layout.
        FNUIUtil.setBackground(gradientDrawable,openPunchValueLayout);
        FNUIUtil.setBackground(gradientDrawable,misMatchCheckLayout);
        FNUIUtil.setBackground(gradientDrawable,unauthorizedLayout);
        FNUIUtil.setBackground(gradientDrawable,extraPayCheckLayout);
        FNUIUtil.setBackground(gradientDrawable,premiumPayCheckLayout);

    }

    /**
     * Zero is special-cased to the currency code plus " 0.00", so a code of "USD" gives "USD
     * 0.00". Any other value is turned into its float string first, so 1234.5f reaches
     * formatCurrency as "1234.5".
     */
    private String getCalculatedValue(float value) {
        return (value == 0 ? hwApplication().currencyCode() + " 0.00" : FNUtil.formatCurrency(String.valueOf(value), true, true));
    }

    @Override
    public FNHttpRequest getRequest() {
        // Covers a request built before getArgs ran; without it the query would carry header ID 0.
        if(headerID==0)
            getArgs();
        FNHttpRequest request = FNHttpUtil.initPostRequest("EOPayPeriod_detailObjForMob",
                new FNView("PAGE_LOAD", "PAGE_LOAD"), application().actionURLs("EOPayPeriod_detailObjForMob"));
        request.addToQueryParamHash("headerID", headerID);
        // Tells the worker to parse the reply into EOPayRollDetail, which
        // onServerCommunicationComplete then reads back with resultObject.
        request.setResultEntityType(EOPayRollDetail.class);
        return request;
    }

    @Override
    public void onServerCommunicationComplete(FNHttpResponse response) {
        eoPayRollDetail = response.resultObject();
        // Text is filled before visibility and enablement are applied; both methods return early
        // if the response carried no detail.
        dataToView();
        setAccessibility();
    }

    @Override
    public void execute(final View view) {
        // Checked before the null guard so the breakdown can expand or collapse even while no
        // detail has loaded.
        if (view.getId() == com.calvolia.foundation.R.id.totalPayContainer) {
            animateView();
        } else if (isEmpty(eoPayRollDetail)) {
            // Until a detail has loaded there is nothing to open or finalize.
            return;
        } else if (view.getId() == R.id.openPunchLayout) {
            openPunchesFragment();
        } else if (view.getId() == R.id.misMatchPunchesLayout) {
            openMismatchPunchesFragment();
        } else if (view.getId() == R.id.unauthorizedPunchLayout) {
            openUnAuthorisedPunchFragment();
        } else if (view.getId() == R.id.extraPayLayout) {
            openExtraPunchFragment();
        } else if (view.getId() == R.id.submitButton) {
            finalizePayroll(view);
        }
        else if(view.getId()==R.id.premiumPayLayout){
            openPremiumPayFragment(view);
        }
    }

    private void openPremiumPayFragment(View view) {
        // A zero count shows a message instead of opening an empty list; the open, mismatch and
        // unauthorized punch handlers use the same check, but extra pay opens regardless.
        if (eoPayRollDetail.pPayViolCount== 0) {
            showErrorIndicator(R.string.no_premium_pay_punch_found);
            return;
        }
        Bundle bundle=new Bundle();
        bundle.putLong("primaryKey", headerID);
        // Only the premium pay screen receives the job-code list; the punch screens instead get a
        // boolean that picks which punch list to show.
        bundle.putParcelableArrayList("eoEmpJobCodeArray", eoPayRollDetail.eoEmpJobCodeArray);
        bundle.putParcelable("startDate", startDate);
        bundle.putParcelable("endDate", endDate);
        bundle.putString("headerTxt",FNStringUtil.getStringForID(R.string.premium_pay));
        updateFragment(new PremiumPayFragment(),bundle);
    }

    private void finalizePayroll(View view) {
        // The chosen name serves as both the action and the key for its URL, so publish and
        // unpublish each need an entry in actionURLs.
        String action =eoPayRollDetail.isPosted? "EOPayPeriod_unPublish":"EOPayPeriod_publish";
        FNHttpRequest request = FNHttpUtil.initPostRequest(action,
                new FNView(view), application().actionURLs(action));
        request.addToQueryParamHash("headerID", headerID);
        startHttpWorker(new IHttpCallback() {
            @Override
            public void onHttpMsgDlgDismiss(IHTTPReq httpReq, FNHttpResponse response) {
                // The reload happens only after a successful reply's dialog is dismissed. Setting
                // willReloadBackScreen first marks the previous screen for a refresh, since totals
                // and isPosted may have changed.
                if(!response.isError()) {
                    willReloadBackScreen = true;
                    reloadPage();
                }
            }
            @Override
            public void onHttpSuccess(IHTTPReq httpReq, FNHttpResponse response) {

            }
        }, request);
    }

    private void openExtraPunchFragment() {
        Bundle bundle=new Bundle();
        bundle.putLong("primaryKey", headerID);
        bundle.putParcelable("startDate", startDate);
        bundle.putParcelable("endDate", endDate);
        // Extra pay is the only child told whether the period is already finalized.
        bundle.putBoolean("isPayRollFinalized",eoPayRollDetail.isPosted);
        bundle.putString("headerTxt",FNStringUtil.getStringForID(R.string.extra_pay));
        updateFragment(new PayPeriodExtraPayFragment(),bundle);
    }

    private void openUnAuthorisedPunchFragment() {
        if (eoPayRollDetail.unAuthorizedPunchesCount== 0) {
            showErrorIndicator(R.string.no_unauth_punch_found);
            return;
        }
        Bundle bundle=new Bundle();
        bundle.putLong("primaryKey", headerID);
        bundle.putBoolean("isUnAuthPunches",true);
        bundle.putParcelable("startDate", startDate);
        bundle.putParcelable("endDate", endDate);
        bundle.putString("headerTxt",FNStringUtil.getStringForID(R.string.unauthorized_punches));
        // All three punch lists reuse PayPeriodPunchesFragment, distinguished only by which of the
        // three boolean flags is set true.
        updateFragment(new PayPeriodPunchesFragment(),bundle);
    }

    private void openMismatchPunchesFragment() {
        if (eoPayRollDetail.misMatchPunchesCount==0) {
            showErrorIndicator(R.string.no_mismatch_punch_found);
            return;
        }

        Bundle bundle=new Bundle();
        bundle.putLong("primaryKey", headerID);
        bundle.putBoolean("isMisMatchPunches",true);
        bundle.putParcelable("startDate", startDate);
        bundle.putParcelable("endDate", endDate);
        bundle.putString("headerTxt",FNStringUtil.getStringForID(R.string.mismatch_punches));
        updateFragment(new PayPeriodPunchesFragment(),bundle);

    }

    private void openPunchesFragment() {
        if (eoPayRollDetail.openPunchesCount== 0) {
            showErrorIndicator(R.string.no_open_punch_found);
            return;
        }
        Bundle bundle=new Bundle();
        bundle.putLong("primaryKey", headerID);
        bundle.putParcelable("startDate", startDate);
        bundle.putParcelable("endDate", endDate);
        bundle.putBoolean("isOpenPunches",true);
        bundle.putString("headerTxt",FNStringUtil.getStringForID(R.string.open_punches));
        updateFragment(new PayPeriodPunchesFragment(),bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 102, or any returned intent carrying an "updatedPunch" extra, marks the back
        // screen for reload; this screen itself is not reloaded here.
        if (resultCode==102 || (data!=null && data.getParcelableExtra("updatedPunch")!=null)) {
            willReloadBackScreen=true;
        }
    }

    private void animateView() {
        // The current visibility is the only toggle state, and the arrow glyph is swapped to match
        // the new direction.
        if (allPayRateView.getVisibility() == View.VISIBLE) {
            collapse(allPayRateView);
            expandCollapseView.setText(FNStringUtil.getStringForID(com.android.foundation.R.string.icon_arrow_down));
        } else {
            expand(allPayRateView);
            expandCollapseView.setText(FNStringUtil.getStringForID(com.android.foundation.R.string.icon_arrow_up));
        }
    }

    private static void expand(final View v) {
        // The view is measured up front because its height is unknown while it is GONE, and the
        // animation needs that height as its target.
        v.measure(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();
        // Starting at 1 pixel and then making the view visible lets it grow from nearly nothing
        // instead of flashing at full height.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Intermediate frames use a fraction of the target, so a target of 300 at time 0.5
                // gives 150. The last frame switches to WRAP_CONTENT so later content changes can
                // still resize the view.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? LinearLayout.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // The duration is the height in dp used as milliseconds, so 300px at density 2 animates
        // for 150 ms.
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    private static void collapse(final View v) {
        // Uses the last measured height as the starting point, so the collapse begins from the
        // size the view currently shows.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the end the view is hidden rather than set to height 0. Any height left over
                // from the last frame is harmless, because expand resets the height to 1 before
                // showing the view again.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    // Shrinks linearly, so 300 at time 0.25 gives 300 - 75 = 225.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // Same dp-as-milliseconds rule as expand, so both directions take equal time for the same
        // height.
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }
}
