/*
 * Base for list-view adapters over a public, mutable list of T. Subclasses supply the views, and a
 * position listener can be stored through setListener.
 */
package com.ut.client.ui.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class DataListAdapter<T> extends BaseAdapter {

    public List<T> items = new ArrayList<>(0);
    OnPositionSelectedListener listener;

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns the position itself, boxed, not the element at that position.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    public void setListener(OnPositionSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addItems(ArrayList<T> newItems) {
        if (newItems != null && newItems.size() > 0) {
            items.addAll(newItems);
            notifyDataSetChanged();
        }
    }

    /**
     * Null or empty input keeps the current items, so this cannot empty the adapter.
     */
    public void replaceItems(ArrayList<T> newItems) {
        if (newItems != null && newItems.size() > 0) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }
    }

    public interface OnPositionSelectedListener {
        void onPositionSelected(int layoutPosition);
    }
}
