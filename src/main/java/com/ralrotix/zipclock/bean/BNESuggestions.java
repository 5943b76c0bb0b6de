/*
 * Represents one suggestion entry of the kind BNEShiftMgmt keeps in its break-out and punch-out
 * lists, deriving status, counter, colour, description and type label from violationType through
 * ZCObject helpers. Its frame override shows the status frame only for alerting statuses.
 */
package com.ralrotix.zipclock.bean;

import android.content.Context;
import android.view.View;

import com.ralrotix.zipclock.entity.ZCObject;
import com.ralrotix.zipclock.helper.ZCPunchStatus;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNUIUtil;

public class BNESuggestions extends ZCObject {
    
    public String objUrl;
    public String title;
    
    public String violationType;
    public String scheduleInfo;

    @Override
    public String violationStatus() {
        return violStatusForType(violationType);
    }

    public FNTextView setCounter(FNTextView textview) {
        return super.setCounter(textview, violationType);
    }

    public FNFontViewField setStatusFrameView(Context context, FNFontViewField frameView) {
        // Dispatches to this class's three-argument override, so the status filtering below
        // applies here too.
        return setStatusFrameView(context, frameView, violationType);
    }

    public int alertDescViewColor() {
        return alertDescViewColor(violationType);
    }

    public String alertDescription() {
        return alertStatusForType(violationType);
    }
    
    public String violTypeString() {
        return violTypeString(violationType);
    }
    
     @Override
    public FNFontViewField setStatusFrameView(Context ctx, FNFontViewField frameView, String violType) {
         // Status is resolved from the violation type alone, with no timestamp.
         ZCPunchStatus status = ZCPunchStatus.fromID(violStatusForType(violType));
        frameView.setVisibility(View.VISIBLE);
        
        switch (status) {
            case APPROACHING_THRESHOLD:
            case ENTERED_DANGEROUS_PERIOD:
            case VIOL_SCHEDULE:
            case VIOLATED_RULE:
            case WARN_SCHEDULE:
            case VIOLATED_RULE_ORANGE:
            case SOS:
                super.setStatusFrameView(ctx, frameView, violType);
                break;
            // Every other status hides the frame and cancels its animation, so an animation
            // started earlier on this frame stops; INVISIBLE keeps its layout space.
            default:
                frameView.setVisibility(View.INVISIBLE);
                FNUIUtil.cancelAnimation(frameView);
                break;
        }
        
        return frameView;
    }
}
