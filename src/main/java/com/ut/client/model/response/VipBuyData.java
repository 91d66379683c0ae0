/*
 * Carries the answer to a VIP order as five text fields with plain getters and setters; nothing is
 * checked, so any field the answer lacks stays null.
 */
package com.ut.client.model.response;

/**
 * A created VIP order with what the WeChat pay request needs.
 */
public class VipBuyData {

    private String orderId;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    /**
     * The timestamp is kept as a String rather than a number, so it is passed on as received
     * without conversion here.
     */
    private String timestamp;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
