package com.ralrotix.zipclock.reports;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpUtil;
import com.ralrotix.zipclock.AppTestSupport;
import com.ralrotix.zipclock.activities.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.ralrotix.zipclock.AppTestSupport.tap;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class ScratchAckTest {
    @Test
    public void explore() throws Exception {
        AppTestSupport.resetServer();
        Activity main = AppTestSupport.loginAs("manager@harborcafe.example", "Manager#123");
        AppTestSupport.openMenu(main, "Requests");
        tap(main.findViewById(R.id.tile2));
        for (int i = 0; i < 2; i++) {
            tap(main.findViewById(R.id.actionBttn1Layout));
            ListView reasons = ShadowDialog.getLatestDialog().findViewById(com.calvolia.foundation.R.id.popupList);
            shadowOf(reasons).populateItems(); reasons.getChildAt(0).performClick();
            AppTestSupport.pressDialogOk(); AppTestSupport.pressDialogOk();
        }
        tap(main.findViewById(R.id.tile1)); tap(main.findViewById(R.id.actionBttn1Layout)); AppTestSupport.pressDialogOk(); AppTestSupport.pressDialogOk();
        FNHttpRequest rq = FNHttpUtil.initPostRequest("EOPayPeriod_publish", FNApplicationHelper.application().actionURLs("EOPayPeriod_publish"));
        long ws = java.time.LocalDate.now().minusDays(7).with(java.time.temporal.TemporalAdjusters.previousOrSame(java.time.DayOfWeek.SUNDAY)).toEpochDay();
        rq.addToQueryParamHash("headerID", 900_000 + ws);
        FNHttpUtil.doRequest((a, b) -> System.out.println("PUBLISHED " + b.isError()), rq);
        AppTestSupport.settle(); System.out.println("DLG " + AppTestSupport.dialogText());
        AppTestSupport.openMenu(main, "Requests");
        System.out.println("=== REQ\n" + AppTestSupport.texts(main.getWindow().getDecorView()));
        tap(main.findViewById(R.id.tile6));
        System.out.println("=== TILE6\n" + AppTestSupport.texts(main.getWindow().getDecorView()));
        main.onBackPressed(); AppTestSupport.settle();
        tap(main.findViewById(R.id.tile5));
        System.out.println("=== TILE5\n" + AppTestSupport.texts(main.getWindow().getDecorView()));
    }
}
