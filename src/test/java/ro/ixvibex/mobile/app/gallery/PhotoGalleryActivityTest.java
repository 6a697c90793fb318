package ro.ixvibex.mobile.app.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Paths;

import ro.ixvibex.mobile.R;
import ro.ixvibex.mobile.app.mainscreen.IxvibexMainActivity;
import ro.ixvibex.mobile.app.mainscreen.MainScreenDriver;
import stubs.server.StubServer;

/** The page's showGallery: the album from the server as a grid, then the pager, whose pages the page hears of. */
@RunWith(RobolectricTestRunner.class)
public class PhotoGalleryActivityTest {

    private static StubServer server;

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

    private static String image(int n) {
        return server.getBaseUrl() + "/api/gallery/image?album=festival&n=" + n;
    }

    /** The page asks for the album; the gallery covers (stops) the main screen; the user taps a photo. */
    private static ViewPager openAndTap(ActivityController<IxvibexMainActivity> main, int photo) throws InterruptedException {
        MainScreenDriver.phone(main.get()).showGallery(server.getBaseUrl() + "/api/gallery?album=festival");
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PhotoGalleryActivity.class.getName(), next.getComponent().getClassName());
        main.pause().stop();
        PhotoGalleryActivity gallery = Robolectric.buildActivity(PhotoGalleryActivity.class, next).setup().get();
        GridView grid = gallery.findViewById(R.id.gallery_images);
        for (int i = 0; i < 400 && grid.getAdapter() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals(image(0) + "&thumb=true", grid.getAdapter().getItem(0));
        assertEquals(gallery.getString(R.string.photo_gallery_title, "Festivalul de film 2024"), gallery.getTitle().toString());
        grid.performItemClick(null, photo, photo);
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) gallery.getSupportFragmentManager().findFragmentById(R.id.photo_gallery_content).getView();
        assertEquals(photo, pager.getCurrentItem());
        return pager;
    }

    @Test
    public void galleryShowsTheAlbumAndTellsThePageOfEachPhotoViewed() throws InterruptedException {
        ActivityController<IxvibexMainActivity> main = MainScreenDriver.start();

        ViewPager pager = openAndTap(main, 2);
        assertEquals("javascript:galleryPageView('" + image(2) + "')", MainScreenDriver.lastLoadedUrl(main.get()));
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:galleryPageView('" + image(3) + "')", MainScreenDriver.lastLoadedUrl(main.get()));

        // Back on the main screen, then in the gallery again: the page still hears of the photos.
        main.restart().start().resume();
        openAndTap(main, 4);
        assertEquals("javascript:galleryPageView('" + image(4) + "')", MainScreenDriver.lastLoadedUrl(main.get()));
    }
}
