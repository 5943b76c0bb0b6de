/*
 * Turns server-supplied minute offsets and timestamp strings into time values, and then into rule
 * statuses, countdown counters, colours, icons and alert text for the UI. Raw fields such as
 * busiDate, startTime and the *WillViolateAt offsets are converted lazily.
 * offSetMinutesWithZoneRetainFields adds a minute count to the business-date timestamp in
 * punchTimeZone(), and the result is cached in an @FNTransient field until a setter clears it.
 * violationRemMnts measures the gap between a violation time and now, and statusID and voilCounter
 * grade that gap against the approaching and danger windows from the shared clockSettings entry.
 * violStatusForType dispatches on a violation type ID, and the UI methods map the status it
 * returns onto resources.
 */
package com.ralrotix.zipclock.entity;

import android.content.Context;

import com.ralrotix.zipclock.helper.ZCPunchStatus;
import com.android.foundation.FNDate;
import com.android.foundation.FNTimestamp;
import com.android.foundation.FNTransient;
import com.android.foundation.R;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNDateUtil;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNTimeUtil;
import com.android.foundation.util.FNUIUtil;
import com.calvolia.foundation.entity.EORequests;

import java.util.TimeZone;

import org.joda.time.DateTimeZone;

@SuppressWarnings({ "ucd", "WeakerAccess" })
public class ZCObject extends EORequests {

    // Dynamic or request attributes

    @FNTransient  FNDate fnBusiDate;
    // Cached start timestamp, built from startTime on first use and cleared by setStartTime and
    // setBusiDate.
    @FNTransient  FNTimestamp fnStartDateTime;
    @FNTransient  FNTimestamp fnEndDateTime;
    @FNTransient  FNTimestamp lastModifiedAtTime, createAtTime;
    // Lazily built absolute violation times, one per rule, derived from the matching
    // *WillViolateAt minute offsets. violStatusForType(String, FNTimestamp) can also overwrite
    // them directly.
    @FNTransient  FNTimestamp sosViolateTime, eosViolateTime, otViolateTime, minorViolateTime, breakViolateTime, acaViolateTime;

    // Cached timestamp of the business date. It is the base that every minute offset is added to,
    // so setBusiDate must clear it before any derived time is rebuilt.
    @FNTransient  FNTimestamp fntsBusiDate;

    @FNTransient  FNTimestamp projACAViolateTime;
    @FNTransient  FNTimestamp projOtViolateTime;
    // Absolute times for the projection minute counts. They stay null, and are rebuilt on every
    // call, while the matching count is null.
    @FNTransient  FNTimestamp mntsToProjOTTime;
    @FNTransient  FNTimestamp mntsToProjACATime;


    // Raw server strings. busiDate is parsed by FNDateUtil.getDate, and the *At timestamps by
    // FNTimeUtil.getTimestamp, only when first needed.
    public String createdAt, lastModifiedAt, busiDate, punchStatus, createdBy, lastModifiedBy, minorViolReason, brkSuggestedAt;
    public String punchOutSuggestedAt;
    public String schStatus, fullTimeZone, timezone;
    // Weekly projection flags. When set, each one forces its projection status to VIOLATED_RULE
    // and its title to the breached text, whatever the minute count says.
    public boolean isPunchOutSuggested, isBrkOutSuggested, isWeeklyAcaViolated, isWeeklyOTViolated;
    // Minute offsets counted from the business date, not absolute times. For example, startTime
    // 540 is added to the business-date timestamp to give the shift start, and the same value is
    // formatted by getTimeStrFromMnts for display.
    public Integer startTime, endTime,sosWillViolateAt, otWillViolateAt, eosWillViolateAt, minorWillViolateAt, breakWillViolateAt, acaWillViolateAt, mntsToProjACA, mntsToProjOT, projOTWillViolateAt, projACAWillViolateAt;


    public Integer currentShiftBrkMnts;

    @FNTransient  FNTimestamp punchOutSuggestedTime;
    @FNTransient  FNTimestamp brkSuggestedTime;

    public FNDate fnBusiDate() {
        // Parses busiDate once and caches it. Later changes to busiDate are only seen if they go
        // through setBusiDate, which clears this cache.
        return fnBusiDate = fnBusiDate==null ? FNDateUtil.getDate(busiDate): fnBusiDate;
    }

    public FNTimestamp fntsBusiDate() {
        // Converts the cached business date to a timestamp at the millisecond value of its
        // java.util.Date. All minute offsets are measured from this point.
        return fntsBusiDate = fntsBusiDate==null ? new FNTimestamp(fnBusiDate().toDate().getTime()) : fntsBusiDate;
    }

    public FNTimestamp fnStartDateTime() {
        // Unlike endDateTime(), this result is cached, so a new startTime must go through
        // setStartTime to be seen.
        return fnStartDateTime = fnStartDateTime==null ? offSetMinutesWithZoneRetainFields(startTime) : fnStartDateTime;
    }

