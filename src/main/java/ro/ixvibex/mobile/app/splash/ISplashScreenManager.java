package ro.ixvibex.mobile.app.splash;

import W4.d_2;

import android.view.View;

/**
 * Shows splash screens and keeps their downloaded settings and images on disk.
 */
public interface ISplashScreenManager {

    void showSplashScreen(d_2<View> showViewCallback, Runnable dismissSplashCallback,
                          d_2<String> actionButtonClickCallback);

    void hideSplash();

    void deleteExpiredConfigurationsFiles();

    void downloadActiveConfigurationsFiles();
}
