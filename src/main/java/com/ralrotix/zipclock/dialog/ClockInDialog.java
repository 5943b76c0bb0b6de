/*
 * A clock-in confirmation dialog that shows today's date, the employee's title and shift note,
 * and, for users who are not crew, the manager's day notes. It fills in the layout through the
 * layoutID, loadHeader, loadBody and loadFooter overrides of FNAlertDialog. The footer keeps only
 * the submit button, and confirming forwards to the onConfirm hook that callers override. The
 * logged-in user is read once in the constructor and decides whether the notes section appears.
 */
package com.ralrotix.zipclock.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.zipclock.activities.R;
import com.ralrotix.zipclock.bean.BNEMyClock;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.util.FNConstants;
import com.android.foundation.util.FNDateUtil;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNUIUtil;
import com.calvolia.foundation.HWApplication;
import com.calvolia.foundation.bean.BNENotesDetail;
import com.calvolia.foundation.entity.EOCurrentUser;

public class ClockInDialog extends FNAlertDialog {

    private EOCurrentUser currentUser;
    private BNEMyClock bneMyClock;
    private Context context;

    /*Instantiates new ClockInDialog dialog */
    protected ClockInDialog(Context context, BNEMyClock bneMyClock) {
        super(context,true,false);
        this.context = context;
        this.bneMyClock=bneMyClock;
        // The user is captured once here, so the crew check in loadBody uses whoever was logged in
        // when the dialog was built.
        currentUser = FNApplicationHelper.application(HWApplication.class).getLoggedInUser();
    }

    @Override
    protected int layoutID() {
        return R.layout.clockin_dialog;
    }


    @Override
    protected void loadHeader() {
        float radius = getContext().getResources().getDimension(R.dimen._10dp);
        // All eight radii are set, so every corner of the container is rounded; the footer below
        // is rounded only at its two bottom corners.
        FNUIUtil.setBackgroundRound(findViewById(R.id.clockInDialogLayout),R.color.bg_color,new float[]{radius,radius,radius,radius,radius,radius,radius,radius});
        FNUIUtil.setBackgroundRound(findViewById(R.id.pop_up_footer),android.R.color.white,new float[]{0,0,0,0,radius,radius,radius,radius});
        findViewById(R.id.footerDivider).setVisibility(View.GONE);
    }

    @Override
    protected void loadBody() {
        FNTextView currentDate = findViewById(R.id.currentDate);
        FNTextView greetingsView = findViewById(R.id.greetingsView2);
        FNTextView shiftNote = findViewById(R.id.shiftNote);
        currentDate.setText(FNDateUtil.currentDate().toHeaderFormat());
        greetingsView.setText(bneMyClock.eoEmpMain().getTitle());
        // The shift note is set only when it is non-empty; otherwise the view keeps whatever its
        // layout defines.
        if (FNObjectUtil.isNonEmptyStr(bneMyClock.shiftNote)) {
            shiftNote.setText(bneMyClock.shiftNote);
        }
        LinearLayout dayNoteList = findViewById(R.id.dayNoteList);
        // Crew users get no day-note section at all, not even the empty-state text.
        if (!currentUser.isCrew()) {
            findViewById(R.id.dayNoteHeader).setVisibility(View.VISIBLE);
            // With no manager notes, the list stays as laid out and the noDayNote message is shown
            // instead.
            if (bneMyClock.dayNotesArray.managerNotes.size() > 0) {
                // Clearing the list first keeps rows from piling up if the body is loaded more
                // than once.
                dayNoteList.removeAllViews();
                dayNoteList.setVisibility(View.VISIBLE);
                View row;
                FNTextView dayNoteText;
                FNUserImage userImage;
                for (BNENotesDetail bneNotesDetail : bneMyClock.dayNotesArray.managerNotes) {
                    // Each note gets its own inflated comment row, filled with the author's image,
                    // name, time and text, then appended to the list.
                    row = LayoutInflater.from(context).inflate(com.calvolia.foundation.R.layout.comment, null, false);
                    userImage = row.findViewById(com.calvolia.foundation.R.id.userImage);
                    userImage.setURL(bneNotesDetail.createdByMap.objUrl, bneNotesDetail.createdByMap.getTitle());
                    ((FNTextView) row.findViewById(R.id.userName)).setText(bneNotesDetail.createdByMap.getTitle());
                    ((FNTextView) row.findViewById(R.id.timing)).setText(bneNotesDetail.timeString());
                    dayNoteText = row.findViewById(com.calvolia.foundation.R.id.dayNotes);
                    dayNoteText.setText(bneNotesDetail.note);
                    // Critical notes are drawn in red; all other notes use the shared light black
                    // color.
                    if (bneNotesDetail.isCritical)
                        dayNoteText.setTextColor(FNUIUtil.getColor(R.color.red_color));
                    else
                        dayNoteText.setTextColor(FNConstants.lightBlackColor);
                    dayNoteList.addView(row);
                }
            } else
                findViewById(R.id.noDayNote).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void loadFooter() {
        super.loadFooter();
        // Hiding the cancel layout leaves submit as the only footer action.
        findViewById(R.id.btn_cancel_layout).setVisibility(View.GONE);
        FNUIUtil.setBackground(FNUIUtil.getDrawable(com.android.foundation.R.drawable.submit_button),findViewById(R.id.submitButton));
    }


    /**
     * The base confirmation callback is forwarded to onConfirm, so subclasses override onConfirm
     * rather than onConfirmation.
     */
    @Override
    public void onConfirmation() {
        onConfirm();
    }


    /*hook for subclasses, called when confirmation action is performed */
    public void onConfirm(){

    }

}
