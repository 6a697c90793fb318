package ro.ixvibex.mobile.app.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ro.ixvibex.mobile.R;
import ro.ixvibex.mobile.app.mainscreen.MainScreenHarness;

/** The page's showGallery: the album from the server as a grid, then the pager, whose pages the page hears of. */
@RunWith(RobolectricTestRunner.class)
public class PhotoGalleryActivityTest extends MainScreenHarness {

    private static String image(int n) {
        return server.getBaseUrl() + "/api/gallery/image?album=festival&n=" + n;
    }

    private ActivityController<PhotoGalleryActivity> galleryController;

    /** The page asks for the album; the gallery covers (stops) the main screen; the user taps a photo. */
    private ViewPager openAndTap(int photo) throws InterruptedException {
        phone().showGallery(server.getBaseUrl() + "/api/gallery?album=festival");
        idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PhotoGalleryActivity.class.getName(), next.getComponent().getClassName());
        controller.pause().stop();
        galleryController = Robolectric.buildActivity(PhotoGalleryActivity.class, next).setup();
        PhotoGalleryActivity gallery = galleryController.get();
        GridView grid = gallery.findViewById(R.id.gallery_images);
        for (int i = 0; i < 400 && grid.getAdapter() == null; i++) {
            Thread.sleep(25);
            idle();
        }
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals(image(0) + "&thumb=true", grid.getAdapter().getItem(0));
        assertEquals(gallery.getString(R.string.photo_gallery_title, "Festivalul de film 2024"), gallery.getTitle().toString());
        grid.performItemClick(null, photo, photo);
        idle();
        ViewPager pager = (ViewPager) gallery.getSupportFragmentManager().findFragmentById(R.id.photo_gallery_content).getView();
        assertEquals(photo, pager.getCurrentItem());
        return pager;
    }

    @Test
    public void galleryShowsTheAlbumAndTellsThePageOfEachPhotoViewed() throws InterruptedException {
        start(launch());

        ViewPager pager = openAndTap(2);
        assertEquals("javascript:galleryPageView('" + image(2) + "')", loaded());
        pager.setCurrentItem(3);
        idle();
        assertEquals("javascript:galleryPageView('" + image(3) + "')", loaded());
        // A recreated gallery keeps its open pager
        galleryController.recreate();
        idle();
        assertTrue(galleryController.get().getSupportFragmentManager().findFragmentById(R.id.photo_gallery_content).getView() instanceof ViewPager);

        // Back on the main screen, then in the gallery again: the page still hears of the photos.
        controller.restart().start().resume();
        openAndTap(4);
        assertEquals("javascript:galleryPageView('" + image(4) + "')", loaded());
    }
}
