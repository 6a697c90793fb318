/*
 * Runs the base channel row binding, then, when the item links to the channel schedule, tags the
 * row with a schedule URL. The URL is built from the channel id and the favorites-only and
 * provider-only flags.
 */
package ro.ixvibex.mobile.tvschedule.viewholder;

import android.view.View;

import ro.ixvibex.mobile.IxvibexUrls;
import ro.ixvibex.mobile.tvschedule.R;
import ro.ixvibex.mobile.tvschedule.viewmodel.TVChannelItem;

public class TvChannelItemViewHolder extends BaseTvChannelItemViewHolder {

    public TvChannelItemViewHolder(View view) {
        super(view);
    }

    @Override
    public void onBindItem(TVChannelItem item, int position) {
        // The base binding runs first, so this class only adds the link tag on top of it.
        super.onBindItem(item, position);

        if (item.isLinkToChannelSchedule()) {
            itemView.setTag(R.id.view_tag_url_link, IxvibexUrls.getTvChannelScheduleUrl(item.getTvChannel().getId(),
                    item.isSourceFavoritesOnly(), item.isSourceProviderOnly()));
        }
    }

}
