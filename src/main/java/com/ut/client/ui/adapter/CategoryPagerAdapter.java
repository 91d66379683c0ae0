/*
 * Adapts a list of CategoryItem entries to the pager base class, which reads it through the
 * positionOfItem, itemsEqual and getItemAt hooks. The list starts with three new CategoryItem
 * entries, so the pager shows three pages until setCategories replaces them. Each list-changing
 * method except replaceCategory ends with notifyDataSetChanged. The page fragment depends only on
 * the position: position 0 is a HomeFragment and every other position is a MeFragment.
 */
package com.ut.client.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ut.client.model.CategoryItem;
import com.ut.client.ui.fragment.HomeFragment;
import com.ut.client.ui.fragment.MeFragment;
import com.ut.client.ui.fragment.base.BaseFragment;
import com.ut.client.widget.ArrayFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoryPagerAdapter extends ArrayFragmentPagerAdapter {

    /**
     * Backing list for every position lookup. It is the only list the adapter uses, so getCount is
     * its size.
     */
    private List<CategoryItem> items;

    @Override
    public int positionOfItem(Object object) {
        // Returns -1 when the category is not in the list, as List.indexOf does.
        return indexOfCategory((CategoryItem) object);
    }

    @Override
    protected boolean itemsEqual(Object item1, Object item2) {
        return isSameCategory((CategoryItem) item1, (CategoryItem) item2);
    }

    @Override
    protected Object getItemAt(int position) {
        return getCategory(position);
    }

    public CategoryPagerAdapter(FragmentManager mgr) {
        super(mgr);
        items = new ArrayList<>();
        items.clear();
        // Seeds three entries so getCount is 3 before any categories are set.
        for (int i = 0; i < 3; i++) {
            items.add(new CategoryItem());
        }
    }

    @Override
    public Fragment createFragment(int position) {
        // The fragment type ignores the CategoryItem at this position.
        if (position == 0) {
            return HomeFragment.newInstance();
        } else {
            return MeFragment.newInstance();
        }
    }

    protected CategoryItem getCategory(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return items.get(position);
    }

    protected boolean isSameCategory(CategoryItem item1, CategoryItem item2) {
        // Relies on CategoryItem.equals and throws NullPointerException if item1 is null.
        return item1.equals(item2);
    }

    public int indexOfCategory(CategoryItem category) {
        return items.indexOf(category);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public void setCategories(List<CategoryItem> items) {
        // Copies the entries into the adapter's own list, so later changes to the caller's list do
        // not reach the pager.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void addCategory(CategoryItem category) {
        items.add(category);
        notifyDataSetChanged();
    }

    public void insertCategory(int location, CategoryItem category) {
        items.add(location, category);
        notifyDataSetChanged();
    }

    public void removeCategory(int location) {
        items.remove(location);
        notifyDataSetChanged();
    }

    public void swapCategories(int location1, int location2) {
        if (location1 == location2) {
            return;
        }
        // Equal indexes return early, so no refresh happens when nothing moves.
        Collections.swap(items, location1, location2);
        notifyDataSetChanged();
    }

    public void moveToTop(int location) {
        // For example, [A, B, C] with location 2 becomes [C, A, B].
        CategoryItem categoryItem = items.remove(location);
        items.add(0, categoryItem);
        notifyDataSetChanged();
    }

    public void replaceCategory(int location, CategoryItem category) {
        // An index outside 0 to size-1 is ignored instead of throwing. A valid replacement does
        // not call notifyDataSetChanged.
        if (location < 0 || items.size() <= location) {
            return;
        }
        items.set(location, category);
        getFragment(location);
    }

    public BaseFragment getFragment(int position) {
        return (BaseFragment) fetchFragment(position);
    }

}
