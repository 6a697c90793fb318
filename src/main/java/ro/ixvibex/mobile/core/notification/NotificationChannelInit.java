/*
 * Provides a static initialize() whose body is empty, so calling it has no effect.
 */
package ro.ixvibex.mobile.core.notification;

public abstract class NotificationChannelInit {
  public static void initialize() {
  }
}
