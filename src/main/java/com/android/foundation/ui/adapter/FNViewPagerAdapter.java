/*
 * Gives a FragmentPagerAdapter one page per FNMenuComp and keeps a cache, fragments, indexed like
 * pages. getItem fills a slot when the pager asks for a new page. instantiateItem then overwrites
 * the slot with the fragment the fragment manager actually attached, so the cache matches what is
 * on screen.
 */
package com.android.foundation.ui.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.android.foundation.ui.model.FNMenuComp;

import java.util.ArrayList;

/**
 * Pages of a view pager, one per FNMenuComp. Each page's fragment is created once and kept:
 * getItem(index) gives the same instance on every call, so callers may hold and use it.
 */
@SuppressWarnings("deprecation")
public class FNViewPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<FNMenuComp> pages;
    private final ArrayList<Fragment> fragments = new ArrayList<>();

    public FNViewPagerAdapter(FragmentManager fragmentManager, ArrayList<FNMenuComp> pages) {
        super(fragmentManager);
        this.pages = pages != null ? pages : new ArrayList<>();
    }

    @Override
    public Fragment getItem(int index) {
        // Padding with nulls lets set work at any index. Example: index 2 on an empty list gives
        // [null, null, null].
        while (fragments.size() <= index) {
            fragments.add(null);
        }
        Fragment fragment = fragments.get(index);
        if (fragment == null) {
            fragment = pages.get(index).newFragmentInstance();
            fragments.set(index, fragment);
        }
        return fragment;
    }

    /**
     * The fragment the pager really shows is kept as the page's instance (after a restore the
     * fragment manager gives back the restored one instead of calling getItem).
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        fragments.set(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    /** The index of the page with the given id; 0 when no page has it. */
    public int pageIndexForId(String id) {
        for (int i = 0; i < pages.size(); i++) {
            // Pages without an id are skipped instead of being compared.
            if (pages.get(i).getId() != null && pages.get(i).getId().equals(id)) {
                return i;
            }
        }
        // An unknown id therefore selects the first page.
        return 0;
    }
}
