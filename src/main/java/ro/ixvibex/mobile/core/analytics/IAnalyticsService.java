/*
 * Declares reporting a screen view, tagged with its application domain.
 */
package ro.ixvibex.mobile.core.analytics;

public interface IAnalyticsService {
    void screenView(ApplicationDomain applicationDomain, String screen);
}
