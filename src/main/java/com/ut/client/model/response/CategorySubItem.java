/*
 * Holds one category as plain mutable fields, with server values next to two client-side positions
 * that nothing here computes.
 */
package com.ut.client.model.response;

/**
 * A category. The _pri fields are the positions the category page gives it (client only).
 */
public class CategorySubItem {

    private long id;
    private String name;
    private String icon;
    /**
     * Both positions default to 0, the same as a real first position, so an unset item looks as if
     * it sits first in the first group.
     */
    private int pri_fatherIndex;
    private int pri_index;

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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getPri_fatherIndex() {
        return pri_fatherIndex;
    }

    public void setPri_fatherIndex(int pri_fatherIndex) {
        this.pri_fatherIndex = pri_fatherIndex;
    }

    public int getPri_index() {
        return pri_index;
    }

    public void setPri_index(int pri_index) {
        this.pri_index = pri_index;
    }
}
