package com.ut.client.model;

/**
 * A section title row on the home list.
 */
public class HomeIndexItem {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
