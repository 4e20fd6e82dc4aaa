package com.fendefen.fastingtime.notifications;

/**
 * Colours the notifications are tinted with.
 */
public class NotificationColors {
    // the app's accent colour (NormalTheme's colorAccent)
    public static final int ACCENT = 0xFFFF8F00;
}
