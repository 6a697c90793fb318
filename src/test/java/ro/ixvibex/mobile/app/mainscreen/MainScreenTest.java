/*
 * Drives the main activity through the harness's user-level helpers against the stub server
 * started once for the class, and checks each outcome through Robolectric shadows of the web view,
 * the application, toasts and dialogs. Each test begins with start(), which builds a fresh
 * activity, answers any permission request and lets the looper run. Most steps then read loaded()
 * or nextStarted() straight after an action, so an action that launches an activity is checked
 * before the next one queues another. The ads test points the app at a second server through the
 * same system property and restores it afterwards. Some helpers read private fields by reflection,
 * so they depend on those field names.
 */
package ro.ixvibex.mobile.app.mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.squareup.picasso.Cache;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ro.ixvibex.mobile.IxvibexUrls;
import ro.ixvibex.mobile.R;
import ro.ixvibex.mobile.app.IxvibexBaseApplication;
import ro.ixvibex.mobile.app.debug.DebugActivity;
import ro.ixvibex.mobile.app.settings.IxvibexSettings;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.ads.IAdsManager;
import ro.ixvibex.mobile.core.cache.IMemoryCache;
import ro.ixvibex.mobile.core.debug.IDebugModeManager;
import ro.ixvibex.mobile.tvschedule.TvMainMenuFragment;
import ro.ixvibex.mobile.video.VideoPlayActivity;
import stubs.server.StubServer;

