/*
 * Holds the signed-in user's profile, session token, VIP state and bound accounts as plain mutable
 * fields; no method checks or derives any of them.
 */
package com.ut.client.model.response;

import java.util.ArrayList;

/**
 * The signed-in user.
 */
public class LoginData {

    private long id;
    /**
     * Null until set; this class does not expire or refresh it.
     */
    private String token;
    private String nickname;
    private String portrait;
    private String gender;
    /**
     * Template ids are kept as strings here, while TempletItem uses a long id, so matching the two
     * needs a conversion.
     */
    private ArrayList<String> templetId;
    private int isVip;
    /**
     * isVip is an int flag and vipExpire an unparsed string; nothing here compares the expiry with
     * the current time or keeps the two in step.
     */
    private String vipExpire;
    private ArrayList<LoginAccountItem> account;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public ArrayList<String> getTempletId() {
        return templetId;
    }

    public void setTempletId(ArrayList<String> templetId) {
        this.templetId = templetId;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public String getVipExpire() {
        return vipExpire;
    }

    public void setVipExpire(String vipExpire) {
        this.vipExpire = vipExpire;
    }

    public ArrayList<LoginAccountItem> getAccount() {
        return account;
    }

    public void setAccount(ArrayList<LoginAccountItem> account) {
        this.account = account;
    }
}
