/*
 * Fills a TV event row for a non-movie show with a description that expands and collapses. The
 * expanded flag lives on the bound item, so it survives recycling, and updateDescriptionVisibility
 * turns it into the arrow icon and the description's visibility. The holder stores itself on the
 * row view, so code holding only the view can call toggleDescription.
 */
package ro.ixvibex.mobile.tvschedule.viewholder;

import util.StringUtils;

import android.view.View;

import ro.ixvibex.mobile.tvschedule.R;
import ro.ixvibex.mobile.tvschedule.viewmodel.TvEventItem;

public class NotMovieTvEventItemViewHolder extends TvEventItemViewHolder {
    private TvEventItem boundTvEventItem;
    public NotMovieTvEventItemViewHolder(View itemView) {
        super(itemView);
        details1TextView.setVisibility(View.GONE);
        details2TextView.setVisibility(View.GONE);
        details3TextView.setVisibility(View.GONE);
        details4TextView.setVisibility(View.GONE);
        posterImageView.setVisibility(View.GONE);
        disclosureView.setImageResource(R.drawable.ic_arrow_down);
    }

    private void updateDescriptionVisibility() {
        if (boundTvEventItem.isDetailsExpanded()) {
            disclosureView.setImageResource(R.drawable.ic_arrow_up);
            details5TextView.setVisibility(View.VISIBLE);
        } else {
            disclosureView.setImageResource(R.drawable.ic_arrow_down);
            details5TextView.setVisibility(View.GONE);
        }
    }

    /**
     * Needs a prior bind, because boundTvEventItem is null until then. A show with an empty
     * description never toggles.
     */
    public void toggleDescription() {
        if (StringUtils.isEmpty(boundTvEventItem.getTvEvent().getTvShow().getDescription())) {
            return;
        }
        boundTvEventItem.setDetailsExpanded(!boundTvEventItem.isDetailsExpanded());
        updateDescriptionVisibility();
    }

    @Override
    public void onBindItem(TvEventItem item, int position) {
        super.onBindItem(item, position);
        boundTvEventItem = item;
        itemView.setTag(R.id.view_tag_not_movie_tv_show, this);
        if (boundTvEventItem.isDisplayTvChannel()) {
            details1TextView.setVisibility(View.VISIBLE);
            details1TextView.setText(item.getTvChannel().getName());
        } else {
            details1TextView.setVisibility(View.GONE);
            details1TextView.setText("");
        }

        String description = boundTvEventItem.getTvEvent().getTvShow().getDescription();
        details5TextView.setText(description);
        updateDescriptionVisibility();
        if (StringUtils.isEmpty(description)) {
            // Runs after updateDescriptionVisibility so the placeholder arrow is not overwritten
            // by the up or down arrow.
            disclosureView.setImageResource(R.drawable.ic_arrow_down_placeholder);
        }
    }
}
