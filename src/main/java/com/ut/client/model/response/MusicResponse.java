/*
 * Response whose payload is a list of MusicItem from the model package, kept in data.
 */
package com.ut.client.model.response;

import com.ut.client.model.MusicItem;

import java.util.ArrayList;

public class MusicResponse extends BaseResponse {
    private ArrayList<MusicItem> data;
    
    public ArrayList<MusicItem> getData() {
        return data;
    }
    
    public void setData(ArrayList<MusicItem> data) {
        this.data = data;
    }
}
