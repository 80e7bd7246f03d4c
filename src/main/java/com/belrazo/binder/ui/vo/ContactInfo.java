package com.belrazo.binder.ui.vo;

/**
 * A person picked as a contact (a member, a user, a phone contact), with the address to reach them.
 *
 * @param <T> what the contact was picked from
 */
public class ContactInfo<T> {

    private final T source;
    private final String email;

    public ContactInfo(T source, String email) {
        this.source = source;
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
