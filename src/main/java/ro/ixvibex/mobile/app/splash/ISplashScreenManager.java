/*
 * Contract for showing and hiding a splash view and for syncing its downloaded files: deleting
 * files of expired configurations and fetching the active ones.
 */
package ro.ixvibex.mobile.app.splash;

import io.reactivex.functions.Consumer;

import android.view.View;

public interface ISplashScreenManager {

    void showSplashScreen(Consumer<View> showViewCallback, Runnable dismissSplashCallback,
                          Consumer<String> actionButtonClickCallback);

    void hideSplash();

    void deleteExpiredConfigurationsFiles();

    void downloadActiveConfigurationsFiles();
}
