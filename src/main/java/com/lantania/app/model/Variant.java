package com.lantania.app.model;

import java.io.Serializable;

/**
 * Fields are public, so callers can change them directly without the setters.
 */
public class Variant implements Serializable {
    public long id;
    public String name;
    public String unit;
    public String size;
    /**
     * sortOrder defaults to 0, so variants that never get one tie with each other when sorted by
     * it.
     */
    public int sortOrder = 0;
    public long getId() {
        return id;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
