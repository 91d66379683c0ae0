/*
 * Holds one home list group and its templates as plain mutable fields with no checks.
 */
package com.ut.client.model;

import java.util.ArrayList;

/**
 * A titled group of templates on the home list.
 */
public class HomeGroupItem {

    private int type;
    private String name;
    private boolean showMore;
    /**
     * The list is stored and returned by reference, so later changes by any holder show through
     * getData; it is null, not empty, until set.
     */
    private ArrayList<TempletItem> data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isShowMore() {
        return showMore;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public ArrayList<TempletItem> getData() {
        return data;
    }

    public void setData(ArrayList<TempletItem> data) {
        this.data = data;
    }
}
