package com.ralrotix.zipclock.reports;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralrotix.zipclock.AppTestSupport;
import com.ralrotix.zipclock.activities.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExploreReportsTest {

    static void menu(Activity main, String title) {
        ViewGroup list = main.findViewById(com.android.foundation.R.id.fn_ui_menu_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppTestSupport.texts(row).startsWith(title)) { row.performClick(); AppTestSupport.settle(); return; }
        }
        throw new AssertionError("no menu " + title);
    }
    static void shot(Activity main, String name) throws Exception {
        View root = main.getWindow().getDecorView();
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (java.io.FileOutputStream o = new java.io.FileOutputStream("/tmp/reports-" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        System.out.println("=== " + name + "\n" + AppTestSupport.texts(main.getWindow().getDecorView()) + "\nTOAST " + ShadowToast.getTextOfLatestToast());
    }
    static void click(Activity main, int id) { main.findViewById(id).performClick(); AppTestSupport.settle(); }

    @Test
    public void explore() throws Exception {
        AppTestSupport.resetServer();
        Activity main = AppTestSupport.loginAs("manager@harborcafe.example", "Manager#123");
        menu(main, "Requests"); shot(main, "dash");
        Object page = ((com.android.foundation.ui.activities.FNMainActivity) main).getPageFragment();
        java.lang.reflect.Field f = page.getClass().getDeclaredField("bneClockDashBoard"); f.setAccessible(true);
        com.ralrotix.zipclock.bean.BNEClockDashBoard db = (com.ralrotix.zipclock.bean.BNEClockDashBoard) f.get(page);
        com.ralrotix.zipclock.entity.EOTdyEmpPunDetail pun = db.modifiedPunchesArray.get(0);
        com.android.foundation.httpworker.FNHttpRequest rq = com.android.foundation.httpworker.FNHttpUtil.initPostRequest("EOTdyEmpPunDetail_updatePunch", com.android.foundation.FNApplicationHelper.application().actionURLs("EOTdyEmpPunDetail_updatePunch"));
        rq.addToQueryParamHash("headerID", pun.primaryKey); rq.addToObjectHash("primaryKey", pun.primaryKey);
        com.android.foundation.httpworker.FNHttpUtil.doRequest((a, b) -> System.out.println("UPDATED " + b.isError()), rq);
        AppTestSupport.settle(); ShadowDialog.getLatestDialog().dismiss();
        View sv = main.findViewById(R.id.swipeRefreshLayout);
        System.out.println("SV " + sv.getHeight() + " " + sv.canScrollVertically(-1));
        long t = android.os.SystemClock.uptimeMillis();
        sv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 20, 0));
        sv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, 100, 200, 0));
        sv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, 100, 400, 0));
        AppTestSupport.settle(); shot(main, "pulled");
    }
}
