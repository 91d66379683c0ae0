package com.ut.client.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Fragment pager over a list of data items. Each page remembers the item it was made for, so after
 * an insert, remove or reorder the pages move with their items and pages whose item is gone are
 * rebuilt. Pages out of the offscreen window are removed, and the shown page gets the user-visible
 * hint, as with FragmentStatePagerAdapter.
 */
public abstract class ArrayFragmentPagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private FragmentTransaction curTransaction;
    private final ArrayList<Page> pages = new ArrayList<>();
    private Fragment primaryFragment;

    private static class Page {
        Object item;
        Fragment fragment;
    }

    public ArrayFragmentPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    /** Builds the fragment shown for the item at position. */
    public abstract Fragment createFragment(int position);

    /** Current position of an item, or -1 when it is no longer in the list. */
    public abstract int positionOfItem(Object item);

    protected abstract boolean itemsEqual(Object item1, Object item2);

    protected abstract Object getItemAt(int position);

    public Fragment getPrimaryFragment() {
        return primaryFragment;
    }

    /** The live fragment of the page at position, or null when that page is not built. */
    public Fragment fetchFragment(int position) {
        if (position < 0 || position >= getCount()) {
            return null;
        }
        Object item = getItemAt(position);
        for (Page page : pages) {
            if (itemsEqual(page.item, item)) {
                return page.fragment;
            }
        }
        return null;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = getItemAt(position);
        for (Page page : pages) {
            if (itemsEqual(page.item, item)) {
                return page;
            }
        }
        Fragment fragment = createFragment(position);
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        curTransaction.add(container.getId(), fragment);
        Page page = new Page();
        page.item = item;
        page.fragment = fragment;
        pages.add(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Page page = (Page) object;
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        curTransaction.remove(page.fragment);
        pages.remove(page);
        if (page.fragment == primaryFragment) {
            primaryFragment = null;
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = object == null ? null : ((Page) object).fragment;
        if (fragment != primaryFragment) {
            if (primaryFragment != null) {
                primaryFragment.setMenuVisibility(false);
                primaryFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            primaryFragment = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (curTransaction != null) {
            curTransaction.commitNowAllowingStateLoss();
            curTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Page) object).fragment.getView() == view;
    }

    @Override
    public int getItemPosition(Object object) {
        int position = positionOfItem(((Page) object).item);
        return position < 0 ? POSITION_NONE : position;
    }
}
