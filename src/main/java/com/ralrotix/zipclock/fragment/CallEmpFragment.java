/*
 * Shows the employees handed in as arguments, one row each, with a call icon and a detail panel
 * that opens and closes. loadView copies the argument list with every entry collapsed, sorts the
 * copy by title and gives it to the list view, which calls createRow to bind each employee.
 * Tapping a call icon reads the number from the icon's tag, stores it in selectedPhoneNumber and
 * asks for permission with code 508. permissionGranted then dials that stored number, so the field
 * must be set before the request goes out. expand and collapse animate the panel's height through
 * the shared slideAnimator helper.
 */
package com.ralrotix.zipclock.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralrotix.zipclock.activities.R;
import com.ralrotix.zipclock.bean.BNEEmpListToCall;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNFontUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;
import com.calvolia.foundation.ui.base.HWFragment;

import java.util.ArrayList;

/**
 *
 * This class have the contact list of all the employee
 */

public class CallEmpFragment extends HWFragment {

    /**
     * Employee list read from the arguments in getArgs; setPageTitle also uses its size for the
     * header count.
     */
    private ArrayList<BNEEmpListToCall> callEmployeeList = new ArrayList<>();
    /**
     * Number waiting on the call-permission result: callPhone writes it and permissionGranted
     * reads it.
     */
    private String selectedPhoneNumber;
    private LinearLayout extraComp;

    @Override
    public void permissionGranted(int requestCode) {
        // Only code 508, the code callPhone sends, leads to a call; any other request code is
        // ignored.
        if (requestCode == 508) {
            FNUtil.doCall(selectedPhoneNumber);
        }
    }

    /**
     * Stores the number before asking for permission because the grant comes back later through
     * permissionGranted, and that method only learns which number to dial from this field.
     */
    private void callPhone(String cellNumber) {
        this.selectedPhoneNumber = cellNumber;
        // 508: call phone permission request
        getHostActivity().requestPermission(508);
    }

    @Override
    protected void getArgs() {
        callEmployeeList = getParcelableArrayList("callEmployeeList");
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.fnlistview_layout;
    }

    @Override
    protected void setClickListeners() {
    }

    @Override
    protected void loadView() {
        // The copy holds the same employee objects, so sorting it with the key "title" leaves
        // callEmployeeList in its received order.
        ArrayList<BNEEmpListToCall> callEmpList = getCallEmpList();
        FNListSort.sort(callEmpList, "title");
        loadAltaListView(R.layout.call_emp_row, callEmpList, false, false);
        extraComp = findViewById(com.android.foundation.R.id.extraComp);
        setListViewDivider(android.R.color.transparent, 0);
        setPageTitle();
    }

    @Override
    protected void setAccessibility() {

    }

    /**
     * Returns a new list of the same employee objects with isExpanded reset to false, so every row
     * starts collapsed when the view loads. The reset changes the shared objects themselves. If
     * isEmpty reports the argument list as empty, it returns an empty list instead.
     */
    private ArrayList<BNEEmpListToCall> getCallEmpList() {
        if (isEmpty(callEmployeeList)) {
            return new ArrayList<>();
        }
        ArrayList<BNEEmpListToCall> listToCallEmployees = new ArrayList<>();
        for (BNEEmpListToCall emp : callEmployeeList) {
            emp.isExpanded = false;
            listToCallEmployees.add(emp);
        }
        return listToCallEmployees;
    }

    @Override
    protected void dataToView() {

    }

    /**
     * Clears extraComp before inflating so a second load does not stack a second header. The text
     * is the count, a space and the resource string; for 12 employees it reads "12 " followed by
     * that string.
     */
    private void setPageTitle() {
        extraComp.setVisibility(View.VISIBLE);
        extraComp.removeAllViews();
        View view = LayoutInflater.from(getContext()).inflate(com.android.foundation.R.layout.action_header, extraComp, false);
        extraComp.addView(view);
        ((FNTextView)view.findViewById(com.android.foundation.R.id.actionName)).setText(String.valueOf(callEmployeeList.size()).concat(" ").
                concat(FNStringUtil.getStringForID(com.calvolia.foundation.R.string.availEmp)));
    }


