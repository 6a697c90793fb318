/*
 * Declares the operations the TV list fragments use on a RecyclerView-backed list. These cover
 * adding, reading, moving and clearing items, showing or removing a loading row, and sending
 * change notifications. It also registers the click listeners that the list's view holders report
 * to.
 */
package ro.ixvibex.mobile.tvschedule;

import androidx.recyclerview.widget.RecyclerView;

import ro.ixvibex.mobile.tvschedule.viewholder.ErrorItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewholder.SectionHeaderViewHolder;
import ro.ixvibex.mobile.tvschedule.viewholder.TextLinkItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewholder.WeekDaysChooserItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewmodel.TvListItem;

public interface ITvListHandler {

    void scrollToPosition(int position);

    TvListItem getItemAt(int position);

    void addItem(TvListItem item);

    void addLoadingItem();

    /**
     * BaseTvFragment calls this before appending an error item when a request fails.
     */
    void removeLoadingItem();

    void moveListItem(final int oldIndex, final int newIndex);

    int getItemsCount();

    void clearItems();

    /**
     * BaseTvFragment calls this after appending an error item, so the new row is displayed.
     */
    void notifyDataSetChanged();

    void notifyItemMoved(int fromPosition, int toPosition);
    void setOnRetryButtonClickListener(ErrorItemViewHolder.OnRetryButtonClickListener listener);

    void setOnLinkClickListener(TextLinkItemViewHolder.OnLinkClickListener listener);

    void setOnActionClickListener(SectionHeaderViewHolder.OnActionClickListener listener);

    void setOnSelectedDayChangeListener(WeekDaysChooserItemViewHolder.OnSelectedDayChangeListener listener);

    RecyclerView getRecyclerView();
}
