package ro.ixvibex.mobile.app;

import android.net.Uri;

import ro.ixvibex.mobile.core.login.LoginProvider;

/**
 * Native actions a page can request. In AppComponentsHelper, callback strings are loaded into the
 * web view.
 */
public interface IAppComponentsHelper
{
    void loginWith(LoginProvider provider, String callback);

    void openVideoPlayer(Uri videoPath);

    void openGallery(String galleryUrl);

    void scanBarcode(String callback);

    void openMap(String address, String hqName, String websiteUrl,
                 int distanceMetersLimit, int decimalPlaces);

    void openSettings();
}
