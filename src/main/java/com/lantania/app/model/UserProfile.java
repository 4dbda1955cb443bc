/*
 * Holds one user's profile: id, first and last name, email, phone, address and city.
 */
package com.lantania.app.model;

import java.io.Serializable;

public class UserProfile implements Serializable {
    /**
     * Strings start as empty strings and id as 0, so a new profile returns "" rather than null
     * from each getter; the setters accept null and store it unchecked.
     */
    private long id = 0;
    private String firstName = "";
    private String lastName = "";
    private String email = "";
    private String phone = "";
    private String address = "";
    private String city = "";

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * Email and phone are stored exactly as given; no format is checked.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}
