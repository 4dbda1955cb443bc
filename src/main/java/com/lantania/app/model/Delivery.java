package com.lantania.app.model;

import java.io.Serializable;

/**
 * One placed order as the server sends it: amounts, promo code, address and delivery details.
 * Every field is serialized.
 */
public class Delivery implements Serializable {
    /**
     * These fields are package-private, so classes in this package can change them without
     * the setters. The fields marked private below can only change through setters.
     */
    String promoCodeAmount;
    String deliveryDate;
    private String finalAmount;
    String latLong;
    String finalPay;
    String deliverySlot;
    String deliveryCharge;
    String promoCode;
    private String status;
    private String orderId;
    private String totalAmount;

    /**
     * Status, deliveredTime and reason are free strings. No allowed values or transitions are checked
     * here.
     */
    private String address;
    private String promoCodeDetails;
    private String deliveredTime;
    private String placedAt;
    private String transactionId;
    private String reason;
    /**
     * Each id defaults to 0 until its setter is called, so 0 means not recorded. The values
     * are stored exactly as passed.
     */
    private long statusId = 0;
    private long userId = 0;
    private long addressId = 0;
    private long providerId = 0;
    private long providerAddressId = 0;

    public String getFinalPay() {
        return finalPay;
    }

    public void setStatusId(long statusId) {
        this.statusId = statusId;
    }

    public void setFinalPay(String finalPay) {
        this.finalPay = finalPay;
    }

    public String getDeliverySlot() {
        return deliverySlot;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setDeliverySlot(String deliverySlot) {
        this.deliverySlot = deliverySlot;
    }

    public String getDeliveryCharge() {
        return deliveryCharge;
    }

    public void setAddressId(long addressId) {
        this.addressId = addressId;
    }

    public void setDeliveryCharge(String deliveryCharge) {
        this.deliveryCharge = deliveryCharge;
    }

    public String getPromoCodeAmount() {
        return promoCodeAmount;
    }

    public void setProviderId(long providerId) {
        this.providerId = providerId;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public void setProviderAddressId(long providerAddressId) {
        this.providerAddressId = providerAddressId;
    }

    public void setPromoCodeAmount(String promoCodeAmount) {
        this.promoCodeAmount = promoCodeAmount;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public String getPlacedAt() {
        return placedAt;
    }

    public void setLatLong(String latLong) {
        this.latLong = latLong;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getFinalAmount() {
        return finalAmount;
    }

    public void setPlacedAt(String placedAt) {
        this.placedAt = placedAt;
    }

    public String getStatus() {
        return status;
    }

    public void setDeliveredTime(String deliveredTime) {
        this.deliveredTime = deliveredTime;
    }

    public long getStatusId() {
        return statusId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getAddress() {
        return address;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setFinalAmount(String finalAmount) {
        this.finalAmount = finalAmount;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPromoCodeDetails(String promoCodeDetails) {
        this.promoCodeDetails = promoCodeDetails;
    }
}