    public String startDateTimeString(){
        return fnBusiDate().toRowFormat() + ", " + startTimeString();
    }

    public FNTimestamp endDateTime(){
        // An open record, with endTime null, ends at the current time. This makes durations and
        // overlaps of a running shift grow as the clock advances. The value is recomputed on every
        // call and not cached.
        return endTime != null ? offSetMinutesWithZoneRetainFields(endTime) : currentTime();
    }
    public String endDateTimeString(){
        return fnBusiDate().toRowFormat() + ", " + endTimeString();
    }

    public FNTimestamp lastModifiedAtTime() {
        return lastModifiedAtTime = lastModifiedAtTime==null ? FNTimeUtil.getTimestamp(lastModifiedAt) : lastModifiedAtTime;
    } 
    public FNTimestamp createAtTime() {
        return createAtTime = createAtTime==null ? FNTimeUtil.getTimestamp(createdAt) : createAtTime;
    } 
    public String timing() {
        // The end part, with its dash, is appended only when endTime is set, so an open shift
        // renders as just its start.
        return fnBusiDate().toRowFormat()+", "+startTimeString()+ (endTime != null ? "-" + endTimeString() : "");
    }
        
    public String startTimeString(){
        return FNTimeUtil.getTimeStrFromMnts(startTime);
    }
    
    public String endTimeString() {
        return (endTime != null) ? FNTimeUtil.getTimeStrFromMnts(endTime) : "";
    }

    public String ttlHrs(){
        return ttlHrs(true);
    }

    public String ttlHrs(boolean isEndMustExist){
        int mnts = ttlMnts(isEndMustExist);
        // The second argument is passed straight to FNTimeUtil.getDurationString with the minute
        // total.
        return FNTimeUtil.getDurationString(mnts, true);
    }

    public int ttlMnts(){
        return ttlMnts(true);
    }

    public int ttlMnts(boolean isEndMustExist){
        // Returns 0 when no site is selected, or when an end is required but endTime is null.
        // ttlMnts(false) on an open shift measures up to the current time through endDateTime().
        if (selectedSite() == null || (isEndMustExist && endTime == null)) return 0;

        // Negative spans are clamped to 0. For example, with start 10:00 and end 09:30 the floor
        // difference is -30 and the result is 0.
        return Math.max(FNTimeUtil.minsFloorDifference(endDateTime(), fnStartDateTime()), 0);
    }

    public FNTimestamp sosViolateTime() {
        // Built only when the offset exists. While sosWillViolateAt is null the method returns
        // null and retries on every call, so a later offset is still picked up.
        if (sosViolateTime == null && sosWillViolateAt != null) {
            sosViolateTime = offSetMinutesWithZoneRetainFields(sosWillViolateAt);
        }
        return sosViolateTime;
    }

    public FNTimestamp eosViolateTime() {
        if (eosViolateTime == null && eosWillViolateAt != null) {
            eosViolateTime = offSetMinutesWithZoneRetainFields(eosWillViolateAt);
        }
        return eosViolateTime;
    }

    public FNTimestamp otViolateTime() {
        if (otViolateTime == null && otWillViolateAt != null) {
            otViolateTime = offSetMinutesWithZoneRetainFields(otWillViolateAt);
        }
        return otViolateTime;
    }

    public FNTimestamp minorViolateTime() {
        if (minorViolateTime == null && minorWillViolateAt != null) {
            minorViolateTime = offSetMinutesWithZoneRetainFields(minorWillViolateAt);
        }
        return minorViolateTime;
    }

    public FNTimestamp breakViolateTime() {
        if (breakViolateTime == null && breakWillViolateAt != null) {
            breakViolateTime = offSetMinutesWithZoneRetainFields(breakWillViolateAt);
        }
        return breakViolateTime;
    }
    // Same lazy pattern as the other rule times. This value drives acaStatus, acaCounter and the
    // projected ACA title.
    public FNTimestamp acaViolateTime() {
        if (acaViolateTime == null && acaWillViolateAt != null) {
            acaViolateTime = offSetMinutesWithZoneRetainFields(acaWillViolateAt);
        }

        return acaViolateTime;
    }

    public FNTimestamp punchOutSuggestedTime() {
        // A null source string yields null without touching the cache. A cached value is kept even
        // if punchOutSuggestedAt changes later, because no setter clears it.
        if (punchOutSuggestedAt == null) return null;

        if (punchOutSuggestedTime == null) {
            punchOutSuggestedTime = FNTimeUtil.getTimestamp(punchOutSuggestedAt);
        }

        return punchOutSuggestedTime;
    }

    public FNTimestamp brkSuggestedTime() {
        if (brkSuggestedAt == null) return null;

        if (brkSuggestedTime == null) {
            brkSuggestedTime = FNTimeUtil.getTimestamp(brkSuggestedAt);
        }

        return brkSuggestedTime;
    }

