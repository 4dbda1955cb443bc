/*
 * Holds one order as a set of string fields plus its product list and a CartItem used as the
 * summary. Every field is null until its setter runs, and no setter checks or converts its value.
 */
package com.lantania.app.model;

import java.io.Serializable;
import java.util.LinkedList;

public class Order implements Serializable {
    String orderNumber;
    String orderDate;
    String shippingAddress;
    String billingAddress;
    String paymentMethod;
    /**
     * items keeps the same list object passed to setItems, and getItems returns that same list, so
     * adding or removing products through either reference changes the order.
     */
    LinkedList<Product> items;
    /**
     * total and currency are separate strings; nothing here adds up the items into total, so the
     * two can disagree.
     */
    String total;
    String currency;
    String notes;
    String reference;
    /**
     * summary shares the CartItem object passed to setSummary, so later changes to that CartItem
     * show up here too.
     */
    CartItem summary;

    public CartItem getSummary() {
        return summary;
    }

    public void setSummary(CartItem summary) {
        this.summary = summary;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setItems(LinkedList<Product> items) {
        this.items = items;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getTotal() {
        return total;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getReference() {
        return reference;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getNotes() {
        return notes;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrency() {
        return currency;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setShippingAddress(String shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public String getShippingAddress() {
        return shippingAddress;
    }

    public void setBillingAddress(String billingAddress) {
        this.billingAddress = billingAddress;
    }

    public String getBillingAddress() {
        return billingAddress;
    }

    public LinkedList<Product> getItems() {
        return items;
    }
}
