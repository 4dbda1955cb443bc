/*
 * Holds one product option, its id, unit and size, as built by Product.fromJson from an
 * optionArray entry; id stays 0 if the entry lacks product_opt_id.
 */
package com.lantania.app.model;

public class ProductOption {
    public String unit;
    public String size;
    public long id = 0;

    public long getId() {
        return id;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUnit() {
        return unit;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getSize() {
        return size;
    }
}
