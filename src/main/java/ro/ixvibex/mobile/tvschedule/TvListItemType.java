/*
 * Maps each kind of row in the TV schedule list to a block of RecyclerView view type numbers and
 * to a factory that inflates the row's layout and wraps it in a view holder. An adapter turns a
 * view type back into a constant with getTvListItemTypeByViewType, then asks that constant for a
 * new holder through createViewHolderInstance. Constants built with only a factory take their
 * ordinal as their single view type, so they occupy 0 to 13, while AD claims its own wider block.
 */
package ro.ixvibex.mobile.tvschedule;

import io.reactivex.functions.BiFunction;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ro.ixvibex.mobile.tvschedule.viewholder.AdViewHolder;
import ro.ixvibex.mobile.tvschedule.viewholder.BaseTvChannelItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewholder.ChannelHeader2ItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewholder.ErrorItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewholder.ImageItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewholder.LoadingItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewholder.MovieItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewholder.NotMovieTvEventItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewholder.SectionHeaderViewHolder;
import ro.ixvibex.mobile.tvschedule.viewholder.SpaceItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewholder.TextItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewholder.TextLinkItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewholder.TvAlarmItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewholder.TvChannelItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewholder.TvListItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewholder.WeekDaysChooserItemViewHolder;

public enum TvListItemType
{
	TEXT((inflater, parent) -> new TextItemViewHolder<>(inflater.inflate(R.layout.list_item_text, parent, false))),
	TEXT_LINK((inflater, parent) -> new TextLinkItemViewHolder(inflater.inflate(R.layout.list_item_text_link, parent, false))),
	IMAGE_BIG((inflater, parent) -> new ImageItemViewHolder(inflater.inflate(R.layout.list_item_image_big, parent, false))),
	SECTION_HEADER((inflater, parent) -> new SectionHeaderViewHolder(inflater.inflate(R.layout.list_item_section_header, parent, false))),
	CHANNEL_HEADER((inflater, parent) -> new BaseTvChannelItemViewHolder(inflater.inflate(R.layout.list_item_tv_channel, parent, false))),
	CHANNEL_HEADER2((inflater, parent) -> new ChannelHeader2ItemViewHolder(inflater.inflate(R.layout.list_item_tv_channel_header2, parent, false))),
	CHANNEL((inflater, parent) -> new TvChannelItemViewHolder(inflater.inflate(R.layout.list_item_tv_channel, parent, false))),
	TV_SHOW((inflater, parent) -> new NotMovieTvEventItemViewHolder(inflater.inflate(R.layout.list_item_tv_event, parent, false))),
	MOVIE((inflater, parent) -> new MovieItemViewHolder(inflater.inflate(R.layout.list_item_tv_event, parent, false))),
	TV_ALARM((inflater, parent) -> new TvAlarmItemViewHolder(inflater.inflate(R.layout.list_item_tv_event, parent, false))),
	WEEK_DAYS((inflater, parent) -> new WeekDaysChooserItemViewHolder(inflater.inflate(R.layout.list_item_week_days_chooser, parent, false))),
	LOADING((inflater, parent) -> new LoadingItemViewHolder(inflater.inflate(R.layout.list_item_loading, parent, false))),
	ERROR((inflater, parent) -> new ErrorItemViewHolder(inflater.inflate(R.layout.list_item_error, parent, false))),
	/**
	 * SPACE inflates no layout; its holder wraps an empty View created from the inflater's
	 * context.
	 */
	SPACE((inflater, parent) -> new SpaceItemViewHolder(new View(inflater.getContext()))),
	AD(1000, 1_000, (inflater, parent) -> new AdViewHolder(inflater.inflate(R.layout.list_item_ad, parent, false)));  // AD reserves the view types 1000 to 1999

	/**
	 * First view type of this constant's block, either the ordinal or the explicit start given to
	 * the constructor.
	 */
	private final int itemViewTypeStart;
	/**
	 * Number of consecutive view types the block covers, counted from the start.
	 */
	private final int itemViewTypeCount;
	/**
	 * Builds the holder from the inflater and the RecyclerView parent that the adapter passes in.
	 */
	private final BiFunction<LayoutInflater, ViewGroup, TvListItemViewHolder> viewHolderFactory;

	TvListItemType(BiFunction<LayoutInflater, ViewGroup, TvListItemViewHolder> viewHolderFactory)
	{
		// The negative start makes the full constructor fall back to ordinal() with a block of
		// one, so TEXT gets 0 and SPACE gets 13.
		this(-1, 1, viewHolderFactory);
	}

	TvListItemType(int itemViewTypeStart, int itemViewTypeCount, BiFunction<LayoutInflater, ViewGroup, TvListItemViewHolder> viewHolderFactory)
	{
		this.itemViewTypeCount = itemViewTypeCount;
		this.viewHolderFactory = viewHolderFactory;
		// Any negative start, not only -1, selects the ordinal.
		if (itemViewTypeStart < 0)
		{
			this.itemViewTypeStart = ordinal();
		}
		else
		{
			this.itemViewTypeStart = itemViewTypeStart;
		}
	}

	/**
	 * Scans the constants in declaration order and returns the first whose half-open range from
	 * start to start plus count holds the view type; 7 maps to TV_SHOW and 1500 to AD, while 500
	 * or a negative number matches nothing and throws.
	 */
	public static TvListItemType getTvListItemTypeByViewType(int viewType)
	{
		for (var type : TvListItemType.values())
		{
			if (viewType >= type.itemViewTypeStart && viewType < (type.itemViewTypeStart + type.itemViewTypeCount))
			{
				return type;
			}
		}

		throw new IllegalArgumentException("Invalid view type: " + viewType);
	}

	public TvListItemViewHolder createViewHolderInstance(LayoutInflater layoutInflater, ViewGroup parent)
	{
		try
		{
			// RxJava's BiFunction.apply declares a checked Exception, so any failure from
			// inflation or the holder constructor is rethrown wrapped in an unchecked
			// RuntimeException.
			return viewHolderFactory.apply(layoutInflater, parent);
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}

	public int getItemViewTypeCount()
	{
		return itemViewTypeCount;
	}

	public int getItemViewTypeStart()
	{
		return itemViewTypeStart;
	}
}
