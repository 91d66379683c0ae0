/*
 * Login answer: the inherited code and msg plus a LoginData payload held in data.
 */
package com.ut.client.model.response;

public class LoginResponse extends BaseResponse {

    private LoginData data;

    public LoginData getData() {
        return data;
    }

    public void setData(LoginData data) {
        this.data = data;
    }
}
