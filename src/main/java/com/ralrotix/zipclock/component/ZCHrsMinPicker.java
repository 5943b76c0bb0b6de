/*
 * A modal dialog for picking a duration as two-digit hours and minutes, using two NumberPickers.
 * The constructor turns an "HH:MM" string into indexes into the shared static label arrays.
 * onCreate styles the window and seeds each picker with those indexes, and each picker's change
 * listener writes the new index back to the same fields. Either footer button dismisses the dialog
 * and then calls onConfirmation or onCancelConfirmation, where callers read the choice through
 * getHours and getMinutes. Back presses and outside touches do not close it.
 */
package com.ralrotix.zipclock.component;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.ralrotix.zipclock.activities.R;
import com.android.foundation.ui.base.FNDialog;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;

public class ZCHrsMinPicker extends FNDialog {
    NumberPicker hrsPicker;
    NumberPicker mntsPicker;
    /**
     * With no value, or a value that matches no label, the dialog opens at hours index 0 ("00")
     * and minutes index 1 ("01").
     */
    protected int selectedHrsIndex = 0;
    protected int selectedMntsIndex = 1;
    /**
     * Both arrays are filled once in the static block below, so every instance shares 24 hour
     * labels and 60 minute labels, each zero-padded to two digits.
     */
    static String[] hrsArray = new String[24],mntsArray;
    /*Instantiates new hours/minutes picker dialog */

    public ZCHrsMinPicker(Activity context, String selectedValue) {
        super(context);
        init(selectedValue);
    }

    public ZCHrsMinPicker(Activity context, Editable selectedValue) {
        this(context,selectedValue.toString());
    }

    /**
     * Expects the "HH:MM" form, e.g. "08:30" gives selectedHrsIndex 8 and selectedMntsIndex 30.
     * Matching is by exact label, so "8:30" finds no hour label, and the hours index keeps its
     * default of 0.
     */
    private void init(String selectedValue){
        if (FNObjectUtil.isNonEmptyStr(selectedValue)){
          // The string is trimmed before splitting, so spaces around the whole value are ignored,
          // but spaces around the colon are not.
          String[] val = selectedValue.trim().split(":");
          String hrs = val[0];
          String min = val[1];
          for(int i=0; i<hrsArray.length; i++){
            if(hrs.equalsIgnoreCase(hrsArray[i])){
              selectedHrsIndex = i;
              break;
            }
          }
          for(int j=0; j<mntsArray.length; j++){
            if(min.equalsIgnoreCase(mntsArray[j])) {
              selectedMntsIndex = j;
              break;
            }
          }
        }
    }

    /*Show Dialog */

    public void show() {
        super.show();
    }

    //Set the CustomView.The layout parameter will use to instantiate view.
    private int layoutId = com.calvolia.foundation.R.layout.fn_hrsmin_picker;

    public void setLayoutView(int layoutId){
        this.layoutId = layoutId;
    }

    /*sets up the dialog and the hours/minutes pickers */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        setCanceledOnTouchOutside(false);
        FNButton okbtn = findViewById(R.id.submitButton);
        float btnRadius = FNUIUtil.getDimension(com.ralrotix.zipclock.activities.R.dimen._50dp);
        float radius = FNUIUtil.getDimension(R.dimen._15dp);
        FNUIUtil.setBackgroundRect(okbtn, com.ralrotix.zipclock.activities.R.color.new_green_color, btnRadius);
        FNButton cacelbtn = findViewById(R.id.cancelButton);
        LinearLayout cancelLayout = findViewById(R.id.btn_cancel_layout);
        FNUIUtil.setBackgroundRect(cancelLayout, com.ralrotix.zipclock.activities.R.color.transparentWhite, btnRadius);
        cancelLayout.setVisibility(View.VISIBLE);
        cacelbtn.setTextColor(FNUIUtil.getColor(com.ralrotix.zipclock.activities.R.color.blackMedium));
        cacelbtn.setVisibility(View.VISIBLE);
        okbtn.setOnClickListener(clickListener);
        cacelbtn.setOnClickListener(clickListener);
        FNTextView header = findViewById(com.calvolia.foundation.R.id.titleText);
        header.setText(com.calvolia.foundation.R.string.selectDuration);
        // screenWidthDp is in dp, so it is converted to pixels before the dialog window is set 50
        // pixels narrower than the screen.
        int width = getContext().getApplicationContext().getResources().getConfiguration().screenWidthDp;
        int screenWidthInPixels = FNUtil.getPixelFromDip(getContext(),width);
        getWindow().setLayout(screenWidthInPixels-50, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The eight radii are x/y pairs for the four corners, so the whole container is rounded;
        // the footer array below rounds only the two bottom corners.
        FNUIUtil.setBackgroundRound(findViewById(R.id.dialogLayout),R.color.bg_color,new float[]{radius,radius,radius,radius,radius,radius,radius,radius});
        FNUIUtil.setBackgroundRound(findViewById(R.id.pop_up_footer),android.R.color.white,new float[]{0,0,0,0,radius,radius,radius,radius});
        findViewById(R.id.footerDivider).setVisibility(View.GONE);
        // A transparent window background lets the rounded corners of the layout show instead of a
        // rectangular frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        hrsPicker=findViewById(com.calvolia.foundation.R.id.startTime);
        hrsPicker.setMinValue(0);
        // The range 0 to length-1 makes each picker value an index into the displayed labels, so
        // the stored index maps straight to a string in getHours.
        hrsPicker.setMaxValue(hrsArray.length-1);
        // With wrapping off, scrolling past 23 does not return to 00.
        hrsPicker.setWrapSelectorWheel(false);
        hrsPicker.setDisplayedValues(hrsArray);
        hrsPicker.setValue(selectedHrsIndex);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so the
        // values can only be changed by scrolling.
        hrsPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        hrsPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedHrsIndex = newVal;
            }
        });
        mntsPicker=findViewById(com.calvolia.foundation.R.id.endTime);
        mntsPicker.setMinValue(0);
        mntsPicker.setMaxValue(mntsArray.length-1);
        mntsPicker.setWrapSelectorWheel(false);
        mntsPicker.setDisplayedValues(mntsArray);
        mntsPicker.setValue(selectedMntsIndex);
        mntsPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mntsPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedMntsIndex = newVal;
            }
        });
    }
    /**
     * The dialog is dismissed before the hook runs. Any clicked view other than cancelButton
     * counts as confirmation.
     */
    FNOnClickListener clickListener = v -> {
        dismiss();
        if (v.getId() == R.id.cancelButton){
            onCancelConfirmation();
        }else {
            onConfirmation();
        }

    };

    static {
        for (int i = 0; i < hrsArray.length; i++) {
            if (i < 10)
                hrsArray[i] = "0" + i;
            else
                hrsArray[i] = i + "";
        }
        mntsArray = new String[60];
        for (int i = 0; i < mntsArray.length; i++) {
            if (i < 10)
                mntsArray[i] = "0" + i;
            else
                mntsArray[i] = i + "";
        }
    }
    /**
     * Returns the label, not the number, e.g. index 8 gives "08".
     */
    public String getHours(){
        return hrsArray[selectedHrsIndex];
    }

    public String getMinutes(){
        return mntsArray[selectedMntsIndex];
    }

    /**
     * Left empty so the back key cannot close the dialog; only the footer buttons do.
     */
    @Override
    public void onBackPressed() {
    }

    public void onConfirmation() {
   /* hook for subclasses, called when confirmation action is performed*/
    }

    public void onCancelConfirmation() {
    /* hook for subclasses, called when cancel action is performed*/
    }

}
