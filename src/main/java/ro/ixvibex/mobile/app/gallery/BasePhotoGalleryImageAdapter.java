/*
 * Base list adapter that takes its item count from an IGalleryData and uses each position as its
 * item id; subclasses supply the views and the item values.
 */
package ro.ixvibex.mobile.app.gallery;

import android.content.Context;
import android.widget.BaseAdapter;

public abstract class BasePhotoGalleryImageAdapter extends BaseAdapter {

    protected Context context;
    protected IGalleryData galleryData;

    public BasePhotoGalleryImageAdapter(Context context, IGalleryData galleryData) {
        this.context = context;
        this.galleryData = galleryData;
    }

    @Override
    public int getCount() {
        return galleryData.getCount();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
