/*
 * Response whose data is a list of TempletItem from the model package, added to BaseResponse.
 */
package com.ut.client.model.response;

import com.ut.client.model.TempletItem;

import java.util.ArrayList;

public class TempletListResponse extends BaseResponse {

    private ArrayList<TempletItem> data;

    public ArrayList<TempletItem> getData() {
        return data;
    }

    public void setData(ArrayList<TempletItem> data) {
        this.data = data;
    }
}