    public FNTimestamp offSetMinutesWithZoneRetainFields(Integer mnts){
        // A null offset yields null. Every caller that may pass a missing offset relies on this
        // instead of checking first.
        if (mnts == null) return null;

        // The zone is resolved from punchTimeZone() on every call. A time already cached keeps the
        // zone that was in force when it was built, until setBusiDate clears the caches.
        return fntsBusiDate().offSetMinutesWithZoneRetainFields(DateTimeZone.forTimeZone(punchTimeZone()), mnts);
    }

    public String otStatus(){
        // clockSetting() looks up the shared app data afresh on each call, so each status here
        // reads the current approaching and danger windows.
        return statusID(otViolateTime(), clockSetting().otApproachingMins, clockSetting().otDangPeriodMins);

    }

    public String acaStatus(){
        return statusID(acaViolateTime(), clockSetting().acaApproachingMins, clockSetting().acaDangPeriodMins);
    }

    public String eosStatus(){
        return statusID(eosViolateTime(), clockSetting().eosApproachingMins, clockSetting().eosDangPeriodMins);
    }

    public String minorStatus(){
        return statusID(minorViolateTime(), clockSetting().minorApproachingMins, clockSetting().minorDangPeriodMins);
    }

    public String breakStatus(){
        return statusID(breakViolateTime(), clockSetting().brkApproachingMins, clockSetting().brkDangPeriodMins);
    }

    public Integer minorCounter(){
        // voilCounter takes the danger window first and the approaching window second, the reverse
        // of the order statusID takes them.
        return voilCounter(minorViolateTime(), clockSetting().minorDangPeriodMins, clockSetting().minorApproachingMins);
    }

    public Integer otCounter(){
        return voilCounter(otViolateTime(), clockSetting().otDangPeriodMins, clockSetting().otApproachingMins);
    }

    public Integer breakCounter(){
        return voilCounter(breakViolateTime(), clockSetting().brkDangPeriodMins, clockSetting().brkApproachingMins);
    }

    public Integer acaCounter(){
        return voilCounter(acaViolateTime(), clockSetting().acaDangPeriodMins, clockSetting().acaApproachingMins);
    }

    public Integer eosCounter() {
        // By Java precedence this reads (schStatus is "SOS") or (startTime is null). Either case
        // yields no end-of-shift counter.
        if (isNonEmptyStr(schStatus) && schStatus.equals("SOS") || startTime == null) return null;
        return voilCounter(eosViolateTime(), clockSetting().eosDangPeriodMins, clockSetting().eosApproachingMins);
    }

    // Grades the minutes left before violationTime. null gives NOT_ELIGIBLE and zero or less gives
    // VIOLATED_RULE. Otherwise the danger window is tested before the approaching window. With
    // approaching 60 and danger 15: 10 left gives ENTERED_DANGEROUS_PERIOD, 30 gives
    // APPROACHING_THRESHOLD, and 90 gives NOT_IN_DANGER.
    protected String statusID(FNTimestamp violationTime, int approachingMins, int dangMins){
        Integer remMins = violationRemMnts(violationTime);
        if (remMins == null) return ZCPunchStatus.NOT_ELIGIBLE.toString();
        if (remMins <= 0) return ZCPunchStatus.VIOLATED_RULE.toString();
        if (remMins <= dangMins) return ZCPunchStatus.ENTERED_DANGEROUS_PERIOD.toString();
        if (remMins <= approachingMins) return ZCPunchStatus.APPROACHING_THRESHOLD.toString();
        if (remMins > approachingMins) return ZCPunchStatus.NOT_IN_DANGER.toString();

        return ZCPunchStatus.NOT_ELIGIBLE.toString();
    }

    // The weekly flag outranks the minute count. For example, 20 minutes with the flag false gives
    // NOT_IN_DANGER, 0 or -5 gives VIOLATED_RULE_ORANGE, and a null count gives NOT_ELIGIBLE even
    // when the flag is set.
    public String projStatusId(Integer mnts, boolean isViolated){
        if (mnts == null ) return ZCPunchStatus.NOT_ELIGIBLE.toString();
        if (isViolated) return ZCPunchStatus.VIOLATED_RULE.toString();
        if(FNObjectUtil.intValue(mnts)<=0) return ZCPunchStatus.VIOLATED_RULE_ORANGE.toString();

        return ZCPunchStatus.NOT_IN_DANGER.toString();
    }

    // Returns the minutes left only while they are positive and inside the wider of the two
    // windows. Otherwise it returns null, so the UI shows no number. With approaching 60 and
    // danger 15, 40 left returns 40, 90 left returns null, and 0 returns null.
    protected Integer voilCounter(FNTimestamp violationTime, int dangMins, int approachingMins){
        if (violationTime == null) return null;
        Integer remMins = violationRemMnts(violationTime);

        if (remMins != null && (remMins <= approachingMins || remMins <= dangMins) && remMins > 0) {
            return remMins;
        }

        return null;
    }
    protected Integer violationRemMnts(FNTimestamp violationTime){
        // Requires a selected site and a resolvable start time. Without them every status built on
        // this value becomes NOT_ELIGIBLE and every counter becomes null.
        if (violationTime == null || selectedSite() == null || fnStartDateTime() == null) return null;

        // Takes the minute difference between the violation time and the current time, as
        // FNTimeUtil.minsCeilDifference computes it. Callers read a positive result as time still
        // remaining.
        return FNTimeUtil.minsCeilDifference(violationTime.toSqlTimestamp(), currentSqlTime());
    }

