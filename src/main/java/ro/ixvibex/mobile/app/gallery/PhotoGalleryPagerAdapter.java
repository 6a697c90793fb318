/*
 * Pager adapter that shows each gallery image full size in a zoomable view with a spinner, loaded
 * through the shared Picasso instance. Each page object is a holder that is also the Picasso
 * Target. Destroyed pages are reset and queued, and instantiateItem takes a queued holder before
 * inflating a new one, so holders are reused rather than inflated again.
 */
package ro.ixvibex.mobile.app.gallery;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;

import com.ortiz.touch.TouchImageView;

import java.util.LinkedList;
import java.util.Queue;

import ro.ixvibex.mobile.R;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.utils.view.ToastUtil;

public class PhotoGalleryPagerAdapter extends PagerAdapter {

    /**
     * Holders of removed pages, waiting in FIFO order for reuse by instantiateItem.
     */
    private final Queue<GalleryImageViewHolder> recycledGalleryImageViewHolders;
    private final Context context;
    private final LayoutInflater layoutInflater;
    private final IGalleryData galleryData;

    public PhotoGalleryPagerAdapter(Context context, IGalleryData galleryData) {
        this.context = context;
        this.galleryData = galleryData;
        this.layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.recycledGalleryImageViewHolders = new LinkedList<>();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        GalleryImageViewHolder imageViewHolder = (GalleryImageViewHolder)object;
        container.removeView(imageViewHolder.getView());
        // Reset clears zoom and bitmap and shows the spinner, so a reused holder starts blank.
        imageViewHolder.reset();
        recycledGalleryImageViewHolders.add(imageViewHolder);
    }

    @Override
    public int getCount() {
        return galleryData.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GalleryImageViewHolder imageViewHolder;
        if (recycledGalleryImageViewHolders.size() > 0) {
            imageViewHolder = recycledGalleryImageViewHolders.poll();
        } else {
            imageViewHolder = new GalleryImageViewHolder();
        }
        container.addView(imageViewHolder.getView(), 0);
        // Loading into a reused holder that is still the target of an earlier request makes
        // Picasso cancel that request.
        imageViewHolder.loadImage(galleryData.getImageUrl(position));
        return imageViewHolder;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The holder, not its view, is the page key, so a view matches the page object that wraps
        // it.
        return view == ((GalleryImageViewHolder)object).getView();
    }

    /**
     * Picasso holds Targets weakly; here the pager's page object or the reuse queue keeps each
     * holder reachable during a load.
     */
    private class GalleryImageViewHolder implements Target {

        private View view;
        private TouchImageView imageView;
        private ProgressBar progressBar;

        public GalleryImageViewHolder() {
            // Inflated without a parent because instantiateItem attaches the view to the container
            // later.
            FrameLayout imageContainer = (FrameLayout)layoutInflater.inflate(R.layout.photo_gallery_pager_item_layout, null);
            imageView = imageContainer.findViewById(R.id.gallery_image);
            progressBar = imageContainer.findViewById(R.id.gallery_image_progress);
            this.view = imageContainer;
            reset();
        }

        public View getView() {
            return view;
        }

        /**
         * Called each time a page is instantiated, after reset has shown the spinner.
         */
        public void loadImage(String imageUrl) {
            SharedServices.getService(Picasso.class).load(imageUrl)
                    .into(this);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // Shows only a toast; the spinner stays visible and the image stays hidden.
            ToastUtil.showToastMessage(context, "Eroare descarcare imagine.");
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }

        public void reset() {
            imageView.resetZoom();
            imageView.setImageBitmap(null);
            imageView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

}
