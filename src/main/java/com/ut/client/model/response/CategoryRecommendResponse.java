/*
 * Response whose payload is a list of CategorySubItem, held in data beside whatever BaseResponse
 * adds.
 */
package com.ut.client.model.response;

import java.util.ArrayList;

public class CategoryRecommendResponse extends BaseResponse {

    private ArrayList<CategorySubItem> data;

    public ArrayList<CategorySubItem> getData() {
        return data;
    }

    public void setData(ArrayList<CategorySubItem> data) {
        this.data = data;
    }
}
