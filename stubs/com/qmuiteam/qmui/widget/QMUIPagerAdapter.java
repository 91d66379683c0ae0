/*
 * Stand-in for QMUI Android (com.qmuiteam.qmui): a PagerAdapter that splits instantiateItem into
 * hydrate (make the page object, once per position; kept for reuse after destroy) and populate
 * (put it into the container), and destroyItem into destroy.
 */
package com.qmuiteam.qmui.widget;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

public abstract class QMUIPagerAdapter extends PagerAdapter {

    private final SparseArray<Object> scrapPages = new SparseArray<>();

    protected abstract Object hydrate(ViewGroup container, int position);

    protected abstract void populate(ViewGroup container, Object item, int position);

    protected abstract void destroy(ViewGroup container, int position, Object object);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = scrapPages.get(position);
        if (item == null) {
            item = hydrate(container, position);
            scrapPages.put(position, item);
        }
        populate(container, item, position);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        destroy(container, position, object);
    }
}
