/*
 * Carries out native actions for one Activity: login through a provider, video playback, a photo
 * gallery, barcode scanning, showing a map point and opening settings. Login and barcode results
 * go back to a page through the IWebView that setWebView stores. setWebView therefore has to be
 * called before those results arrive. Login and barcode services are looked up from SharedServices
 * by interface. The other actions start explicit intents aimed at this app's own package, except
 * the map, which any installed map app may handle.
 */
package ro.ixvibex.mobile.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

import ro.ixvibex.mobile.IxvibexUrls;
import ro.ixvibex.mobile.R;
import ro.ixvibex.mobile.app.gallery.PhotoGalleryActivity;
import ro.ixvibex.mobile.app.settings.IxvibexSettings;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.barcode.IBarcodeScanner;
import ro.ixvibex.mobile.core.login.ILoginManager;
import ro.ixvibex.mobile.core.login.LoginProvider;
import ro.ixvibex.mobile.core.mainscreen.IMainScreen;
import ro.ixvibex.mobile.video.VideoPlayActivity;
import ro.ixvibex.mobile.webapi.IWebView;

public class AppComponentsHelper
    implements IAppComponentsHelper
{
    private final Activity activity;

    /**
     * Stays null until setWebView is called; only the login and barcode callbacks use it.
     */
    private IWebView webView;

    public AppComponentsHelper(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public void loginWith(LoginProvider provider, String callback)
    {
        // The same callback URL is loaded on success and on error, so the page is reloaded either
        // way and gets no error details from this code.
        SharedServices.getService(ILoginManager.class).login(provider, activity, callback, new ILoginManager.Callback()
        {
            @Override
            public void onLoginSuccess(LoginProvider provider, String callback)
            {
                webView.loadPage(callback);
            }
            @Override
            public void onLoginError(LoginProvider provider, String callback, Throwable error)
            {
                webView.loadPage(callback);
            }
        });

    }
    @Override
    public void openVideoPlayer(Uri videoPath)
    {
        // The class and setPackage together keep the intent inside this app; the video location
        // travels as the intent's data Uri.
        Intent intent = new Intent(activity, VideoPlayActivity.class).setPackage(activity.getPackageName());
        intent.setData(videoPath);
        activity.startActivity(intent);
    }

    @Override
    public void openGallery(String galleryUrl)
    {
        Intent intent = new Intent(activity, PhotoGalleryActivity.class).setPackage(activity.getPackageName());
        // The access-key parameter is appended after "&", so galleryUrl is expected to already
        // contain a query string, e.g. "...?id=3" becomes "...?id=3&" followed by the parameter.
        intent.putExtra("galleryUrl", galleryUrl + "&" + IxvibexUrls.getAccKeyParam());
        activity.startActivity(intent);
    }

    @Override
    public void scanBarcode(final String callback)
    {
        // On success the page's onBarcodeReaded function gets the result as a JSON-quoted string
        // literal, so quotes in the text cannot break the script; errors are turned into silent
        // completion and the page gets no call.
        SharedServices.getService(IBarcodeScanner.class).scanBarcode(activity, callback)
            .doOnSuccess(result -> webView.loadPage("javascript:onBarcodeReaded(" + JSONObject.quote(String.valueOf(result)) + ")"))
            .onErrorComplete().subscribe();
    }

    @Override
    public void openMap(String coordinates, String pointName, String address,
                        int icon, int clickAction)
    {
        // The point ("latitude,longitude") labelled with its name, in whatever map app the phone has.
        Uri geo = Uri.parse("geo:" + coordinates + "?q=" + Uri.encode(coordinates + "(" + pointName + ")", ",()"));
        // Uri.encode leaves commas and parentheses as they are, so the query reads like
        // "44.4,26.1(Name)"; with no app able to show it, an alert is shown through the activity,
        // which must implement IMainScreen for that cast.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, geo));
        } catch (ActivityNotFoundException e) {
            ((IMainScreen) activity).getMainScreenManager().showAlert(activity.getString(R.string.no_activity_found_error));
        }
    }

    @Override
    public void openSettings()
    {
        // Opens the settings screen with an explicit intent limited to this app's package.
        Intent i = new Intent(activity, IxvibexSettings.class).setPackage(activity.getPackageName());
        activity.startActivity(i);
    }
    /**
     * Must be called before login or barcode results arrive, since their callbacks use this view.
     */
    public void setWebView(IWebView webView)
    {
        this.webView = webView;
    }

}
