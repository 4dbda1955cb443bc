package com.lantania.app.model;

import java.io.Serializable;

/**
 * Address, contact and tracking details for one delivery. Every field, including notes and
 * instructions, is serialized.
 */
public class Delivery implements Serializable {
    /**
     * These address fields are package-private, so classes in this package can change them without
     * the setters. The fields marked private below can only change through setters.
     */
    String recipientName;
    String phone;
    private String email;
    String street;
    String city;
    String state;
    String postalCode;
    String country;
    private String instructions;
    private String notes;
    private String reference;

    /**
     * Status, carrier and region are free strings. No allowed values or transitions are checked
     * here.
     */
    private String label;
    private String code;
    private String carrier;
    private String trackingCode;
    private String status;
    private String region;
    /**
     * Each timestamp defaults to 0 until its setter is called, so 0 means not recorded. The values
     * are stored exactly as passed, with no unit or ordering check between them.
     */
    private long createdAt = 0;
    private long estimatedAt = 0;
    private long shippedAt = 0;
    private long deliveredAt = 0;
    private long updatedAt = 0;

    public String getCity() {
        return city;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setEstimatedAt(long estimatedAt) {
        this.estimatedAt = estimatedAt;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setShippedAt(long shippedAt) {
        this.shippedAt = shippedAt;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public void setDeliveredAt(long deliveredAt) {
        this.deliveredAt = deliveredAt;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPhone() {
        return phone;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public String getNotes() {
        return notes;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTrackingCode() {
        return trackingCode;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getReference() {
        return reference;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getEmail() {
        return email;
    }

    public void setTrackingCode(String trackingCode) {
        this.trackingCode = trackingCode;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLabel() {
        return label;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
