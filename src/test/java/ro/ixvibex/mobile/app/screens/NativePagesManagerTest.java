/*
 * Checks that NativePagesManager turns URLs matching a registered pattern into native-page URLs
 * that carry a running index, and that displaying such a URL puts the registered fragment into the
 * activity's fragment container. setUp builds a real FragmentActivity with a container of the
 * expected id, creates the manager over its support fragment manager and registers two patterns.
 * Each test calls overrideUrl before displayNativePage, because an index that overrideUrl never
 * handed out shows only an EmptyFragment. shown() drains the main looper first, so every lookup
 * sees the latest committed transaction.
 */
package ro.ixvibex.mobile.app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ro.ixvibex.mobile.IxvibexUrls;
import ro.ixvibex.mobile.R;

/** URLs of native pages are rewritten to numbered native views, which show the page's fragment. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativePagesManagerTest {

    /**
     * Empty fragments, so the assertions check only which class the manager created for a pattern.
     */
    public static class MenuPage extends Fragment {
    }

    public static class SchedulePage extends Fragment {
    }

    private FragmentActivity activity;
    private NativePagesManager manager;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // Native pages are placed in the view with this id, which is also where shown() looks for
        // them.
        container.setId(R.id.fragment_container);
        activity.setContentView(container);
        // Only the fragment manager matters to these tests, so the first argument is passed as
        // null.
        manager = new NativePagesManager(null, activity.getSupportFragmentManager());
        // As IxvibexMainActivity registers them: without ".*" only URLs ending with the path match
        manager.addNativePageConfig(".*" + Pattern.quote(IxvibexUrls.getTvMainMenuUrlPath()), MenuPage.class);
        // The trailing ".*" lets a schedule URL carry a query or more path after the schedule
        // path, unlike the menu pattern above.
        manager.addNativePageConfig(".*" + Pattern.quote(IxvibexUrls.getTvChannelScheduleUrlPath()) + ".*", SchedulePage.class);
    }

    private Fragment shown() {
        // Fragment commits are posted to the main looper, so idling it runs them before
        // findFragmentById reads the container.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void rewritesOnlyMatchingUrls() {
        String news = IxvibexUrls.getNewsListUrl();
        // A URL that no pattern matches comes back unchanged.
        assertEquals(news, manager.overrideUrl(news));
        String menuWithQuery = IxvibexUrls.getTvUrl() + "?x=1";
        // The menu pattern has no trailing ".*", so a query after the path makes the whole-string
        // match fail and the URL stays as it is.
        assertEquals(menuWithQuery, manager.overrideUrl(menuWithQuery));
        // This is the first rewrite in the test, so it hands out index 0.
        assertEquals(IxvibexUrls.getNativePageUrl(0), manager.overrideUrl(IxvibexUrls.getTvUrl()));

        // The URL is judged by its native-view form, not by its host.
        assertTrue(manager.isNativePage("https://elsewhere.example/android_native_view?pageIndex=3"));
        // A page URL that has not been rewritten is not native, even though a pattern matches it.
        assertFalse(manager.isNativePage(IxvibexUrls.getTvUrl()));
    }

    @Test
    public void showsNumberedPagesAndGoesBackToThem() {
        String scheduleUrl = IxvibexUrls.getTvChannelScheduleUrl("7", false, false);
        String first = manager.overrideUrl(scheduleUrl);
        manager.displayNativePage(Uri.parse(first));
        Fragment schedule = shown();
        assertTrue(schedule instanceof SchedulePage);
        // The fragment receives the original URL, not the rewritten one, under the "pageUrl"
        // argument.
        assertEquals(scheduleUrl, schedule.getArguments().getString("pageUrl"));

        // The next page takes the next index
        String second = manager.overrideUrl(IxvibexUrls.getTvUrl());
        assertEquals(IxvibexUrls.getNativePageUrl(1), second);
        manager.displayNativePage(Uri.parse(second));
        assertTrue(shown() instanceof MenuPage);

        // Back to index 0 pops the back stack down to the first page
        manager.displayNativePage(Uri.parse(first));
        // assertSame shows that the earlier instance comes back from the back stack instead of a
        // new SchedulePage being created.
        assertSame(schedule, shown());

        // An index never handed out shows an empty page; hiding shows one too
        manager.displayNativePage(Uri.parse(IxvibexUrls.getNativePageUrl(5)));
        assertTrue(shown() instanceof EmptyFragment);
        manager.hideNativePage();
        assertTrue(shown() instanceof EmptyFragment);
    }
}
