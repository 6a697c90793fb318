/*
 * Loads an item's image into the row view through the shared Picasso instance; the row view must
 * itself be an ImageView.
 */
package ro.ixvibex.mobile.tvschedule.viewholder;

import com.squareup.picasso.Picasso;

import android.view.View;
import android.widget.ImageView;

import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.tvschedule.viewmodel.ImageItem;

public class ImageItemViewHolder extends TvListItemViewHolder<ImageItem> {

    public ImageItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBindItem(ImageItem item, int position) {
        // A non-null URL takes precedence; only a null URL falls back to the drawable resource.
        if (item.getImageUrl() != null) {
            SharedServices.getService(Picasso.class).load(item.getImageUrl()).into((ImageView) itemView);
        } else {
            SharedServices.getService(Picasso.class).load(item.getImageResource()).into((ImageView) itemView);
        }
    }
}
