/*
 * Drives the page-facing bridge object of a running main screen by calling its methods the way
 * page script would. It then checks what each call returns and what it causes: started intents,
 * toasts, dialogs, stored preferences, and javascript: URLs loaded back into the web view. Each
 * test starts the main screen with start(launch()) and takes the bridge from phone(). Calls whose
 * effect is posted to the main thread are followed by idle() before anything is asserted. Effects
 * are read back through the harness helpers nextStarted() and loaded().
 */
package ro.ixvibex.mobile.app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ro.ixvibex.mobile.IxvibexUrls;
import ro.ixvibex.mobile.R;
import ro.ixvibex.mobile.app.gallery.PhotoGalleryActivity;
import ro.ixvibex.mobile.app.mainscreen.MainScreenHarness;
import ro.ixvibex.mobile.core.AppUtils;
import ro.ixvibex.mobile.core.IApplicationData;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.google.barcode.GoogleBarcodeScannerActivity;
import ro.ixvibex.mobile.utils.TelephonyUtils;
import ro.ixvibex.mobile.video.VideoPlayActivity;

/** The page's calls to the "Phone" bridge, and the bridge's calls back into the page. */
@RunWith(RobolectricTestRunner.class)
public class JavascriptInterfaceTest extends MainScreenHarness {

    @Test
    public void answersThePageAboutThePhoneAndTheUser() throws Exception {
        start(launch());
        JavascriptInterfaceImpl phone = phone();
        assertEquals(AppUtils.getAppVersion(main), phone.getVersion());
        assertEquals("android", phone.getOsName());
        assertEquals(SharedServices.getService(IApplicationData.class).getUuid(), phone.getUniqueID());
        assertEquals(Configuration.ORIENTATION_PORTRAIT, phone.getOrientation());
        assertEquals(0, phone.getBrandingType());
        assertTrue(phone.isAdsEnabled());

        // Before any permission is granted, the location answer is an empty string. After coarse
        // location is granted and the network provider is given a last fix, the answer is
        // latitude, longitude, accuracy and fix time joined by commas. For example, 44.5, 26.25
        // and accuracy 20 give "44.5,26.25,20.0," followed by the fix time in milliseconds. The
        // float accuracy prints as 20.0.
        assertEquals("", phone.getUserLocation());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(44.5);
        location.setLongitude(26.25);
        location.setAccuracy(20);
        location.setTime(System.currentTimeMillis());
        shadowOf(main.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        assertEquals("44.5,26.25,20.0," + location.getTime(), phone.getUserLocation());

        // Telephony is reported as present and the telephony shadow is given an operator code,
        // which the bridge is expected to return unchanged.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(main.getSystemService(TelephonyManager.class)).setSimOperator("22610");
        // The simOperator field is set with a null receiver, which only works for a static field.
        // It is reset to null in finally so the value read here does not carry over into later
        // tests in the same JVM.
        Field cached = TelephonyUtils.class.getDeclaredField("simOperator");
        cached.setAccessible(true);
        try {
            assertEquals("22610", phone.getSimOperator());
        } finally {
            cached.set(null, null);
        }

        // Channel 3 is added, then 1, then 3 is removed, so after idle() only "1" is listed. The
        // city id goes to default shared preferences under the cinema schedule city key.
        phone.setFavouriteTVChannel(3);
        phone.setFavouriteTVChannel(1);
        phone.unsetFavouriteTVChannel(3);
        phone.setFavouriteCity("2");
        idle();
        assertEquals("1", phone.getFavouriteTVChannels());
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(main).getString(main.getString(R.string.cinemaScheduleCityPreferenceKey), null));

        // Only the text of the latest toast is checked, so each toast is asserted right after its
        // own idle().
        phone.AlertToast("Salvat", 0);
        idle();
        assertEquals("Salvat", ShadowToast.getTextOfLatestToast());
        phone.AlertToastCenter("Gata", 1);
        idle();
        assertEquals("Gata", ShadowToast.getTextOfLatestToast());

        // An alarm: the user picks the lead time, then the page hears back
        long inThreeHours = System.currentTimeMillis() + 3 * 3600_000L;
        // The alarm three hours ahead first shows a list dialog of lead times. Choosing the item
        // at index 1 stores it, calls the page's alarmSet2 with the id 42, and getAlarms then
        // answers "42".
        phone.setAlarm(42, inThreeHours, IxvibexUrls.getMovieUrl("5001"), "Film", "TVR 1", null, null, null, null, null);
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("javascript:alarmSet2(42)", loaded());
        assertEquals("42", phone.getAlarms());
        // With this alarm only ten minutes away, choosing the item at index 3 makes the page hear
        // alarmSetInThePastError(43) instead.
        phone.setAlarm(43, System.currentTimeMillis() + 10 * 60_000L, IxvibexUrls.getMovieUrl("5002"), "Film", "TVR 1", null, null, null, null, null);
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals("javascript:alarmSetInThePastError(43)", loaded());
        // Removing 42 empties the list, which shows that the refused alarm 43 was never stored.
        phone.unSetAlarm(42);
        idle();
        assertEquals("", phone.getAlarms());
    }