    protected EOClockSetting clockSetting(){
        // Fetched from application data under the "clockSettings" key. The status and counter
        // methods read its minute windows without a null check.
        return hwApplication().appDataForKey("clockSettings", EOClockSetting.class);
    }


    // Overwrites the cached time for the given rule before grading it. The injected value then
    // persists for later calls until setBusiDate clears the caches. Types outside these six are
    // graded without storing vioTime.
    public String violStatusForType(String violType, FNTimestamp vioTime){
        if (isEmptyStr(violType)) return ZCPunchStatus.NOT_ELIGIBLE.toString();

        ZCPunchStatus status = ZCPunchStatus.fromID(violType);

        switch (status){
            case OVERTIME:
                otViolateTime = vioTime;
                break;
            case MINOR:
                minorViolateTime = vioTime;
                break;
            case BREAK:
                breakViolateTime = vioTime;
                break;
            case EOS:
                eosViolateTime = vioTime;
                break;
            case ACA:
                acaViolateTime = vioTime;
                break;
            case SOS:
                sosViolateTime = vioTime;
                break;
            default:
                break;
        }
        return violStatusForType(violType);
    }


    public String violStatusForType(String violType){
        if (isEmptyStr(violType)) return ZCPunchStatus.NOT_ELIGIBLE.toString();

        ZCPunchStatus status = ZCPunchStatus.fromID(violType);

        // The type string is resolved as a type here, but the string returned is a status ID.
        // Callers feed it back into ZCPunchStatus.fromID.
        switch (status){
            case OVERTIME:
                return otStatus();
            case MINOR:
                return minorStatus();
            case BREAK:
                return breakStatus();
            case EOS:
                // Without a ZipSch subscription, EOS is reported as ZIPSCH_NOT_SUBSCRIBED rather
                // than graded.
                return currentUser().isZipSchExist() ?  eosStatus(): ZCPunchStatus.ZIPSCH_NOT_SUBSCRIBED.toString();
            case ACA:
                return acaStatus();
            case SOS:
                // For SOS the server's schStatus is returned as the status itself, or NOT_ELIGIBLE
                // when it is null. This is how schedule statuses such as VIOL_SCHEDULE reach the
                // UI mappers.
                return currentUser().isZipSchExist() ? schStatus != null ? schStatus : ZCPunchStatus.NOT_ELIGIBLE.toString() : ZCPunchStatus.ZIPSCH_NOT_SUBSCRIBED.toString();

            case PROJOT:
                return projOtStatus();
            case PROJACA:
                return projACAStatus();

            case ON_BREAK:
                return ZCPunchStatus.ON_BREAK.toString();
            default:
                break;
        }
        // Types with no case here, including unknown IDs, return null rather than a status.
        return null;
    }

    public Integer violCounterForType(String violType){
        if (isEmptyStr(violType)) return null;


        ZCPunchStatus status = ZCPunchStatus.fromID(violType);

        // Counters exist only for the five timed rules. SOS, projections and every other type
        // return null.
        switch (status){
            case OVERTIME:
                return otCounter();
            case MINOR:
                return minorCounter();
            case BREAK:
                return breakCounter();
            case EOS:
                return eosCounter();
            case ACA:
                return acaCounter();
            default:
                break;
        }
        return null;
    }

    public FNTimestamp projOtViolateTime() {
        // Rebuilt from projOTWillViolateAt while the cache is null. A null offset leaves it null
        // through offSetMinutesWithZoneRetainFields.
        if (projOtViolateTime == null) {
            projOtViolateTime = offSetMinutesWithZoneRetainFields(projOTWillViolateAt);
        }
        return projOtViolateTime;
    }

    public FNTimestamp projACAViolateTime() {
        if (projACAViolateTime == null) {
            projACAViolateTime = offSetMinutesWithZoneRetainFields(projACAWillViolateAt);
        }
        return projACAViolateTime;
    }


    public FNTimestamp mntsToProjOTTime(){
        if (mntsToProjOTTime == null) {
            // Reads through the mntsToProjOT() accessor, so an override of that accessor also
            // changes this time.
            mntsToProjOTTime = offSetMinutesWithZoneRetainFields(mntsToProjOT());
        }
        return mntsToProjOTTime;
    }
    public FNTimestamp mntsToProjACATime(){
        if (mntsToProjACATime == null) {
            mntsToProjACATime = offSetMinutesWithZoneRetainFields(mntsToProjACA());
        }

        return mntsToProjACATime;
    }


