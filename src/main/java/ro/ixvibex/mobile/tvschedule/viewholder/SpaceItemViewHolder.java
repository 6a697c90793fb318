/*
 * Turns a row into a blank spacer. Each bind replaces the row's layout params with a width of 1
 * pixel and the item's height in pixels.
 */
package ro.ixvibex.mobile.tvschedule.viewholder;

import android.view.View;
import android.view.ViewGroup;

import ro.ixvibex.mobile.tvschedule.viewmodel.SpaceItem;

public class SpaceItemViewHolder extends TvListItemViewHolder<SpaceItem> {

    public SpaceItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBindItem(SpaceItem item, int position) {
        itemView.setLayoutParams(new ViewGroup.LayoutParams(1, item.getHeight()));
    }
    
}
