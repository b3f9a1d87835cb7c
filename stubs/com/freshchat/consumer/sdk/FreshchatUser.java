// Stand-in for Freshchat's FreshchatUser (the Freshchat SDK can't be had here).
package com.freshchat.consumer.sdk;

public class FreshchatUser {
    String firstName;
    String lastName;
    String email;
    String phoneCountryCode;
    String phone;
    String externalId;
    String restoreId;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String countryCode, String phone) {
        this.phoneCountryCode = countryCode;
        this.phone = phone;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getRestoreId() {
        return restoreId;
    }
}
