package com.lantania.app.model;

import java.io.Serializable;

/**
 * One entry of an order's status history. created is a raw string
 * and is never checked here.
 */
public class AuthInfo implements Serializable {
    private String orderId;
    private String status;
    private String created;

    public String getStatus() {
        return status;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getCreated() {
        return created;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCreated(String created) {
        this.created = created;
    }
}
