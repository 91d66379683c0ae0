/*
 * Holds one recommended album as plain mutable fields; the id defaults to 0 and the strings to
 * null until set.
 */
package com.ut.client.model;

/**
 * A recommended album of the home list.
 */
public class RecommendAlbumItem {

    private long id;
    private String name;
    private String icon;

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
}