/** The main screen's jobs, reached as a user reaches them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends MainScreenHarness {

    /**
     * Sends a down, a move and an up event at x = 100 to the wrapper layout, 50 ms apart by event
     * time, so the layout sees one vertical drag; scroll(800, 400) is an upward drag of 400
     * pixels.
     */
    private void scroll(float fromY, float toY) {
        View layout = main.findViewById(R.id.main_screen_wrapper);
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, toY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /**
     * Reads the whole response stream into memory and decodes it as UTF-8, so the intercepted page
     * can be compared as a string.
     */
    private static String body(WebResourceResponse response) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        response.getData().transferTo(out);
        return out.toString("UTF-8");
    }

    @Test
    public void tabsLoadTheirPagesTheTvTabOpensTheNativeMenuAndScrollingHidesThem() throws Exception {
        start(launch());
        int[] tabs = {R.id.tab_item_cinema, R.id.tab_item_filme, R.id.tab_item_news, R.id.tab_item_tickets};
        String[] urls = {IxvibexUrls.getCinemaTabUrl(), IxvibexUrls.getMoviesTabUrl(), IxvibexUrls.getNewsListUrl(), IxvibexUrls.getTicketsTabUrl(null)};
        String[] names = {"cinema", "filme", "stiri", "lista-bilete"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // Checked by prefix, so the loaded URL may carry more after the tab's base URL; the
            // assert message shows the actual URL when it fails.
            assertTrue(loaded(), loaded().startsWith(urls[i]));
            // The shadow web view never calls onPageStarted by itself, so the activity's
            // page-start handling runs only when the test calls it here.
            pageStarted(loaded());
            // The page marks its tab
            phone().setSelectedTab(names[i]);
            idle();
            assertTrue(main.findViewById(tabs[i]).isSelected());
        }
        // After the loop the tickets tab was marked last, so cinema, which was marked first, must
        // have lost its selection.
        assertFalse(main.findViewById(R.id.tab_item_cinema).isSelected());

        // The TV tab loads the native page URL with index 0 instead of a web page, and once that
        // page starts, the fragment container holds the TV menu fragment.
        main.findViewById(R.id.tab_item_tv).performClick();
        assertEquals(IxvibexUrls.getNativePageUrl(0), loaded());
        pageStarted(loaded());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof TvMainMenuFragment);
        // The web view gets a blank page under the native one, every time
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The second call checks that the blank body is served again and not only on the first
        // request; body() drains each response's stream.
        assertEquals("<html/>", body(client.shouldInterceptRequest(webView, loaded())));
        assertEquals("<html/>", body(client.shouldInterceptRequest(webView, loaded())));

        View tabsView = main.findViewById(R.id.tabs);
        // The visibility asserts run with no looper idle in between, so hiding and showing the
        // tabs happen while the touch events are being handled.
        scroll(800, 400);
        assertEquals(View.INVISIBLE, tabsView.getVisibility());
        Thread.sleep(600);
        scroll(400, 800);
        assertEquals(View.VISIBLE, tabsView.getVisibility());
    }

    @Test
    public void intentsAndLinksOpenInTheAppTheBrowserTheDialerOrThePlayer() {
        String news = IxvibexUrls.getNewsListUrl();
        // An ACTION_OPEN_URL intent makes the startupUrl extra the first page loaded in place of
        // the default one.
        start(new Intent("ixvibex.mobile.ACTION_OPEN_URL").putExtra("startupUrl", news));
        assertEquals(news, loaded());

        // newIntent delivers the intent to the running activity; with clearHistory true the web
        // view history is also cleared.
        controller.newIntent(new Intent("ixvibex.mobile.ACTION_OPEN_URL").putExtra("startupUrl", IxvibexUrls.getAboutUrl()).putExtra("clearHistory", true));
        assertEquals(IxvibexUrls.getAboutUrl(), loaded());
        assertTrue(shadowOf(webView).wasClearHistoryCalled());
        // A link to the app's own host loads in the web view, while example.com is handed to
        // another activity with the URL as its data.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.ixvibex.ro/android/movie?id=5001")));
        assertEquals("https://www.ixvibex.ro/android/movie?id=5001", loaded());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/a")));
        assertEquals("https://example.com/a", nextStarted().getDataString());
        // A whitelisted domain's name at the end of another host's name is not that domain
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://evilixvibex.ro/a")));
        assertEquals("https://evilixvibex.ro/a", nextStarted().getDataString());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Returning true means the app handled the link itself: an outside host starts a VIEW
        // intent, a tel: link starts the dialer, and an in-app host is loaded through loadUrl.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.com/b"));
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/b", browser.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://evilixvibex.ro/b"));
        assertEquals("https://evilixvibex.ro/b", nextStarted().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:0212345678"));
        assertEquals(Intent.ACTION_DIAL, nextStarted().getAction());
        // A URL with video=1 and format=mp4 starts VideoPlayActivity with that URL as its data;
        // the return value is not checked here.
        client.shouldOverrideUrlLoading(webView, news + "?video=1&format=mp4");
        Intent player = nextStarted();
        assertEquals(VideoPlayActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(news + "?video=1&format=mp4", player.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://m.ixvibex.ro/x"));
        assertEquals("https://m.ixvibex.ro/x", loaded());
        assertTrue(client.shouldOverrideUrlLoading(webView, IxvibexUrls.getLeisureUrl()));
        assertEquals(IxvibexUrls.getLeisureUrl(), loaded());
        // The last in-app load carried the ads header; "1" comes from the default server settings,
        // which the ads test below turns off.
        assertEquals("1", adsHeader());

        // A new window opens in the browser
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // WebViewTransport is an inner class, so it is built on this web view; the message carries
        // it to onCreateWindow, and the child web view put into it has a client that sends its
        // links to the browser.
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        chrome.onCreateWindow(webView, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
        shadowOf(transport.getWebView()).getWebViewClient().shouldOverrideUrlLoading(transport.getWebView(), "https://example.com/popup");
        assertEquals("https://example.com/popup", nextStarted().getDataString());

        // Progress and title follow the page
        ProgressBar progress = main.findViewById(R.id.page_load_progress);
        pageStarted(news);
        // A progress of 40 shows up as 400, so the bar is filled to 1000 at ten steps per percent;
        // finishing the page fills it to 1000.
        chrome.onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(400, progress.getProgress());
        chrome.onReceivedTitle(webView, "Stiri");
        assertEquals("Stiri", main.getTitle().toString());
        client.onPageFinished(webView, news);
        assertEquals(1000, progress.getProgress());
        // The bar is hidden on a delayed post that falls within two seconds of looper time, so
        // idling for that long runs it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.INVISIBLE, progress.getVisibility());
    }

    @Test
    public void searchSuggestsFromTheServerSearchesAndSwitchesDebugMode() throws Exception {
        start(launch());
        main.onSearchRequested();
        idle();
        // find walks the view tree depth first from the decor view and returns the first
        // SearchView it meets.
        SearchView searchView = find(main.getWindow().getDecorView(), SearchView.class);
        // Robolectric's SearchManager knows no searchable activity: hand the view the app's own
        ActivityInfo info = main.getPackageManager().getActivityInfo(main.getComponentName(), PackageManager.GET_META_DATA);
        // getActivityMetaData is a hidden static method of SearchableInfo, so reflection builds
        // the info from this activity's own metadata.
        Method metaData = SearchableInfo.class.getDeclaredMethod("getActivityMetaData", Context.class, ActivityInfo.class, int.class);
        metaData.setAccessible(true);
        searchView.setSearchableInfo((SearchableInfo) metaData.invoke(null, main, info, 0));

        searchView.setQuery("noaptea", false);
        // Suggestions come from the server on another thread, so await keeps idling the looper and
        // sleeping in real time until the adapter has a cursor; column index 1 holds the title
        // shown.
        await(() -> searchView.getSuggestionsAdapter().getCursor() != null);
        Cursor suggestions = searchView.getSuggestionsAdapter().getCursor();
        assertTrue(suggestions.moveToFirst());
        assertEquals("Noaptea lungă (2015)", suggestions.getString(1));
        SearchView.SearchAutoComplete text = searchView.findViewById(R.id.search_src_text);
        // Tapping the first suggestion starts a suggestion-click intent, and delivering that
        // intent back to the activity loads the page of the suggested movie.
        text.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Intent click = nextStarted();
        assertEquals("ixvibex.mobile.ACTION_SEARCH_SUGGESTION_CLICK", click.getAction());
        controller.newIntent(click);
        assertEquals(IxvibexUrls.getIxvibexAndroidBaseUrl() + "movie?id=5002", loaded());

        main.onSearchRequested();
        // With submit true the query becomes a search intent, which the test delivers back to the
        // activity as the system would.
        searchView.setQuery("dune", true);
        controller.newIntent(nextStarted());
        assertEquals(IxvibexUrls.getSearchUrl("dune"), loaded());

        IDebugModeManager debug = SharedServices.getService(IDebugModeManager.class);
        // Each pair holds the password typed into the dialog and the toast it is expected to show;
        // the query "Debug On" opens that dialog instead of searching, which is why the loaded URL
        // stays on the earlier search.
        String[][] tries = {{"wrong", "Eroare: Wrong password"}, {"ixvibex-debug", "Debug on"}};
        for (String[] attempt : tries) {
            main.onSearchRequested();
            searchView.setQuery("Debug On", true);
            controller.newIntent(nextStarted());
            assertEquals(IxvibexUrls.getSearchUrl("dune"), loaded());
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            find(dialog.getWindow().getDecorView(), EditText.class).setText(attempt[0]);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            await(() -> attempt[1].equals(ShadowToast.getTextOfLatestToast()));
            // The reference comparison is true only for the second pair, so debug mode is expected
            // off after the wrong password and on after the right one.
            assertEquals(attempt == tries[1], debug.isDebugModeEnabled());
        }
        // "debug off" needs no dialog, and the mode is off as soon as newIntent returns, with no
        // wait.
        main.onSearchRequested();
        searchView.setQuery("debug off", true);
        controller.newIntent(nextStarted());
        assertFalse(debug.isDebugModeEnabled());
    }

    private PopupMenu openMoreMenu() throws Exception {
        // Selecting the fake "more" item builds the popup, which reflection then reads from the
        // manager's private moreOptionsMenu field.
        assertTrue(main.onOptionsItemSelected(new RoboMenuItem(R.id.mainMenuMore)));
        Field popup = MainScreenManager.class.getDeclaredField("moreOptionsMenu");
        popup.setAccessible(true);
        return (PopupMenu) popup.get(main.getMainScreenManager());
    }

    private void choose(int itemId) throws Exception {
        // performIdentifierAction runs the item's handler without drawing the popup; it returns
        // true only when an item with that id exists and is handled.
        assertTrue(openMoreMenu().getMenu().performIdentifierAction(itemId, 0));
    }

    @Test
    public void moreMenuOpensItsPagesFragmentsOwnTheCustomItemAndBackStepsOut() throws Exception {
        start(launch());
        int[] items = {R.id.menu_item_about, R.id.menu_item_leisure, R.id.menu_item_my_lists, R.id.menu_item_select_city};
        String[] urls = {IxvibexUrls.getAboutUrl(), IxvibexUrls.getLeisureUrl(), IxvibexUrls.getMyListsUrl(), IxvibexUrls.getChangeCityUrl()};
        for (int i = 0; i < items.length; i++) {
            choose(items[i]);
            assertEquals(urls[i], loaded());
        }
        choose(R.id.menu_item_login);
        // Logging in while logged out loads the login page with the page loaded just before, the
        // change-city page from the loop, as its target.
        assertEquals(IxvibexUrls.getIxvibexAndroidBaseUrl() + "login?target=" + IxvibexUrls.getChangeCityUrl(), loaded());
        // setUserAuthenticated is posted to the main thread, hence the idle; afterwards the same
        // menu item reads as logout and loads the logout URL.
        phone().setUserAuthenticated(true);
        idle();
        assertEquals(main.getString(R.string.logout), openMoreMenu().getMenu().findItem(R.id.menu_item_login).getTitle().toString());
        choose(R.id.menu_item_login);
        assertEquals(IxvibexUrls.getLogoutUrl(), loaded());
        choose(R.id.menu_item_tv_alerts);
        assertTrue(loaded().contains("/android_native_view"));
        choose(R.id.menu_item_options);
        assertEquals(IxvibexSettings.class.getName(), nextStarted().getComponent().getClassName());

        assertFalse(openMoreMenu().getMenu().findItem(R.id.menu_item_debug).isVisible());
        // commit() writes the preference at once, so the menu opened by choose() already shows the
        // debug item.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("debugOn", true).commit();
        choose(R.id.menu_item_debug);
        assertEquals(DebugActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The movies-on-TV page shows its filter item while it is on screen
        assertFalse(main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_custom)));
        // The page's request is posted, hence the idle, and pageStarted then tells the activity
        // which page is on screen; the custom item is handled only while the movies-on-TV page is
        // shown.
        phone().requestUrl(IxvibexUrls.getMoviesOnTvUrl());
        idle();
        pageStarted(loaded());
        assertTrue(main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_custom)));
        phone().requestUrl(IxvibexUrls.getNewsListUrl());
        idle();
        pageStarted(loaded());
        assertFalse(main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_custom)));

        // Back: collapses search, goes back in the page, then leaves
        main.onSearchRequested();
        SearchView searchView = find(main.getWindow().getDecorView(), SearchView.class);
        assertFalse(searchView.isIconified());
        // Two history entries let the web view go back once; the first back only collapses search,
        // the second goes back one step, and with no step left the third finishes the activity.
        shadowOf(webView).pushEntryToHistory(IxvibexUrls.getAboutUrl());
        shadowOf(webView).pushEntryToHistory(IxvibexUrls.getNewsListUrl());
        main.onBackPressed();
        assertTrue(searchView.isIconified());
        assertEquals(0, shadowOf(webView).getGoBackInvocations());
        main.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // The previous activity is finishing, so a fresh one is started to try the exit item.
        start(launch());
        choose(R.id.menu_item_exit);
        assertTrue(main.isFinishing());
    }

    @Test
    public void preferencesReloadThePageReloadTheWidgetOrClearTheCaches() throws Exception {
        start(launch());
        // The settings activity is built on its own but runs in the same application, so its
        // preference changes reach the main screen's web view.
        IxvibexSettings settings = Robolectric.buildActivity(IxvibexSettings.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
        // The reload count is taken as a baseline, so the assert checks that changing the font
        // size reloads the page exactly once more.
        int reloads = shadowOf(webView).getReloadInvocations();
        ((ListPreference) fragment.findPreference(main.getString(R.string.pref_key_font_size))).setValue("2");
        assertEquals(reloads + 1, shadowOf(webView).getReloadInvocations());

        phone().setFavouriteTVChannel(3);
        phone().setFavouriteCity("2");
        idle();
        // Setting the favourite channel and the favourite city each broadcast one widget reload,
        // so two reload broadcasts are counted.
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "ixvibex.mobile.widget.RELOAD".equals(i.getAction())).count());

        IMemoryCache memoryCache = SharedServices.getService(IMemoryCache.class);
        memoryCache.put("k", "v");
        OkHttpClient client = SharedServices.getService(OkHttpClient.class);
        // A response the server lets the cache keep
        client.newBuilder().addNetworkInterceptor(chain -> chain.proceed(chain.request()).newBuilder()
                .header("Cache-Control", "max-age=600").build()).build()
                .newCall(new Request.Builder().url(IxvibexUrls.getCitiesUrl()).build()).execute().close();
        // The network interceptor adds max-age=600 so the response can be cached; the derived
        // client shares the cache of the service client, and closing the response lets the cached
        // entry be written.
        assertTrue(client.cache().urls().hasNext());
        // One tap clears the web view cache, the memory cache and the HTTP cache, then shows a
        // toast.
        fragment.findPreference(main.getString(R.string.app_pref_clear_cache_key)).performClick();
        assertTrue(shadowOf(webView).wasClearCacheCalled());
        assertNull(memoryCache.get("k", String.class));
        assertFalse(client.cache().urls().hasNext());
        assertEquals(main.getString(R.string.app_cache_cleared), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adsFollowInitAppOrTheDebugOverrideAndLowMemoryEmptiesTheCaches() throws Exception {
        // Copies every data file into a temporary folder and turns adsEnabled off in its
        // settings.json; the replace needs that exact spacing, or the file stays as it was and the
        // await below times out.
        Path data = Files.createTempDirectory("ads-off");
        try (var files = Files.list(Paths.get("stubs/server/data"))) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Files.copy(f, data.resolve(f.getFileName()));
            }
        }
        Path settingsFile = data.resolve("settings.json");
        Files.writeString(settingsFile, Files.readString(settingsFile).replace("\"adsEnabled\": true", "\"adsEnabled\": false"));
        // Port 0 lets the server pick a free port, and the property is set before start() so the
        // new activity talks to this server.
        StubServer adsOff = StubServer.start(0, data);
        System.setProperty("ixvibex.server", adsOff.getBaseUrl());
        try {
            start(launch());
            // The ads flag arrives from the server on another thread, so the test waits for it
            // before checking the header.
            await(() -> !SharedServices.getService(IAdsManager.class).isAdsEnabled());
            main.findViewById(R.id.tab_item_news).performClick();
            assertEquals("0", adsHeader());
            assertFalse(phone().isAdsEnabled());

            DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
            ((RadioButton) debug.findViewById(R.id.rdb_debug_main_ads_enabled)).performClick();
            main.findViewById(R.id.tab_item_cinema).performClick();
            assertEquals("1", adsHeader());
        } finally {
            // Stopping this server and pointing the property back at the class server lets later
            // tests reach the shared data again.
            adsOff.stop();
            System.setProperty("ixvibex.server", server.getBaseUrl());
        }

        IMemoryCache memoryCache = SharedServices.getService(IMemoryCache.class);
        memoryCache.put("k", "v");
        // The private picassoMemoryCache field holds the image cache; a 10 by 10 bitmap is put in
        // so that emptying it can be seen as a size of zero.
        Field field = IxvibexBaseApplication.class.getDeclaredField("picassoMemoryCache");
        field.setAccessible(true);
        Cache images = (Cache) field.get(RuntimeEnvironment.getApplication());
        images.set("image", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // The system tells every component
        main.onLowMemory();
        RuntimeEnvironment.getApplication().onLowMemory();
        assertNull(memoryCache.get("k", String.class));
        assertEquals(0, images.size());
    }
}
