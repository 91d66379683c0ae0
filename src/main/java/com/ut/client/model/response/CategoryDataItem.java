/*
 * Holds one category group with its sub categories as plain mutable fields.
 */
package com.ut.client.model.response;

import java.util.ArrayList;

/**
 * A category group with its sub categories.
 */
public class CategoryDataItem {

    private long id;
    private String name;
    /**
     * Null, not empty, until set; returned by reference, so changes made through it are seen by
     * every holder.
     */
    private ArrayList<CategorySubItem> sub;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<CategorySubItem> getSub() {
        return sub;
    }

    public void setSub(ArrayList<CategorySubItem> sub) {
        this.sub = sub;
    }
}
