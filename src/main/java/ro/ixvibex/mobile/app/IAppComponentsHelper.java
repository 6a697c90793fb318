/*
 * Declares the native actions a caller can trigger: login by provider, video playback, a photo
 * gallery, barcode scanning with a callback, a map point and settings.
 */
package ro.ixvibex.mobile.app;

import android.net.Uri;

import ro.ixvibex.mobile.core.login.LoginProvider;

public interface IAppComponentsHelper
{
    void loginWith(LoginProvider provider, String callback);

    void openVideoPlayer(Uri videoPath);

    void openGallery(String galleryUrl);

    void scanBarcode(String callback);

    void openMap(String coordinates, String pointName, String address,
                 int icon, int clickAction);

    void openSettings();
}
