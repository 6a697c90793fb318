package ro.ixvibex.mobile.core.notification;

/**
 * Declares an empty abstract class with no members.
 */
public abstract class NotificationStubC {
}
