/*
 * A ViewPager that ignores user touches while paging is disabled. Both the intercept handler and
 * the touch handler return false without passing the event on, so swipes never move the page,
 * while setCurrentItem still does.
 */
package com.android.foundation.ui.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be turned off. Pages can still be changed with setCurrentItem.
 */
public class FNViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public FNViewPager(Context context) {
        super(context);
    }

    public FNViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Short-circuits, so the parent ViewPager never sees the event while paging is disabled.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }
}
