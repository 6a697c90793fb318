/*
 * Base RecyclerView holder for TV list rows. Each subclass implements onBindItem for its item
 * type, receiving the item and its list position. Subclasses may override onItemRecycled, which
 * does nothing here.
 */
package ro.ixvibex.mobile.tvschedule.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ro.ixvibex.mobile.tvschedule.viewmodel.TvListItem;

public abstract class TvListItemViewHolder<T extends TvListItem> extends RecyclerView.ViewHolder {

    public TvListItemViewHolder(View view) {
        super(view);
    }

    public void onItemRecycled() {
        // NOP by default
    }

    public abstract void onBindItem(T item, int listPosition);

}
