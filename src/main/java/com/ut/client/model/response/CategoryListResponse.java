/*
 * Response whose payload is a list of CategoryDataItem, held in data beside whatever BaseResponse
 * adds.
 */
package com.ut.client.model.response;

import java.util.ArrayList;

public class CategoryListResponse extends BaseResponse {

    private ArrayList<CategoryDataItem> data;

    public ArrayList<CategoryDataItem> getData() {
        return data;
    }

    public void setData(ArrayList<CategoryDataItem> data) {
        this.data = data;
    }
}