    public String projOtStatus(){
        // Grades the projected overtime from the minute count plus the weekly flag, not from a
        // timestamp.
        return projStatusId(mntsToProjOT(), isWeeklyOTViolated);
    }

    public String projACAStatus(){
        return projStatusId(mntsToProjACA(), isWeeklyAcaViolated);
    }

    // UI Methods
    public int violTypeViewBgColor(String violType){
        int idRes;
        // Colours by the status returned for the type, not by the type. For SOS this is the raw
        // schStatus string, which is why schedule statuses appear among the cases.
        ZCPunchStatus status = ZCPunchStatus.fromID(violStatusForType(violType));
        switch (status){
            case SOS:
                idRes = R.color.actionButtonColor;
                break;
            case ON_SCHEDULE:
            case NOT_IN_DANGER:
                idRes = com.ralrotix.zipclock.activities.R.color.new_green_color;
                break;
            case ENTERED_DANGEROUS_PERIOD:
            case VIOL_SCHEDULE:
            case VIOLATED_RULE:
                idRes = com.ralrotix.zipclock.activities.R.color.red_color;
                break;
            case APPROACHING_THRESHOLD:
            case WARN_SCHEDULE:
            case VIOLATED_RULE_ORANGE:
                idRes = R.color.new_orange_color;
                break;
            default:
                // Any status not listed, such as NOT_ELIGIBLE or ZIPSCH_NOT_SUBSCRIBED, falls back
                // to dark gray.
                idRes = com.ralrotix.zipclock.activities.R.color.dark_gray;
                break;
        }

        return idRes;
    }

    public FNTimestamp violTimeForType(String violType){
        // Returns null for an empty type and for projection or other types that have no single
        // violation time.
        if (isEmptyStr(violType)) return null;

        ZCPunchStatus status = ZCPunchStatus.fromID(violType);

        switch (status){
            case OVERTIME:
                return otViolateTime();
            case MINOR:
                return minorViolateTime();
            case BREAK:
                return breakViolateTime();
            case EOS:
                return eosViolateTime();
            case ACA:
                return acaViolateTime();
            case SOS:
                return sosViolateTime();
            default:
                break;
        }
        return null;
    }


    public FNFontViewField setStatusFrameView(Context context, FNFontViewField frameView, String violType){
        // Sets icon, colour and animation together. Only ENTERED_DANGEROUS_PERIOD and
        // APPROACHING_THRESHOLD start the animation, and every other branch cancels it, so a
        // reused view stops flashing once its status calms.
        String statusId = violStatusForType(violType);
        ZCPunchStatus status = ZCPunchStatus.fromID(statusId);
        
        switch (status) {
            case SOS:
                frameView.setText(context.getString(R.string.icon_question_circle));
                frameView.setTextColor(FNUIUtil.getColor(hwApplication().getActivity(), R.color.actionButtonColor));
                FNUIUtil.cancelAnimation(frameView);
                break;
            case ON_SCHEDULE:
            case NOT_IN_DANGER:
                frameView.setText(context.getString(R.string.icon_happy_face));
                frameView.setTextColor(FNUIUtil.getColor(hwApplication().getActivity(), com.ralrotix.zipclock.activities.R.color.new_green_color));
                FNUIUtil.cancelAnimation(frameView);

                break;
            case ENTERED_DANGEROUS_PERIOD:
                frameView.setText(context.getString(R.string.icon_circle));
                // This branch and the VIOLATED_RULE branch resolve the colour without the activity
                // argument that the other branches pass.
                frameView.setTextColor(FNUIUtil.getColor( com.ralrotix.zipclock.activities.R.color.red_color));
                FNUIUtil.startAnimation(frameView);
                break;
            case VIOL_SCHEDULE:
            case VIOLATED_RULE:
                frameView.setText(context.getString(R.string.icon_sad_face));
                frameView.setTextColor(FNUIUtil.getColor(com.ralrotix.zipclock.activities.R.color.red_color));
                FNUIUtil.cancelAnimation(frameView);
                break;
            case APPROACHING_THRESHOLD:
                frameView.setText(context.getString(R.string.icon_circle));
                frameView.setTextColor(FNUIUtil.getColor(hwApplication().getActivity(), com.ralrotix.zipclock.activities.R.color.orange));
                FNUIUtil.startAnimation(frameView);
                break;
            case WARN_SCHEDULE:
                frameView.setText(context.getString(R.string.icon_straight_face));
                frameView.setTextColor(FNUIUtil.getColor(hwApplication().getActivity(), com.ralrotix.zipclock.activities.R.color.orange));
                FNUIUtil.cancelAnimation(frameView);

                break;
            case VIOLATED_RULE_ORANGE:
                frameView.setText(context.getString(R.string.icon_sad_face));
                frameView.setTextColor(FNUIUtil.getColor(hwApplication().getActivity(), com.ralrotix.zipclock.activities.R.color.orange));
                FNUIUtil.cancelAnimation(frameView);

                break;
            case ZIPSCH_NOT_SUBSCRIBED:
                frameView.setText(context.getString(R.string.icon_ban));
                frameView.setTextColor(FNUIUtil.getColor(hwApplication().getActivity(), R.color.gray_default));
                FNUIUtil.cancelAnimation(frameView);

                break;
            default:
                frameView.setText(context.getString(R.string.icon_circle));
                frameView.setTextColor(FNUIUtil.getColor(hwApplication().getActivity(), R.color.gray_default));
                FNUIUtil.cancelAnimation(frameView);

                break;
        }
        return frameView;
    }
    
