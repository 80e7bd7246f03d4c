/*
 * Holds the five values of the profile form, set once by the constructor and only read back
 * through the getters, since every field is final.
 */
package com.belrazo.binder.ui.vo;

/**
 * What the profile form holds.
 */
public class UserProfileVO {

    private final String firstName;
    private final String lastName;
    private final String phoneNum;
    private final String email;
    private final String position;

    /**
     * Stores each argument as given, with no check, so a null or empty value comes back unchanged
     * from its getter.
     */
    public UserProfileVO(String firstName, String lastName, String phoneNum, String email, String position) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.phoneNum = phoneNum;
        this.email = email;
        this.position = position;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getEmail() {
        return email;
    }

    public String getPosition() {
        return position;
    }
}
