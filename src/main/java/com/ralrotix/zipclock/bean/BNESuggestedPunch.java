/*
 * Models one suggested punch for an employee and binds it into a list row. The suggestion and
 * violation timestamps are computed on first request and cached in package-private fields.
 * Violation status, counter text, frame styling and the type label all delegate to ZCObject
 * helpers keyed by violationType.
 */
package com.ralrotix.zipclock.bean;

import android.content.Context;
import android.view.View;

import com.ralrotix.zipclock.activities.R;
import com.ralrotix.zipclock.entity.ZCObject;
import com.android.foundation.FNTimestamp;
import com.android.foundation.ui.base.FNFragment;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.util.FNFontUtil;
import com.android.foundation.util.FNTimeUtil;
import com.android.foundation.util.FNUtil;

public class BNESuggestedPunch extends ZCObject {

    public String cellNumber;
    public String suggestedAt;

    public String objUrl;

    public long punchPk;
    public String suggestionReason;
    public String title;
    public Integer violateAt;
    
    public String violationType;
    
    FNTimestamp suggestedTime;
    
    FNTimestamp violationTime;
    

    public FNTimestamp suggestedTime() {
        if (suggestedTime == null) {
            // Parsed once from suggestedAt; later changes to suggestedAt are not picked up because
            // the cached value is returned.
            suggestedTime = FNTimeUtil.getTimestamp(suggestedAt);
        }
        return suggestedTime;
    }

    public FNTimestamp violationTime() {

        if (violationTime == null) {
            // Derived once from violateAt through the inherited offset helper and then reused, so
            // violateAt must be set before the first call.
            violationTime = offSetMinutesWithZoneRetainFields(violateAt);
        }

        return violationTime;
    }

    @Override
    public String violationStatus() {
        // Passes the violation timestamp along with the type, unlike BNESuggestions, which passes
        // the type alone.
        return violStatusForType(violationType, violationTime());
    }

    public FNTextView setCounter(FNTextView view) {
        return super.setCounter(view, violationType);
    }

    public FNFontViewField setStatusFrameView(Context context, FNFontViewField frameView) {
        return super.setStatusFrameView(context, frameView, violationType);
    }

    public String violTypeString() {
        return violTypeString(violationType);
    }
    
    @Override
    public void getUIData(FNFragment frag, View view, String groupTitle) {

        FNUserImage empImg = view.findViewById(R.id.empImg);
        FNTextView empNameView = view.findViewById(R.id.empNameView);
        FNTextView displayString1View = view.findViewById(R.id.displayString1);
        // This id comes from the foundation library's R class rather than the app's.
        FNTextView displayString2View = view.findViewById(com.android.foundation.R.id.displayString2);

        View frameView = view.findViewById(R.id.alertStatusLayout);
        // The alert frame is made visible while its description and the second detail line are
        // hidden, leaving the name and the reason as the row's visible text.
        frameView.setVisibility(View.VISIBLE);

        FNTextView displayTextView = view.findViewById(R.id.alertStatusDesc);

        empImg.setURL(objUrl, title);
        empNameView.setText(title);

        displayString1View.setText(FNUtil.unicodeToString(suggestionReason));
        displayString1View.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);

        displayString2View.setVisibility(View.GONE);
        displayTextView.setVisibility(View.GONE);
    }
}
