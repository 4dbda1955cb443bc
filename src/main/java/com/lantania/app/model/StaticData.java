/*
 * Holds one static content record with a title, version, description and active flag, filled from
 * a JSONObject by fromJson. Every string field starts as an empty string and id as 0, and those
 * values remain for any key that fromJson cannot read.
 */
package com.lantania.app.model;

import org.json.JSONObject;

import com.lantania.app.helper.AppUtils;

public class StaticData {
    private long id = 0;
    private String title = "";
    private String version = "";
    private String description = "";
    private String active = "";
    private String created = "";
    private String modified = "";

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Each of the seven keys is read in its own try block that catches any Exception, hands it to
     * AppUtils.handleException and goes on, so one bad key does not stop the rest. Example:
     * {"static_data_id":5,"title":"Terms"} gives id 5 and title "Terms", while version,
     * description, active, created and modified keep their values, with five exceptions passed on.
     * A null response makes every step fail the same way.
     */
    public void fromJson(JSONObject response) {
        try {
            setId(response.getLong("static_data_id"));
        } catch (Exception e) {
            AppUtils.handleException(e);
        }

        try {
            setTitle(response.getString("title"));
        } catch (Exception e) {
            AppUtils.handleException(e);
        }

        try {
            setVersion(response.getString("version"));
        } catch (Exception e) {
            AppUtils.handleException(e);
        }

        try {
            setDescription(response.getString("description"));
        } catch (Exception e) {
            AppUtils.handleException(e);
        }

        try {
            setActive(response.getString("isactive"));
        } catch (Exception e) {
            AppUtils.handleException(e);
        }

        try {
            setCreated(response.getString("created"));
        } catch (Exception e) {
            AppUtils.handleException(e);
        }

        try {
            setModified(response.getString("modified"));
        } catch (Exception e) {
            AppUtils.handleException(e);
        }
    }

    public String getTitle() {
        return title;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getActive() {
        return active;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getCreated() {
        return created;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public String getModified() {
        return modified;
    }
}
