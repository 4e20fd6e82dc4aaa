package com.fendefen.fastingtime.model;

/**
 * Request and result codes of the older screens, and the extra keys of the goal notification.
 */
public class RequestCodes {
    public static final int ADDICTION_ADDED = 101;
    public static final int ADDICTION_EDITED = 102;
    public static final int CLOUD_RESTORED = 103;
    public static final int DISPLAY_UPDATED = 104;
    public static final int PICK_IMAGE = 105;
    public static final int WEIGH_IN_EDIT = 106;
    public static final int GOAL_NOTIFICATION_CODE = 107;

    public static final String ACTION_KEY = "action";
    public static final String ACTION_GOAL_REACHED = "goalReached";
    public static final String ADDICTION_NAME_KEY = "addictionName";
}
