/*
 * Serves one pager page per category sub-item, each page a TempletListFragment built from that
 * item's id, its position and its name. The adapter owns a private copy of the items, and the
 * three overridden hooks at the top let the base pager adapter find, compare and fetch items.
 * Mutators change the list and then call notifyDataSetChanged, except replaceItem, which does not
 * notify.
 */
package com.ut.client.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ut.client.model.response.CategorySubItem;
import com.ut.client.ui.fragment.base.BaseFragment;
import com.ut.client.ui.fragment.templet.TempletListFragment;
import com.ut.client.widget.ArrayFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoryTabAdapter extends ArrayFragmentPagerAdapter {

    /**
     * Backing list: its size is the page count and its order is the page order. The constructor
     * and setItems copy elements in, so later changes to the caller's list do not show here.
     */
    private List<CategorySubItem> subItems = new ArrayList<>();

    /**
     * Returns -1 when the item is not in the list. Any object that is not a CategorySubItem fails
     * the cast with ClassCastException.
     */
    @Override
    public int positionOfItem(Object object) {
        return indexOfItem((CategorySubItem) object);
    }

    @Override
    protected boolean itemsEqual(Object item1, Object item2) {
        return itemsEqual((CategorySubItem) item1, (CategorySubItem) item2);
    }

    @Override
    protected Object getItemAt(int position) {
        return getSubItem(position);
    }

    /**
     * A null list gives an empty adapter with zero pages.
     */
    public CategoryTabAdapter(FragmentManager fm, List<CategorySubItem> items) {
        super(fm);
        subItems.clear();
        if (items != null) {
            subItems.addAll(items);
        }
    }

    /**
     * Position must lie in [0, getCount()). The bundle carries the item's id, the page index and
     * the item's name.
     */
    @Override
    public Fragment createFragment(int position) {
        BaseFragment createdFragment = TempletListFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putLong("id", subItems.get(position).getId());
        bundle.putInt("index", position);
        bundle.putString("name", subItems.get(position).getName());
        createdFragment.setArguments(bundle);
        return createdFragment;
    }

    protected CategorySubItem getSubItem(int position) {
        return subItems.get(position);
    }

    protected boolean itemsEqual(CategorySubItem item1, CategorySubItem item2) {
        return item1.equals(item2);
    }

    public int indexOfItem(CategorySubItem item) {
        return subItems.indexOf(item);
    }

    @Override
    public int getCount() {
        return subItems.size();
    }

    public TempletListFragment getCurrentFragment() {
        return (TempletListFragment) getPrimaryFragment();
    }

    public void setItems(List<CategorySubItem> items) {
        subItems.clear();
        subItems.addAll(items);
        notifyDataSetChanged();
    }

    public void addItem(CategorySubItem item) {
        subItems.add(item);
        notifyDataSetChanged();
    }

    /**
     * Index may run from 0 to size inclusive. Example: inserting X at 1 into [A, B, C] gives [A,
     * X, B, C], and the loop writes index 2 and 3 into any cached fragments found at those
     * positions.
     */
    public void insertItem(int index, CategorySubItem item) {
        subItems.add(index, item);
        // The pages after it move right by one: their fragments' index arguments follow.
        for (int i = index + 1; i < subItems.size(); i++) {
            if (getFragmentAt(i) != null) {
                getFragmentAt(i).getArguments().putInt("index", i);
            }
        }
        notifyDataSetChanged();
    }

    public void removeItem(int index) {
        subItems.remove(index);
        notifyDataSetChanged();
    }

    /**
     * Equal indices return early, so no change notice goes out.
     */
    public void swapItems(int indexFrom, int indexTo) {
        if (indexFrom == indexTo) {
            return;
        }
        Collections.swap(subItems, indexFrom, indexTo);
        notifyDataSetChanged();
    }

    /**
     * Example: moveToTop(2) on [A, B, C] gives [C, A, B].
     */
    public void moveToTop(int index) {
        CategorySubItem item = subItems.remove(index);
        subItems.add(0, item);
        notifyDataSetChanged();
    }

    /**
     * An out-of-range position is ignored. An in-range one changes the list in place, but the
     * pager gets no notifyDataSetChanged.
     */
    public void replaceItem(int position, CategorySubItem subItem) {
        if (position >= 0 && subItems.size() > position) {
            subItems.set(position, subItem);
            getFragmentAt(position);
        }
    }

    /**
     * May return null when no fragment is cached for the position, which is why insertItem checks
     * the result.
     */
    public TempletListFragment getFragmentAt(int position) {
        return (TempletListFragment) fetchFragment(position);
    }
}
