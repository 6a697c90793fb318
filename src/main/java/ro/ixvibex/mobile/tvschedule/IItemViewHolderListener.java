/*
 * Callbacks for watching TV list view holders, both when one is created for an item type and when
 * it is bound to an item.
 */
package ro.ixvibex.mobile.tvschedule;

import ro.ixvibex.mobile.tvschedule.viewholder.TvListItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewmodel.TvListItem;

public interface IItemViewHolderListener {

    public void onViewHolderCreated(TvListItemViewHolder<?> itemViewHolder, TvListItemType itemType);

    public void onViewHolderBound(TvListItemViewHolder<?> itemViewHolder, TvListItem item);
}
