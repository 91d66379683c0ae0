/*
 * Response carrying one VipBuyData object in data on top of BaseResponse.
 */
package com.ut.client.model.response;

public class VipBuyResponse extends BaseResponse {
    
    private VipBuyData data;
    
    public VipBuyData getData() {
        return data;
    }
    
    public void setData(VipBuyData data) {
        this.data = data;
    }
}
