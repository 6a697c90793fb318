/*
 * Declares an abstract class with no fields, methods or constructors.
 */
package ro.ixvibex.mobile.alarms;

public abstract class EmptyAlarmsBaseC {
}
