/*
 * Grid adapter whose item at each position is the gallery's thumbnail URL, loaded by the shared
 * Picasso instance into an image view inflated from the grid item layout.
 */
package ro.ixvibex.mobile.app.gallery;

import com.squareup.picasso.Picasso;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ro.ixvibex.mobile.R;
import ro.ixvibex.mobile.core.SharedServices;

public class PhotoGalleryGridImageAdapter extends BasePhotoGalleryImageAdapter {

    private final LayoutInflater inflater;

    public PhotoGalleryGridImageAdapter(Context context, IGalleryData galleryData) {
        super(context, galleryData);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // A recycled cell is reused when the grid passes one; Picasso then drops any earlier
        // pending load for that ImageView.
        if (convertView == null) {
            imageView = (ImageView)inflater.inflate(R.layout.photo_gallery_grid_item_layout, parent, false);
        } else {
            imageView = (ImageView) convertView;
        }
        String url = getItem(position);
        SharedServices.getService(Picasso.class).load(url)
                .into(imageView);
        return imageView;
    }

    /**
     * Returns the thumbnail URL, not the full-size image URL that the pager loads.
     */
    @Override
    public String getItem(int position) {
        return galleryData.getThumbImageUrl(position);
    }

}
