package ro.ixvibex.mobile;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.ads.AdSource;
import ro.ixvibex.mobile.core.ads.IAdsManager;
import ro.ixvibex.mobile.core.analytics.IAnalyticsService;
import ro.ixvibex.mobile.core.barcode.IBarcodeScanner;
import ro.ixvibex.mobile.core.barcode.StartActivityForResultBarcodeScanner;
import ro.ixvibex.mobile.core.cm.CloudMessaging;
import ro.ixvibex.mobile.core.cm.ICloudMessaging;
import ro.ixvibex.mobile.core.cm.ICloudMessagingProvider;
import ro.ixvibex.mobile.core.login.ICompositeLoginManager;
import ro.ixvibex.mobile.core.login.LoginProvider;
import ro.ixvibex.mobile.google.ads.GoogleAdsFactory;
import ro.ixvibex.mobile.google.analytics.GoogleAnalyticsService;
import ro.ixvibex.mobile.google.barcode.GoogleBarcodeScannerActivity;
import ro.ixvibex.mobile.google.cm.FirebaseCloudMessagingProvider;
import ro.ixvibex.mobile.google.signin.GoogleLoginManager;

/**
 * Registers the Google and Firebase backed services that the rest of the app reads. Runs after the
 * base services: the ads manager and the composite login manager must be registered already.
 */
public class PlatformServicesInitializer {

    // Placeholder project values (no google-services configuration is bundled); the formats are
    // those Firebase checks.
    private static final String FIREBASE_APPLICATION_ID = "1:000000000000:android:0000000000000000";
    private static final String FIREBASE_API_KEY = "AIzaSy000000000000000000000000000000000";
    private static final String FIREBASE_PROJECT_ID = "ixvibex-mobile";

    public static void init(Context context) {
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context, new FirebaseOptions.Builder()
                    .setApplicationId(FIREBASE_APPLICATION_ID)
                    .setApiKey(FIREBASE_API_KEY)
                    .setProjectId(FIREBASE_PROJECT_ID)
                    .build());
        }

        ICloudMessagingProvider cloudMessagingProvider = new FirebaseCloudMessagingProvider();
        SharedServices.registerService(ICloudMessagingProvider.class, cloudMessagingProvider);
        SharedServices.registerService(ICloudMessaging.class, new CloudMessaging(context, cloudMessagingProvider));
        SharedServices.registerService(IBarcodeScanner.class,
                new StartActivityForResultBarcodeScanner(new Intent(context, GoogleBarcodeScannerActivity.class)));
        SharedServices.registerService(IAnalyticsService.class, new GoogleAnalyticsService(context));
        SharedServices.getService(IAdsManager.class).registerAdViewFactory(AdSource.GOOGLE, new GoogleAdsFactory(context));
        SharedServices.getService(ICompositeLoginManager.class).registerManager(LoginProvider.GOOGLE, new GoogleLoginManager());
    }
}
