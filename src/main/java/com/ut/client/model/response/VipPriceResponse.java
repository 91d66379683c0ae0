/*
 * Response whose payload is a list of VipPriceItem, held in data beside whatever BaseResponse
 * adds.
 */
package com.ut.client.model.response;

import java.util.ArrayList;

public class VipPriceResponse extends BaseResponse {
    
    private ArrayList<VipPriceItem> data;
    
    public ArrayList<VipPriceItem> getData() {
        return data;
    }
    
    public void setData(ArrayList<VipPriceItem> data) {
        this.data = data;
    }
}
