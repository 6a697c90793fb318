/*
 * Holds a row with no bound data: onBindItem is empty, so the inflated layout stays as it is.
 */
package ro.ixvibex.mobile.tvschedule.viewholder;

import android.view.View;

import ro.ixvibex.mobile.tvschedule.viewmodel.TvListItem;

public class LoadingItemViewHolder extends TvListItemViewHolder<TvListItem> {

    public LoadingItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBindItem(TvListItem item, int position) {

    }
}
