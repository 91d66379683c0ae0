/*
 * Response carrying a single ConfigData object in data on top of BaseResponse.
 */
package com.ut.client.model.response;

public class ConfigResponse extends BaseResponse {

    private ConfigData data;

    public ConfigData getData() {
        return data;
    }

    public void setData(ConfigData data) {
        this.data = data;
    }
}
