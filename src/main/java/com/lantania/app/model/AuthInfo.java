package com.lantania.app.model;

import java.io.Serializable;

/**
 * The token is not transient, so serializing this object writes it out. expiresAt is a raw string
 * and is never checked here.
 */
public class AuthInfo implements Serializable {
    private String username;
    private String token;
    private String expiresAt;

    public String getToken() {
        return token;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getExpiresAt() {
        return expiresAt;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setExpiresAt(String expiresAt) {
        this.expiresAt = expiresAt;
    }
}
