package com.lantania.app.model;

/**
 * expiresAt is a raw string, and nothing here checks whether the promotion has ended. id stays 0
 * until setId is called, and code is stored as given.
 */
public class Promotion {
    String title;
    String description;
    String imageUrl;
    String linkUrl;
    String code;
    String terms;
    String expiresAt;
    long id = 0;

    public String getTitle() {
        return title;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }

    public String getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(String expiresAt) {
        this.expiresAt = expiresAt;
    }
}
