/*
 * Binds a channel row: the channel name, an optional favorite checkbox, the logical channel
 * numbers and an optional reorder handle. ChannelHeader2ItemViewHolder runs this bind before
 * adding its logo and link.
 */
package ro.ixvibex.mobile.tvschedule.viewholder;

import util.StringUtils;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import ro.ixvibex.mobile.tvschedule.R;
import ro.ixvibex.mobile.tvschedule.viewmodel.TVChannelItem;

public class BaseTvChannelItemViewHolder extends TvListItemViewHolder<TVChannelItem> {
    private final CheckBox favoriteCheckBox;
    private final TextView nameTextView;
    private TextView channelNumberTextView;
    private ImageView reorderImageView;

    public BaseTvChannelItemViewHolder(View itemView) {
        super(itemView);
        // The favorite checkbox and reorder handle may be missing from a layout, so binding checks
        // them for null. The name and channel number views are used unchecked and must exist.
        favoriteCheckBox = itemView.findViewById(R.id.favoriteCheckBox);
        nameTextView = itemView.findViewById(R.id.nameTextView);

        channelNumberTextView = itemView.findViewById(R.id.channelNumberTextView);
        reorderImageView =  itemView.findViewById(R.id.reorderImageView);
    }

    public CheckBox getFavoriteCheckBox() {
        return favoriteCheckBox;
    }

    @Override
    public void onBindItem(TVChannelItem item, int position) {
        nameTextView.setText(item.getTvChannel().getName());
        if (favoriteCheckBox != null) {
            favoriteCheckBox.setChecked(item.isFavorite());
            // The bound item is stored on the checkbox under view_tag_tv_channel_item, so it can
            // be read back from the checkbox view itself.
            favoriteCheckBox.setTag(R.id.view_tag_tv_channel_item, item);
        }
        if (StringUtils.isEmpty(item.getLogicalNumbersText())) {
            // INVISIBLE keeps the number's space in the row, and clearing the text drops any
            // number left over from an earlier bind of this recycled holder.
            channelNumberTextView.setVisibility(View.INVISIBLE);
            channelNumberTextView.setText("");
        } else {
            channelNumberTextView.setVisibility(View.VISIBLE);
            channelNumberTextView.setText(item.getLogicalNumbersText());
        }

        if (reorderImageView != null) {
            // The reorder handle appears only for favorites-only sources; otherwise GONE frees its
            // space.
            if (item.isSourceFavoritesOnly()) {
                reorderImageView.setVisibility(View.VISIBLE);
            } else {
                reorderImageView.setVisibility(View.GONE);
            }
        }
    }
}
