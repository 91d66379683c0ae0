package com.ut.client.model.make;

import java.util.ArrayList;

/**
 * User texts that replace the template texts of the same name.
 */
public class CustomData {

    private ArrayList<TextItem> text;

    public ArrayList<TextItem> getText() {
        return text;
    }

    public void setText(ArrayList<TextItem> text) {
        this.text = text;
    }
}
