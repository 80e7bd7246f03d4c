package com.belrazo.binder.model.vo;

import java.util.List;

/**
 * The people a chat is started with: their user ids.
 */
public class InviteesVO {

    private List<String> userIds;

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }
}
