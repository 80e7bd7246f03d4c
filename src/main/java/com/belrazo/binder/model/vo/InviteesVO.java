package com.belrazo.binder.model.vo;

import java.util.List;

/**
 * The people to invite: by email, by user id, or both.
 */
public class InviteesVO {

    private List<String> emails;
    private List<String> userIds;

    public List<String> getEmails() {
        return emails;
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public void setEmails(List<String> emails) {
        this.emails = emails;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }
}