    /**
     * Arrow icon and panel visibility are set from isExpanded on every bind, so a row always
     * matches the state stored on its employee. The call icon's tag carries cellNumber for the
     * shared callLayoutListener.
     */
    @Override
    public void createRow(View rowView, Object obj, int position) {
        BNEEmpListToCall empListToCall = (BNEEmpListToCall) obj;
        FNImageView imageView = rowView.findViewById(com.calvolia.foundation.R.id.callLayout);
        FNTextView weeklyHoursTxt = rowView.findViewById(R.id.weeklyHoursLbl);
        FNTextView weeklyHours = rowView.findViewById(R.id.weeklyHoursView);
        FNImageView timeOffImage = rowView.findViewById(R.id.approvedTimeOff);
        FNFontViewField expandCollapse = rowView.findViewById(R.id.expand);
        LinearLayout expandLayout = rowView.findViewById(R.id.callEmpDetail);
        imageView.setOnClickListener(callLayoutListener);
        imageView.setTag(empListToCall.cellNumber);
        FNUserImage callEmployeeImage = rowView.findViewById(com.calvolia.foundation.R.id.employeeImg);
        callEmployeeImage.setURL(empListToCall.objUrl, empListToCall.title);
        // The time-off icon shows only when isEmpOnTimeOff is true; otherwise it is GONE and takes
        // no space.
        timeOffImage.setVisibility(empListToCall.isEmpOnTimeOff? View.VISIBLE : View.GONE);
        ((FNTextView) rowView.findViewById(com.calvolia.foundation.R.id.ContactPersonName)).setText(empListToCall.title);
        weeklyHours.setText(empListToCall.actWeekHrs());
        expandCollapse.setText(FNStringUtil.getStringForID(empListToCall.isExpanded ? com.android.foundation.R.string.icon_arrow_up : com.android.foundation.R.string.icon_arrow_down));
        expandLayout.setVisibility(empListToCall.isExpanded ? View.VISIBLE : View.GONE);
        // The toggle reads the current state from the panel's visibility, not from the flag. It
        // writes the new state back to isExpanded so a later bind of this employee keeps it.
        // Opening switches both weekly-hours texts to semibold, and closing switches them back to
        // regular.
        rowView.setOnClickListener((FNOnClickListener) v -> {
            boolean isExpanded = expandLayout.getVisibility() == View.VISIBLE;
            empListToCall.isExpanded = !isExpanded;
            if (!isExpanded) {
                expand(expandLayout);
            } else {
                collapse(expandLayout);
            }
            expandCollapse.setText(FNStringUtil.getStringForID(!isExpanded ? com.android.foundation.R.string.icon_arrow_up : com.android.foundation.R.string.icon_arrow_down));
            weeklyHoursTxt.setTypeFace(!isExpanded ? FNFontUtil.FontType.FONT_SEMIBOLD : FNFontUtil.FontType.FONT_REGULAR);
            weeklyHours.setTypeFace(!isExpanded ? FNFontUtil.FontType.FONT_SEMIBOLD : FNFontUtil.FontType.FONT_REGULAR);
            expandLayout.setVisibility(View.VISIBLE); // collapse hides it when its animation ends
        });
        createDetailLayout(rowView, empListToCall);
    }

