/*
 * Declares a public class with no fields or methods.
 */
package ro.ixvibex.mobile.app;

public class PhoneAppConstants
{
}
