package com.belrazo.sdk.notification;

/**
 * Push notifications for the linked user.
 */
public interface NotificationManager {
}