    @Test
    public void opensWhatThePageAsksForAndCallsThePageBack() {
        start(launch());
        JavascriptInterfaceImpl phone = phone();
        // Sharing starts a chooser, and the text being shared sits in the intent wrapped inside
        // its EXTRA_INTENT.
        phone.share("Film", "https://www.ixvibex.ro/film");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://www.ixvibex.ro/film", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        phone.openURLInBrowser("https://example.com/");
        idle();
        assertEquals("https://example.com/", nextStarted().getDataString());
        // The custom tab intent is told apart from the plain browser intent above by the Custom
        // Tabs session extra, which CustomTabsIntent always puts on its intent.
        phone.openURLInChromeTab("https://example.com/tab");
        idle();
        Intent tab = nextStarted();
        assertEquals("https://example.com/tab", tab.getDataString());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
        phone.requestUrl(IxvibexUrls.getNewsListUrl());
        idle();
        assertEquals(IxvibexUrls.getNewsListUrl(), loaded());
        // The search view is looked up in the window's decor view; showSearch should leave it
        // expanded, not iconified.
        phone.showSearch();
        idle();
        assertFalse(find(main.getWindow().getDecorView(), SearchView.class).isIconified());

        // This gallery URL already has a query, so the acckey=android parameter is joined with
        // "&".
        phone.showGallery(IxvibexUrls.getIxvibexApiBaseUrl() + "gallery?id=1");
        idle();
        Intent gallery = nextStarted();
        assertEquals(PhotoGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(IxvibexUrls.getIxvibexApiBaseUrl() + "gallery?id=1&acckey=android", gallery.getStringExtra("galleryUrl"));
        // The gallery tells the page which picture is on screen
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("ixvibex.mobile.gallery.GALLERY_PAGE_VIEW").putExtra("imageUrl", "http://x/1.png"));
        idle();
        assertEquals("javascript:galleryPageView('http://x/1.png')", loaded());

        // The coordinates become both the geo position and the query, with the label in
        // parentheses and its space encoded as %20. The address and the two zero arguments do not
        // show up in the URI.
        phone.openMap("44.43,26.1", "Cinema Pro", "Str. Ion Ghica 3", 0, 0);
        idle();
        Intent map = nextStarted();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:44.43,26.1?q=44.43,26.1(Cinema%20Pro)", map.getDataString());
        // With checkActivities on, the application shadow resolves intents, and no activity here
        // handles the geo intent. The bridge then shows a dialog with no_activity_found_error. It
        // is switched back off so that later starts are recorded again without being resolved.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        phone.openMap("44.43,26.1", "Cinema Pro", "Str. Ion Ghica 3", 0, 0);
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(main.getString(R.string.no_activity_found_error), message.getText().toString());

        phone.openVideoPlayer("http://x/v.mp4");
        idle();
        Intent video = nextStarted();
        assertEquals(VideoPlayActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://x/v.mp4", video.getDataString());

        // The callback name given here is the one the page is called with. The scanner result's
        // barcodeText extra arrives as onBarcodeReaded with the text in double quotes.
        phone.openScanner("onBarcodeReaded");
        idle();
        Intent scanner = nextStarted();
        assertEquals(GoogleBarcodeScannerActivity.class.getName(), scanner.getComponent().getClassName());
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("barcodeText", "TICKET-1"));
        idle();
        assertEquals("javascript:onBarcodeReaded(\"TICKET-1\")", loaded());

        // The Google call is only checked for starting something. The next call loads the URL it
        // was given. The third call ends on a login/error page under the Android base URL, so only
        // that prefix is asserted.
        phone.loginWithGoogle("cb");
        idle();
        assertNotNull(nextStarted());
        phone.loginWithHuawei(IxvibexUrls.getLoginUrl());
        idle();
        assertEquals(IxvibexUrls.getLoginUrl(), loaded());
        phone.loginWithFacebook(IxvibexUrls.getAboutUrl());
        idle();
        assertTrue(loaded(), loaded().startsWith(IxvibexUrls.getIxvibexAndroidBaseUrl() + "login/error"));
    }
}
