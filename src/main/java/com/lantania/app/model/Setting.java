package com.lantania.app.model;

import java.io.Serializable;

/**
 * enabled defaults to false, so a setting stays disabled until setEnabled(true) is called.
 */
public class Setting implements Serializable {
    private String key;
    private String value;
    private String label;
    private boolean enabled;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
