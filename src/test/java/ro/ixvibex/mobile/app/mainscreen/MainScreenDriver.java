package ro.ixvibex.mobile.app.mainscreen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import ro.ixvibex.mobile.R;
import ro.ixvibex.mobile.app.web.JavascriptInterfaceImpl;

/** Drives the main screen as a user does, for the tests of the screens it opens. */
public final class MainScreenDriver {

    private MainScreenDriver() {
    }

    /** Starts the main screen as the launcher does and answers the permission request of its first resume. */
    public static ActivityController<IxvibexMainActivity> start() {
        ActivityController<IxvibexMainActivity> controller = Robolectric.buildActivity(IxvibexMainActivity.class).setup();
        IxvibexMainActivity main = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The object the app registered as the page's "Phone" bridge. */
    public static JavascriptInterfaceImpl phone(IxvibexMainActivity main) {
        return (JavascriptInterfaceImpl) shadowOf((WebView) main.findViewById(R.id.webView)).getJavascriptInterface("Phone");
    }

    public static String lastLoadedUrl(IxvibexMainActivity main) {
        return shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** Taps the action bar's "more" button, then the item of the popup it opens; false when the popup lacks it. */
    public static boolean chooseFromMoreMenu(IxvibexMainActivity main, int itemId) {
        shadowOf(main).clickMenuItem(R.id.mainMenuMore);
        shadowOf(Looper.getMainLooper()).idle();
        return clickPopupItem(itemId);
    }

    /** Taps the item of the popup menu shown last; false when it does not show that item. */
    public static boolean clickPopupItem(int itemId) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = findList(popup.getContentView());
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((MenuItem) adapter.getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return true;
            }
        }
        return false;
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ViewGroup) {
                ListView list = findList(group.getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }
}
