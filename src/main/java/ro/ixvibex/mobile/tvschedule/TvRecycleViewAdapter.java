/*
 * Binds a list of TV items to a RecyclerView, using each item's type number as the view type and
 * TvListItemType to build the matching holder. A listener hears about every holder created and
 * every holder bound.
 */
package ro.ixvibex.mobile.tvschedule;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ro.ixvibex.mobile.tvschedule.viewholder.TvListItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewmodel.TvListItem;

public class TvRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	/**
	 * Created from the first parent's context on the first holder request and reused afterwards.
	 */
	private LayoutInflater layoutInflater;

	/**
	 * Kept as the reference passed in, so the caller's later changes are read directly on the next
	 * count or bind.
	 */
	private final List<TvListItem> items;

	private final IItemViewHolderListener itemViewHolderListener;

	public TvRecycleViewAdapter(List<TvListItem> items,
	                            IItemViewHolderListener itemViewHolderListener)
	{
		this.items = items;
		this.itemViewHolderListener = itemViewHolderListener;
	}

	@Override
	public int getItemCount()
	{
		// A null list reports zero rows, so the unchecked reads below are never reached.
		return items == null ? 0 : items.size();
	}

	@Override
	public int getItemViewType(int position)
	{
		// Must fall inside a TvListItemType block, or onCreateViewHolder throws when it looks up
		// the type.
		return items.get(position).getItemType();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		var item = items.get(position);
		// Holders come only from createViewHolderInstance, which returns TvListItemViewHolder, so
		// this cast holds.
		TvListItemViewHolder tvListItemViewHolder = (TvListItemViewHolder)holder;
		tvListItemViewHolder.onBindItem(item, position);

		if (itemViewHolderListener != null)
		{
			itemViewHolderListener.onViewHolderBound(tvListItemViewHolder, item);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		if (layoutInflater == null)
		{
			layoutInflater = LayoutInflater.from(parent.getContext());
		}

		var tvListItemType = TvListItemType.getTvListItemTypeByViewType(viewType);
		var holder = tvListItemType.createViewHolderInstance(layoutInflater, parent);

		itemViewHolderListener.onViewHolderCreated(holder, tvListItemType);

		return holder;
	}
}
