/*
 * One long test walks through the debug screen. It turns debug mode on through the search and a
 * login dialog, then checks the user agents and push token shown, the ads override, the cookie
 * list and the base URL editors. Helpers type into dialogs and lay out list views at a fixed size
 * so that their rows exist. dropOverrides clears the static URL overrides after the test, and is
 * called once mid-test to show that the stored values return after a restart.
 */
package ro.ixvibex.mobile.app.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import io.reactivex.Single;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ro.ixvibex.mobile.IxvibexUrls;
import ro.ixvibex.mobile.app.IxvibexMobileApplication;
import ro.ixvibex.mobile.app.R;
import ro.ixvibex.mobile.app.mainscreen.MainScreenHarness;
import ro.ixvibex.mobile.core.AppUtils;
import ro.ixvibex.mobile.core.IApplicationData;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.ads.IAdsManager;
import ro.ixvibex.mobile.core.cm.ICloudMessagingProvider;
import ro.ixvibex.mobile.core.debug.IDebugModeManager;

/**
 * Debug mode as a developer reaches it: "debug on" typed in the search with the password the
 * server accepts, then the "more" menu's debug item.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest extends MainScreenHarness {

    @After
    public void dropOverrides() {
        IxvibexUrls.setIxvibexAndroidBaseUrlOverride(null);
        IxvibexUrls.setIxvibexApiBaseUrlOverride(null);
    }

    /** Types into the input dialog shown last and taps OK. */
    private static void answerInputDialog(String text) {
        // The first EditText found in the dialog's view tree takes the text; the idle then runs
        // the work that the OK tap posted.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static ListView laidOut(ListView list) {
        // Measuring and laying out at 480x800 makes the list create its visible rows, so
        // getChildAt returns them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static void longPressThenChoose(ListView list, int position, int itemId) {
        // The long-click listener is called directly, with the row's position also used as its id;
        // clickPopupItem then picks the menu item and must find it.
        laidOut(list).getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        idle();
        assertTrue(clickPopupItem(itemId));
    }

    private static String shownText(ListView list, int position) {
        // Each row is expected to be a TextView.
        return ((TextView) laidOut(list).getChildAt(position)).getText().toString();
    }

    @Test
    public void debugOnOpensTheDebugScreenWhoseToolsWork() throws Exception {
        IxvibexMobileApplication application = (IxvibexMobileApplication) RuntimeEnvironment.getApplication();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(application);
        start(launch());
        // Before debug mode is on, the more menu offers no debug item.
        assertFalse(chooseFromMoreMenu(R.id.menu_item_debug));

        // The query is typed in mixed case, so matching of "debug on" ignores case.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Debug On"));
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        find(login.getWindow().getDecorView(), EditText.class).setText("ixvibex-debug");
        idle();
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        login = null;
        // The OK handler sends the login, then the dialog goes; on a phone nothing holds a dismissed
        // dialog (Robolectric keeps them all), so only the app holds the listener of the answer.
        shadowOf(Looper.getMainLooper()).runOneTask();
        shadowOf(Looper.getMainLooper()).runOneTask();
        ShadowDialog.reset();
        // Collecting garbage here lets a listener that is only weakly held be lost, so the wait
        // below fails unless the app keeps it reachable.
        System.gc();
        // Polls up to 400 times at 25 ms, about 10 seconds, for the login answer.
        for (int i = 0; i < 400 && !SharedServices.getService(IDebugModeManager.class).isDebugModeEnabled(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(SharedServices.getService(IDebugModeManager.class).isDebugModeEnabled());
        assertTrue(chooseFromMoreMenu(R.id.menu_item_debug));
        // The debug item starts DebugActivity, and the recorded intent builds it below.
        Intent next = shadowOf(application).getNextStartedActivity();
        assertEquals(DebugActivity.class.getName(), next.getComponent().getClassName());

        // Firebase cannot reach Google here: a provider that has a token stands in for it.
        SharedServices.registerService(ICloudMessagingProvider.class, () -> Single.just("push-token-1"));
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class, next).setup().get();
        idle();
        IApplicationData applicationData = SharedServices.getService(IApplicationData.class);
        // The screen shows the same user agents that the application data reports; the HTTP one
        // ends with IxvibexAndroid/ and the app version.
        assertEquals(applicationData.getWebViewUserAgent(), ((TextView) debug.findViewById(R.id.txt_debug_main_user_agent_value)).getText().toString());
        assertEquals(applicationData.getHttpConnectionUserAgent(), ((TextView) debug.findViewById(R.id.txt_debug_main_http_user_agent_value)).getText().toString());
        assertTrue(applicationData.getHttpConnectionUserAgent(), applicationData.getHttpConnectionUserAgent().endsWith(" IxvibexAndroid/" + AppUtils.getAppVersion(application)));
        // The token from the registered provider is shown as the registration id.
        assertEquals("push-token-1", ((TextView) debug.findViewById(R.id.txt_debug_main_cm_registration_id_value)).getText().toString());
        // Without a token (no Play services, offline) the screen logs the failure and goes on.
        List<Throwable> unhandled = new ArrayList<>();
        // Errors that no subscriber handled reach this handler instead of the thread's default;
        // resetting in finally restores the global default for other tests.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        try {
            SharedServices.registerService(ICloudMessagingProvider.class, () -> Single.error(new IOException("no token")));
            // A second screen is built from the same intent, this time with a provider that fails.
            Robolectric.buildActivity(DebugActivity.class, next).setup();
            idle();
        } finally {
            RxJavaPlugins.reset();
        }
        // No unhandled error carries the provider's failure as its cause, so the screen dealt with
        // that failure itself.
        assertTrue(unhandled.toString(), unhandled.stream().noneMatch(e -> e.getCause() != null && "no token".equals(e.getCause().getMessage())));

        // The ads override: default (no value), on, off.
        IAdsManager adsManager = SharedServices.getService(IAdsManager.class);
        // With no stored override, the default button starts checked.
        assertTrue(((RadioButton) debug.findViewById(R.id.rdb_debug_main_ads_default)).isChecked());
        debug.findViewById(R.id.rdb_debug_main_ads_disabled).performClick();
        assertFalse(adsManager.isAdsEnabled());
        debug.findViewById(R.id.rdb_debug_main_ads_enabled).performClick();
        // Enabled stores true under adsEnabledOverride; disabled turns ads off at once.
        assertTrue(preferences.getBoolean("adsEnabledOverride", false));
        debug.findViewById(R.id.rdb_debug_main_ads_default).performClick();
        // Default removes the key rather than storing a value.
        assertFalse(preferences.contains("adsEnabledOverride"));

        // The site's cookies: copy, edit, delete.
        CookieManager.getInstance().setCookie(IxvibexUrls.getIxvibexAndroidBaseUrl(), "session=abc");
        // Two cookies are set on the site's base URL, and the list shows them in the order they
        // were set.
        CookieManager.getInstance().setCookie(IxvibexUrls.getIxvibexAndroidBaseUrl(), "city=3");
        debug.findViewById(R.id.btn_debug_main_show_cookies).performClick();
        idle();
        // The cookies fragment takes over the root container.
        DebugCookiesFragment cookies = (DebugCookiesFragment) debug.getSupportFragmentManager().findFragmentById(R.id.rootContainer);
        ListView list = cookies.getListView();
        assertEquals("session=abc", shownText(list, 0));
        assertEquals("city=3", shownText(list, 1));
        longPressThenChoose(list, 0, R.id.menu_debug_cookie_ctx_copy);
        ClipboardManager clipboard = (ClipboardManager) application.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy places the whole name=value text on the clipboard.
        assertEquals("session=abc", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        longPressThenChoose(list, 1, R.id.menu_debug_cookie_ctx_edit);
        answerInputDialog("7");
        // Edit asks for the value only, so answering 7 turns city=3 into city=7.
        assertEquals("city=7", shownText(list, 1));
        longPressThenChoose(list, 0, R.id.menu_debug_cookie_ctx_delete);
        assertEquals(1, list.getAdapter().getCount());
        // Deleting row 0 leaves one row, and city=7 moves up to position 0.
        assertEquals("city=7", shownText(list, 0));
        // Back returns from the cookie list to the main debug screen, whose views are read next.
        debug.onBackPressed();
        idle();

        // The base URLs: shown, edited, in force at once and again after a restart.
        TextView siteUrl = debug.findViewById(R.id.txt_debug_main_base_url_value);
        TextView apiUrl = debug.findViewById(R.id.txt_debug_main_api_base_url_value);
        assertEquals(IxvibexUrls.getIxvibexAndroidBaseUrl(), siteUrl.getText().toString());
        assertEquals(IxvibexUrls.getIxvibexApiBaseUrl(), apiUrl.getText().toString());
        debug.findViewById(R.id.btn_debug_main_base_url_edit).performClick();
        answerInputDialog("http://10.0.2.2:8765/android/");
        debug.findViewById(R.id.btn_debug_main_api_base_url_edit).performClick();
        answerInputDialog("http://10.0.2.2:8765/api/");
        // The site label updates at once, and the API getter returns the new value at once.
        assertEquals("http://10.0.2.2:8765/android/", siteUrl.getText().toString());
        assertEquals("http://10.0.2.2:8765/api/", IxvibexUrls.getIxvibexApiBaseUrl());
        dropOverrides();
        // With the in-memory overrides cleared, rerunning onCreate loads them again from storage.
        application.onCreate();
        assertEquals("http://10.0.2.2:8765/android/", IxvibexUrls.getIxvibexAndroidBaseUrl());
        assertEquals("http://10.0.2.2:8765/api/", IxvibexUrls.getIxvibexApiBaseUrl());
        // An emptied base URL is no override.
        debug.findViewById(R.id.btn_debug_main_base_url_edit).performClick();
        answerInputDialog("");
        // The cinema tab URL falls back to the server's base URL followed by the cinema path.
        assertEquals(server.getBaseUrl() + "/android/cinema", IxvibexUrls.getCinemaTabUrl());
    }
}
