package com.ralrotix.zipclock.reports;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpUtil;
import com.ralrotix.zipclock.AppTestSupport;
import com.ralrotix.zipclock.activities.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExploreReportsTest {

    static void menu(Activity main, String title) {
        ViewGroup list = main.findViewById(com.android.foundation.R.id.fn_ui_menu_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppTestSupport.texts(row).startsWith(title)) { row.performClick(); AppTestSupport.settle(); return; }
        }
        throw new AssertionError("no menu " + title);
    }
    static void p(String t, Activity main) { System.out.println("=== " + t + "\n" + AppTestSupport.texts(main.getWindow().getDecorView()) + "\nDIALOG: " + AppTestSupport.dialogText() + "\nTOAST: " + ShadowToast.getTextOfLatestToast()); }
    static void click(Activity main, int id) { main.findViewById(id).performClick(); AppTestSupport.settle(); }
    static void ok() { ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick(); AppTestSupport.settle(); }

    @Test
    public void explore() throws Exception {
        AppTestSupport.resetServer();
        Activity main = AppTestSupport.loginAs("manager@harborcafe.example", "Manager#123");
        menu(main, "Alerts"); p("ALERTS", main);
        ListView al = main.findViewById(R.id.alertList);
        for (int i = 0; i < al.getChildCount(); i++) System.out.println("ROW " + i + ": " + AppTestSupport.texts(al.getChildAt(i)).replace('\n', '|'));
        al.getChildAt(0).performClick(); AppTestSupport.settle(); p("ALERTDETAIL", main);
        click(main, R.id.submitButton); p("SUGG", main); try { ok(); } catch (Throwable t) {} p("SUGG2", main);
        menu(main, "Requests"); p("REQ", main);
        click(main, R.id.tile3); p("TILE3", main);
        ListView dl = main.findViewById(R.id.detailList);
        dl.getChildAt(0).performClick(); AppTestSupport.settle(); p("TAP-SUGG", main);
        main.onBackPressed(); AppTestSupport.settle();
        click(main, R.id.tile2); click(main, R.id.actionBttn1Layout);
        ListView reasons = ShadowDialog.getLatestDialog().findViewById(com.calvolia.foundation.R.id.popupList);
        shadowOf(reasons).populateItems(); reasons.getChildAt(0).performClick(); ok(); ok(); p("DEL1", main);
        click(main, R.id.actionBttn1Layout);
        reasons = ShadowDialog.getLatestDialog().findViewById(com.calvolia.foundation.R.id.popupList);
        shadowOf(reasons).populateItems(); reasons.getChildAt(0).performClick(); ok(); ok(); p("DEL2", main);
        click(main, R.id.tile1); click(main, R.id.actionBttn1Layout); ok(); ok(); p("APPROVED", main);
        FNHttpRequest rq = FNHttpUtil.initPostRequest("EOPayPeriod_publish", FNApplicationHelper.application().actionURLs("EOPayPeriod_publish"));
        long ws = java.time.LocalDate.now().minusDays(7).with(java.time.temporal.TemporalAdjusters.previousOrSame(java.time.DayOfWeek.SUNDAY)).toEpochDay();
        rq.addToQueryParamHash("headerID", 900_000 + ws);
        FNHttpUtil.doRequest((a, b) -> System.out.println("PUBLISHED " + b.isError()), rq);
        AppTestSupport.settle(); p("AFTERPUB", main);
        menu(main, "Requests"); p("REQ2", main);
        click(main, R.id.tile6); p("TILE6b", main);
        ListView pl = main.findViewById(R.id.listView);
        if (pl != null && pl.getChildCount() > 0) { pl.getChildAt(0).performClick(); AppTestSupport.settle(); p("TAP-ACK", main); }
        main.onBackPressed(); AppTestSupport.settle();
        menu(main, "Daily Report"); p("DAILY", main);
        click(main, R.id.nextDateIcon); p("NEXT", main);
        ListView lv = main.findViewById(R.id.listView);
        lv.getChildAt(0).performClick(); AppTestSupport.settle(); p("DETAIL", main);
        main.onBackPressed(); AppTestSupport.settle();
        click(main, R.id.prevDateIcon); p("YESTERDAY", main);
        lv = main.findViewById(R.id.listView);
        lv.getChildAt(0).performClick(); AppTestSupport.settle(); p("DETAIL-Y", main);
        menu(main, "Violation Report"); p("VIOL", main);
        click(main, R.id.prevDateIcon); p("VIOL-PREV", main);
        click(main, R.id.nextDateIcon); click(main, R.id.nextDateIcon); p("VIOL-NEXT", main);
    }
}
