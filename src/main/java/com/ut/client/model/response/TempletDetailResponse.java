/*
 * Response carrying one TempletDetailData object in data on top of BaseResponse.
 */
package com.ut.client.model.response;

public class TempletDetailResponse extends BaseResponse {

    private TempletDetailData data;

    public TempletDetailData getData() {
        return data;
    }

    public void setData(TempletDetailData data) {
        this.data = data;
    }
}
