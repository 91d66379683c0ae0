/*
 * Holds one VIP plan's id, name, description and price in plain fields with unchecked getters and
 * setters.
 */
package com.ut.client.model.response;

/**
 * A VIP plan.
 */
public class VipPriceItem {

    private long id;
    private String name;
    private String description;
    /**
     * The amount is text, so no arithmetic or rounding happens on it here.
     */
    private String amount;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
