/*
 * Enumerates the ad providers that factories can be registered for.
 */
package ro.ixvibex.mobile.core.ads;

public enum AdSource {
    GOOGLE,
    HUAWEI,
    IXVIBEX
}