    public FNTextView setCounter(FNTextView textView, String violType){
        String statusId = violStatusForType(violType);
        ZCPunchStatus status = ZCPunchStatus.fromID(statusId);
        // The counter is shown only while voilCounter returns a positive value inside the warning
        // window. Otherwise the text is cleared to an empty string.
        Integer counter = violCounterForType(violType);
        textView.setText(counter != null ? counter.toString() : "");

        switch (status){

            case ENTERED_DANGEROUS_PERIOD:
                textView.setTextColor(FNUIUtil.getColor(hwApplication().getActivity(), com.ralrotix.zipclock.activities.R.color.red_color));
                FNUIUtil.startAnimation(textView);

                break;
            case APPROACHING_THRESHOLD:
                textView.setTextColor(FNUIUtil.getColor(hwApplication().getActivity(), com.ralrotix.zipclock.activities.R.color.orange));
                FNUIUtil.startAnimation(textView);

                break;
            // For any other status only the animation is cancelled. The text colour set by an
            // earlier call is left unchanged.
            default:
                FNUIUtil.cancelAnimation(textView);
                break;
        }

        return textView;
    }

    public int alertDescViewColor(String violType){
        return alertDescViewColor(violType, violStatusForType(violType));
    }

    public int alertDescViewColor(String violType, String status){
        // A schStatus of SOS overrides both the type and the status. An empty type then falls back
        // to lightBlack before the status is examined.
        if (isNonEmptyStr(schStatus) && schStatus.equals(ZCPunchStatus.SOS.toString())) return R.color.actionButtonColor;

        if (isEmptyStr(violType)) return com.ralrotix.zipclock.activities.R.color.lightBlack;
        int idRes;

        ZCPunchStatus zcStatus = ZCPunchStatus.fromID(status);

        switch (zcStatus){
            case NOT_ELIGIBLE:
                idRes = com.ralrotix.zipclock.activities.R.color.lightBlack;
                break;
            case ON_BREAK:
                idRes = R.color.cyan;
                break;
            case NOT_IN_DANGER:
                idRes = com.ralrotix.zipclock.activities.R.color.new_green_color;
                break;
            case ENTERED_DANGEROUS_PERIOD:
                idRes = com.ralrotix.zipclock.activities.R.color.red_color;
                break;
            case APPROACHING_THRESHOLD:
                idRes = com.ralrotix.zipclock.activities.R.color.orange;
                break;
            case VIOLATED_RULE:
                idRes = com.ralrotix.zipclock.activities.R.color.red_color;
                break;
            case VIOLATED_RULE_ORANGE:
                idRes = com.ralrotix.zipclock.activities.R.color.orange;
                break;
            case WARN_SCHEDULE:
                idRes = com.ralrotix.zipclock.activities.R.color.orange;
                break;
            case VIOL_SCHEDULE:
                idRes = com.ralrotix.zipclock.activities.R.color.red_color;
                break;
            default:
                idRes = com.ralrotix.zipclock.activities.R.color.lightBlack;
                break;
        }
        return idRes;
    }
    public String violationStatus(){
        return ZCPunchStatus.NOT_IN_DANGER.toString();
    }
    public void setStartTime(Integer startTime) {
        this.startTime = startTime;
        // Violation times depend only on the business date and zone, not on startTime, so only the
        // start cache is dropped here.
        fnStartDateTime = null;
    }

    public void setEndTime(Integer endTime) {
        this.endTime = endTime;
        // endDateTime() does not read this cache, so a new endTime takes effect on its next call.
        fnEndDateTime = null;
    }

    // All derived times hang off the business date, so both date caches, the start cache and the
    // violation and projection caches must be dropped together.
    public void setBusiDate(String busiDate) {
        this.busiDate = busiDate;
        fntsBusiDate = null;
        fnBusiDate = null;

        // Need to set time field null as well
        fnStartDateTime = null;
        fnEndDateTime = null;
        sosViolateTime = eosViolateTime = otViolateTime = minorViolateTime = breakViolateTime = acaViolateTime = null;
        projACAViolateTime = projOtViolateTime = mntsToProjOTTime = mntsToProjACATime = null;
    }

