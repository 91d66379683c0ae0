/*
 * Version check answer: the inherited code and msg plus a VersionData payload held in data.
 */
package com.ut.client.model.response;

public class VersionResponse extends BaseResponse {

    private VersionData data;

    public VersionData getData() {
        return data;
    }

    public void setData(VersionData data) {
        this.data = data;
    }
}
