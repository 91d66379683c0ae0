package com.ut.client.model.response;

/**
 * An account bound to the user; type "1" is the mobile number.
 */
public class LoginAccountItem {

    private String type;
    private String account;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