    public boolean isOverlapping(FNTimestamp startDateTime, FNTimestamp endDateTime){
        // Both intervals are treated as open-ended at the current time when they have no end.
        // Strict before and after mean intervals that only touch do not overlap. With this record
        // 09:00–10:00 and the other 10:00–11:00, the end 10:00 is not after 10:00, so the result
        // is false.
        FNTimestamp endDateTime_ = (endDateTime == null) ? currentTime() : endDateTime;
        return fnStartDateTime().before(endDateTime_) && endDateTime().after(startDateTime);
    }
    public String alertStatusForType(String violType){
        // The status is computed first and then passed on together with the type.
        return alertDescForStatus(violStatusForType(violType), violType);
    }

    public String alertDescForStatus(String status, String violType){
        if (isEmptyStr(violType)) return "";
        String defaultTitle = "";

        ZCPunchStatus type = ZCPunchStatus.fromID(violType);

        // Types with no case here, ON_BREAK included, leave the title as the empty string.
        switch (type) {
            case OVERTIME:
                defaultTitle = otTitle(status);
                break;
            case MINOR:
                defaultTitle = minorTitle(status);
                break;
            case BREAK:
                defaultTitle = breakTitle(status);
                break;
            case EOS:
                defaultTitle = eosTitle(status);
                break;
            case ACA:
                defaultTitle = acaTitle(status);
                break;
            case SOS:
                defaultTitle = sosTitle(status);
                break;
            case PROJOT:
                defaultTitle = projOtTitle();
                break;
            case PROJACA:
                defaultTitle = projACATitle();
                break;
        }
        return  defaultTitle;
    }
    
    
    public String sosTitle(String status){
        // The subscription check comes first, so an unsubscribed user sees that message even when
        // schedule offsets are present.
        if (!currentUser().isZipSchExist()) return FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.zip_sch_not_subs);

        String description = "";

        String oneDay = "";
        // Appends the one-day suffix when the end offset reaches the bound. For example, a store
        // open index of 24 gives a bound of 24 * 15 + 1440 = 1800, so an eosWillViolateAt of 1830
        // gets the suffix.
        if (eosWillViolateAt != null && eosWillViolateAt >= hwApplication().storeOpenIndex() * 15 + 1440) {
            oneDay = " " + FNStringUtil.getStringForName("OneDay");
        }

