/*
 * Extends the channel row with a logo loaded through the shared Picasso instance and a schedule
 * link stored on the row view.
 */
package ro.ixvibex.mobile.tvschedule.viewholder;

import com.squareup.picasso.Picasso;

import util.StringUtils;

import android.view.View;
import android.widget.ImageView;

import ro.ixvibex.mobile.IxvibexUrls;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.tvschedule.R;
import ro.ixvibex.mobile.tvschedule.viewmodel.TVChannelItem;

public class ChannelHeader2ItemViewHolder extends BaseTvChannelItemViewHolder {
    private final ImageView logoImageView;

    public ChannelHeader2ItemViewHolder(View itemView) {
        super(itemView);
        logoImageView = itemView.findViewById(R.id.logoImageView);
    }

    @Override
    public void onBindItem(TVChannelItem item, int position) {
        super.onBindItem(item, position);
        // The link is built from the channel id and both source flags, so the schedule it points
        // to matches this row's filtered source.
        itemView.setTag(R.id.view_tag_url_link,
                IxvibexUrls.getTvChannelScheduleUrl(item.getTvChannel().getId(), item.isSourceFavoritesOnly(), item.isSourceProviderOnly()));

        String iconUrl = item.getTvChannel().getIconUrl();
        if (!StringUtils.isEmpty(iconUrl)) {
            SharedServices.getService(Picasso.class).load(iconUrl).into(logoImageView);
        } else {
            // The cast picks Picasso's String overload. A null path starts no download and cancels
            // any request still pending for this view, so a recycled row stops loading the
            // previous channel's logo.
            SharedServices.getService(Picasso.class).load((String) null).into(logoImageView);
        }
    }
}