    /**
     * One listener serves every call icon. A null or blank tag shows the contact-not-exist dialog.
     * A device whose phone type is PHONE_TYPE_NONE gets the call-not-available dialog. If no
     * TelephonyManager is returned, the call still goes ahead through callPhone.
     */
    private final FNOnClickListener callLayoutListener= view -> {
            if(view.getTag() != null && isNonEmptyStr(view.getTag().toString())){
                TelephonyManager telephonyManager = (TelephonyManager) getHostActivity().getSystemService (Context.TELEPHONY_SERVICE);
                if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                    FNUIUtil.showDialog(getLifecycleActivity(),R.string.callNotAvailable);
                } else {
                    callPhone(view.getTag().toString());
                }
            }else{
                FNUIUtil.showDialog(getLifecycleActivity(), com.calvolia.foundation.R.string.contactNotExist);
            }
    };



    /**
     * Every value is written with a leading space. The time-off block is hidden first and shown
     * only when timeOffArray has entries. The colour branches set all three hour texts each time,
     * so no colour from an earlier bind of the same views remains.
     */
    private void createDetailLayout(View row, BNEEmpListToCall emp) {
        LinearLayout timeOffContainer = row.findViewById(R.id.timeOffContainer);
        timeOffContainer.setVisibility(View.GONE);
        FNTextView timeoffTextView = timeOffContainer.findViewById(R.id.timeOffTextView);
        FNTextView projectedHours = row.findViewById(R.id.projHoursView);
        FNTextView projectedOTHours = row.findViewById(R.id.projOtHoursView);
        FNTextView projectedACAHours = row.findViewById(R.id.projAcaHoursView);
        FNTextView remainingSchHours = row.findViewById(R.id.remSchHoursView);

        projectedHours.setText(" ".concat(emp.projHours()));
        remainingSchHours.setText(" ".concat(emp.remSchHrs()));
        projectedOTHours.setText(" ".concat(emp.hrsToProjOT()));
        projectedACAHours.setText(" ".concat(emp.hrsToProjACA()));
        if (emp.timeOffArray.size() > 0) {
            timeOffContainer.setVisibility(View.VISIBLE);
            timeoffTextView.setText(emp.getTimeOFFString());
        }

        // Projected hours turns red if either limit is violated, and each sub-value turns red only
        // for its own violation. For example, if ACA is violated and OT is not, projected and ACA
        // are red and OT uses text_color.
        if (emp.isProjAcaViolated() || emp.isProjOtViolated()) {
             projectedHours.setTextColor(FNUIUtil.getColor(R.color.red_color));
            if (emp.isProjAcaViolated()) {
                projectedACAHours.setTextColor(FNUIUtil.getColor(R.color.red_color));
            } else {
                projectedACAHours.setTextColor(FNUIUtil.getColor(R.color.text_color));
            }
            if (emp.isProjOtViolated()) {
                projectedOTHours.setTextColor(FNUIUtil.getColor(R.color.red_color));
            } else {
                projectedOTHours.setTextColor(FNUIUtil.getColor(R.color.text_color));
            }
        } else {
            projectedHours.setTextColor(FNUIUtil.getColor(R.color.text_color));
            projectedACAHours.setTextColor(FNUIUtil.getColor(R.color.text_color));
            projectedOTHours.setTextColor(FNUIUtil.getColor(R.color.text_color));
        }
    }

    @Override
    public void execute(View v) {

    }

    /**
     * Measures the panel with UNSPECIFIED specs to get its natural height, then animates the
     * height from 0 up to that value. It must be VISIBLE first so the growing height can be seen.
     */
    public void expand(final View v) {
        v.setVisibility(View.VISIBLE);
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(widthSpec, heightSpec);
        ValueAnimator mAnimator = slideAnimator(v,0,v.getMeasuredHeight());
        mAnimator.start();
    }

    /**
     * Animates from the current on-screen height down to 0 and sets GONE only when the animation
     * ends, so the shrinking can be seen.
     */
    public void collapse(final View v) {
        int initialHeight = v.getHeight();
        ValueAnimator mAnimator = slideAnimator(v,initialHeight, 0);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Height=0, but it set visibility to GONE
                v.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        mAnimator.start();
    }

    /**
     * Each frame writes the animated int into the view's layout height and sets the params again
     * so the view lays out at the new size. The caller must call start.
     */
    private ValueAnimator slideAnimator(View v,int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(valueAnimator -> {
            // Update Height
            int value = (Integer) valueAnimator.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            layoutParams.height = value;
            v.setLayoutParams(layoutParams);
        });
        return animator;
    }

}
