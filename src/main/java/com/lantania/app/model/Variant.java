/*
 * Holds one category entry as public fields with setters: id, name, type, image and an active
 * flag.
 */
package com.lantania.app.model;

import java.io.Serializable;

public class Variant implements Serializable {
    public long id;
    public String name;
    /**
     * type has a setter but no getter here; it and the other public fields can also be read
     * directly. id starts at 0 and the strings at null.
     */
    public String type;
    public String image;
    /**
     * active holds the category's isactive flag, and defaults to 0 until it is set.
     */
    public int active = 0;
    public long getId() {
        return id;
    }

    public void setActive(int active) {
        this.active = active;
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

    public void setType(String type) {
        this.type = type;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
