/*
 * Declares an empty abstract base class with no members of its own.
 */
package com.fendefen.fastingtime.notifications;

public abstract class NotificationBaseOne {
}