        // Both offsets are needed to build the range. Missing either one yields the no-schedule
        // text.
        if (sosWillViolateAt == null || eosWillViolateAt == null) {
            return FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.no_schedule);
        }
        description = FNStringUtil.getStringForID(com.calvolia.foundation.R.string.schedule) + " " + FNTimeUtil.getTimeRangeFromMnts(sosWillViolateAt, eosWillViolateAt) + oneDay;

        return description;
    }
    public String eosTitle(String status){
        String description = "";
        ZCPunchStatus zcPunchStatus = ZCPunchStatus.fromID(status);

        switch (zcPunchStatus){
            case APPROACHING_THRESHOLD:
            case NOT_IN_DANGER:
            case ENTERED_DANGEROUS_PERIOD:
                // When status comes from eosStatus, these statuses can only occur with a non-null
                // eosViolateTime(), because statusID returns NOT_ELIGIBLE for a null time.
                description = FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.eos_title2) + " " + eosViolateTime().timeString();
                break;
            case VIOLATED_RULE:
                description = FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.eos_title1) + " " + eosViolateTime().timeString();
                break;
            default:
                break;
        }

        // An empty description for an unsubscribed user is replaced by the not-subscribed text. A
        // subscribed user with another status gets the empty string.
        if (isEmptyStr(description) && !currentUser().isZipSchExist()) {
            description = FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.zip_sch_not_subs);
        }

        return description;
    }

    public String otTitle(String status){
        String description = "";

        ZCPunchStatus zcPunchStatus = ZCPunchStatus.fromID(status);

        switch (zcPunchStatus){
            case APPROACHING_THRESHOLD:
            case NOT_IN_DANGER:
            case ENTERED_DANGEROUS_PERIOD:
                // The operands are ordered for time remaining, from now to the violation.
                description = FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.ot_title2) + " " + FNTimeUtil.getDurationFromDifference(otViolateTime(), currentTime()) + " " + "hrs";
                break;
            case VIOLATED_RULE:
                // The operands are reversed to report how long ago overtime began.
                description = FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.ot_title1) + " " + FNTimeUtil.getDurationFromDifference(currentTime(), otViolateTime()) + " " + "hrs";
                break;

        }
        return description;
    }

    public String acaTitle(String status){
        String description = "";

        ZCPunchStatus zcPunchStatus = ZCPunchStatus.fromID(status);

        switch (zcPunchStatus){
            case VIOLATED_RULE:
                // A violated ACA rule shows the clock time of the breach. The other graded
                // statuses show hours remaining instead.
                description = FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.aca_title1) + " " + acaViolateTime().timeString();
                break;
            case ENTERED_DANGEROUS_PERIOD:
            case APPROACHING_THRESHOLD:
            case NOT_IN_DANGER:
                description = FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.aca_title2) + " " + FNTimeUtil.getDurationFromDifference(acaViolateTime(), currentTime()) + " " + "hrs";

                break;
            default:
                description = "";

                break;
        }

        return description;
    }
    public String minorTitle(String status){
        // minorViolReason is a string-resource name, resolved through getStringForName and
        // prefixed to the title.
        String violReason = isNonEmptyStr(minorViolReason) ? FNStringUtil.getStringForName(minorViolReason) : "";
        String description = "";

        ZCPunchStatus zcPunchStatus = ZCPunchStatus.fromID(status);

        switch (zcPunchStatus){
            case VIOLATED_RULE:
                description = violReason + " " + FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.minor_title2);
                break;
            case ENTERED_DANGEROUS_PERIOD:
            case APPROACHING_THRESHOLD:
            case NOT_IN_DANGER:
                description = violReason + " " + FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.minor_title3) + " " + FNTimeUtil.getDurationFromDifference(minorViolateTime(), currentTime()) + " " + "hrs";

                break;
            default:
                description = "";

                break;
        }
        return description;
    }
    
    public String breakTitle(String status){
        String description = "";
        ZCPunchStatus zcPunchStatus = ZCPunchStatus.fromID(status);

        switch (zcPunchStatus){
            case VIOLATED_RULE:
                // Both branches show the break violation clock time. Only the lead-in text differs
                // between violated and pending.
                description = FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.break_title1) + " " + breakViolateTime().timeString();
                break;
            case ENTERED_DANGEROUS_PERIOD:
            case APPROACHING_THRESHOLD:
            case NOT_IN_DANGER:
                description = FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.break_title2) + " " + breakViolateTime().timeString();
                break;
            default:
                description = "";
                break;
        }
        return description;
    }

    public String projACATitle(){

        //for Week ACA
        if (acaStatus().equals(ZCPunchStatus.VIOLATED_RULE.toString()) || isWeeklyAcaViolated){
            return FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.breached);
        }

        ZCPunchStatus zcPunchStatus = ZCPunchStatus.fromID(projACAStatus());

        switch (zcPunchStatus){
            case NOT_IN_DANGER:
            case VIOLATED_RULE_ORANGE:
                // Only a projection that is not yet reached, or is just reached in orange, shows
                // projected hours. Other statuses give an empty title.
                return FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.proj_hours)+": "+ projHrs();
        }
        return "";
    }
    public String projOtTitle(){
        //for week ot
        if (isWeeklyOTViolated){
            return FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.breached);
        }


        ZCPunchStatus zcPunchStatus = ZCPunchStatus.fromID(projOtStatus());

        switch (zcPunchStatus){
            case NOT_IN_DANGER:
            case VIOLATED_RULE_ORANGE:
                return FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.proj_hours)+": "+ projHrs();
        }
        return "";
    }
    public String projHrs(){


        return "";
    }

    public String violTypeString(String violType){
        if (isEmptyStr(violType)) return null;

        ZCPunchStatus type = ZCPunchStatus.fromID(violType);
        String title;
        switch (type){
            case OVERTIME:
                title = FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.overTimeShort);
                break;
            case MINOR:
                title = FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.minor);
                break;
            case BREAK:
                title = FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.breakTitle);
                break;
            case EOS:
                title = FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.eos);
                break;
            case ACA:
                title = FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.acaShort);
                break;
            case SOS:
                title = FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.start_shift);
                break;
            case PROJOT:
                title = FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.proj_ot);
                break;
            case PROJACA:
                title = FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.proj_aca);
                break;
            default:
                // Unknown type IDs are returned unchanged as their own label.
                title = violType;
                break;
        }

        return title;
    }


    public Integer mntsToProjOT(){
        // Accessor used by every projection computation, so a different source for the projected
        // overtime minutes only needs to change here.
        return mntsToProjOT;
    }
    public Integer mntsToProjACA(){
        return mntsToProjACA;
    }

    public boolean isSOSViolated(){
        // Reads only the server-supplied schStatus. Either the schedule-specific or the generic
        // violation status counts.
        return isNonEmptyStr(schStatus) && (schStatus.equals(ZCPunchStatus.VIOL_SCHEDULE.toString()) || schStatus.equals(ZCPunchStatus.VIOLATED_RULE.toString()));
    }

    // Caches built before fullTimeZone or the selected site changes keep the zone they were built
    // with until setBusiDate clears them.
    public TimeZone punchTimeZone() {
        // An explicit fullTimeZone on the record wins. Otherwise the selected site's store time
        // zone is used, or the application's time zone when no site is selected.
        return isNonEmptyStr(fullTimeZone) ? TimeZone.getTimeZone(FNDateUtil.timeZoneId(fullTimeZone))
                : selectedSite() != null ? selectedSite().storeTimezone() : hwApplication().timezone().toTimeZone();
    }
}
