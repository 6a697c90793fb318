/*
 * Sends screen views to Firebase Analytics, tagging events with the Android platform through
 * default event parameters set once in the constructor.
 */
package ro.ixvibex.mobile.google.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import ro.ixvibex.mobile.core.analytics.ApplicationDomain;
import ro.ixvibex.mobile.core.analytics.IAnalyticsService;

public class GoogleAnalyticsService implements IAnalyticsService {
    private final FirebaseAnalytics firebaseAnalytics;

    public GoogleAnalyticsService(final Context applicationContext) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext);

        // Default parameters are attached to later logged events, so screenView does not have to
        // repeat the platform.
        final Bundle platformParam = new Bundle();
        platformParam.putString("platform", "android");
        firebaseAnalytics.setDefaultEventParameters(platformParam);
    }

    @Override
    public void screenView(final ApplicationDomain applicationDomain, final String screenName) {
        final Bundle screenViewParams = new Bundle();
        screenViewParams.putString("screen_name", screenName);
        // Each screen view records the screen name and the application domain's text as the
        // channel under the screen_view event.
        screenViewParams.putString("channel", applicationDomain.getText());
        firebaseAnalytics.logEvent("screen_view", screenViewParams);
    }
}
