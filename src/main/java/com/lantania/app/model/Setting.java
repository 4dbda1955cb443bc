/*
 * Holds one named setting with an enabled flag, a sequence string and a created string.
 */
package com.lantania.app.model;

import java.io.Serializable;

public class Setting implements Serializable {
    private String name;
    private String sequence;
    private String created;
    /**
     * enabled starts false, so a Setting counts as disabled until setEnabled(true) is called.
     */
    private boolean enabled;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setCreated(String created) {
        this.created = created;
    }
}
