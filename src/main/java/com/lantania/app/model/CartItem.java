/*
 * Holds one cart line for display and selection: image, texts, type, price strings and a count,
 * with a selected flag for choosing items. Prices and discounts are kept as strings, and nothing
 * here computes or checks them.
 */
package com.lantania.app.model;

import java.io.Serializable;

public class CartItem implements  Serializable {
    String imageUrl;
    String title;
    String subtitle;
    String type;
    String description;
    String price;
    String discount;
    /**
     * expiry and endTime have setters but no getters in this class, so code outside this package
     * can write them but cannot read them back.
     */
    long expiry;
    String discountPrice;
    /**
     * count, startTime and endTime start at 0 and selected starts false, so a new item is
     * unselected and has no quantity until the setters run.
     */
    int count = 0;
    long startTime = 0;
    long endTime = 0;
    boolean selected;

    /**
     * Any int is accepted, including zero or a negative number; no range is checked.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getType() {
        return type;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getPrice() {
        return price;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public String getDiscount() {
        return discount;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public int getCount() {
        return count;
    }
}
