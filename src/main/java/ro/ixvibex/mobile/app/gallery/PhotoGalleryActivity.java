/*
 * Hosts the gallery screen. It reads the "galleryUrl" intent extra and, only on first creation,
 * puts a grid fragment carrying that URL into the content container. The grid later replaces
 * itself with the pager fragment in that same container.
 */
package ro.ixvibex.mobile.app.gallery;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import ro.ixvibex.mobile.R;

public class PhotoGalleryActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_gallery_activity);
        // The title starts with an empty gallery name; the grid fragment formats it again with the
        // real title once data is applied.
        setTitle(getString(R.string.photo_gallery_title, ""));
        String photoGalleryUrl = getIntent().getStringExtra("galleryUrl");

        // A recreated activity keeps the fragments it had, the retained grid and any open pager.
        if (savedInstanceState == null) {
            PhotoGalleryGridFragment galleryGridFragment = new PhotoGalleryGridFragment();
            Bundle args = new Bundle();
            args.putSerializable("galleryUrl", photoGalleryUrl);
            galleryGridFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_NONE)
                    .replace(R.id.photo_gallery_content, galleryGridFragment)
                    .commit();
        }
    }
}
