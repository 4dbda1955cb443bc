package com.lantania.app.helper;

/**
 * One place found by the Geocoder. toString gives the description, which the autocomplete shows.
 */
public class PlaceSuggestion {
    private String description;
    private double latitude;
    private double longitude;

    public PlaceSuggestion(String description, double latitude, double longitude) {
        this.description = description;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getDescription() {
        return description;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return description;
    }
}
