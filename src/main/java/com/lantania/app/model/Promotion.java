/*
 * Holds one promo code offer: its code, description, type, amount, limit and date range as
 * strings, plus a numeric id.
 */
package com.lantania.app.model;

/**
 * endDate is a raw string, and nothing here checks whether the promotion has ended. id stays 0
 * until setId is called, and maxAmount is stored as given.
 */
public class Promotion {
    String promoCode;
    String description;
    String type;
    /**
     * amount and maxAmount are plain strings; nothing here applies the amount or caps it at
     * maxAmount, so callers must parse and compare them.
     */
    String amount;
    String maxAmount;
    /**
     * startDate has a setter but no getter here, so outside this package it can be written but not
     * read back.
     */
    String startDate;
    String endDate;
    long id = 0;

    public String getPromoCode() {
        return promoCode;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(String maxAmount) {
        this.maxAmount = maxAmount;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
