package ro.ixvibex.mobile.app.mainscreen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import ro.ixvibex.mobile.R;
import ro.ixvibex.mobile.app.web.JavascriptInterfaceImpl;
import stubs.server.StubServer;

/** Starts the stand-in server and the main screen as a phone does, and drives it as a user does; shared by the tests that run the app. */
public abstract class MainScreenHarness {

    protected static StubServer server;
    protected ActivityController<IxvibexMainActivity> controller;
    protected IxvibexMainActivity main;
    protected WebView webView;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0, Paths.get("stubs/server/data"));
        System.setProperty("ixvibex.server", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("ixvibex.server");
    }

    protected static Intent launch() {
        return new Intent(RuntimeEnvironment.getApplication(), IxvibexMainActivity.class);
    }

    /** Starts the main screen with this intent; the user answers the permission request. */
    protected void start(Intent intent) {
        controller = Robolectric.buildActivity(IxvibexMainActivity.class, intent).setup();
        main = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        if (request != null) {
            main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }
        // Robolectric's window manager never reports the window visible, as the system does
        try {
            Object root = View.class.getMethod("getViewRootImpl").invoke(main.getWindow().getDecorView());
            root.getClass().getMethod("dispatchAppVisibility", boolean.class).invoke(root, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Lets the action bar build its menu on the next frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        webView = main.findViewById(R.id.webView);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work done on other threads), at most 10 s. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        for (idle(); !condition.getAsBoolean(); idle()) {
            if (System.currentTimeMillis() >= end) {
                throw new AssertionError("timed out");
            }
            LockSupport.parkNanos(20_000_000); // real time, for the server and the database
        }
    }

    protected String loaded() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    protected String adsHeader() {
        return shadowOf(webView).getLastAdditionalHttpHeaders().get("X-Ixvibex-AE");
    }

    /** What the web view tells its client when a page starts loading. */
    protected void pageStarted(String url) {
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        idle();
    }

    /** The object the page calls as "Phone". */
    protected JavascriptInterfaceImpl phone() {
        return (JavascriptInterfaceImpl) shadowOf(webView).getJavascriptInterface("Phone");
    }

    protected Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps the action bar's "more" button, then the item of the popup it opens; false when the popup lacks it. */
    protected boolean chooseFromMoreMenu(int itemId) {
        shadowOf(main).clickMenuItem(R.id.mainMenuMore);
        idle();
        return clickPopupItem(itemId);
    }

    /** Taps the item of the popup menu shown last; false when it does not show that item. */
    protected static boolean clickPopupItem(int itemId) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = find(popup.getContentView(), ListView.class);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((MenuItem) adapter.getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, adapter.getItemId(i));
                idle();
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
