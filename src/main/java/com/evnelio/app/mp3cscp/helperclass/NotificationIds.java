package com.evnelio.app.mp3cscp.helperclass;

/**
 * Notification ids of the helpers, apart from the services' own.
 */
public final class NotificationIds {

    public static final int SHARE_FILES = 301;

    private NotificationIds() {
    }
}
