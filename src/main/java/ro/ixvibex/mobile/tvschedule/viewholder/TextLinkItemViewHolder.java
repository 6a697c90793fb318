/*
 * Binds a text row that carries a URL. It sets the text and stores the item's URL on the row view
 * under the view_tag_url_link key. No click listener is set here, and OnLinkClickListener is not
 * invoked by this class.
 */
package ro.ixvibex.mobile.tvschedule.viewholder;

import android.view.View;
import android.widget.TextView;

import ro.ixvibex.mobile.tvschedule.R;
import ro.ixvibex.mobile.tvschedule.viewmodel.TextLinkItem;

public class TextLinkItemViewHolder extends TextItemViewHolder<TextLinkItem> {

    public interface OnLinkClickListener {

        public void onLinkClick(String link);
    }

    public TextLinkItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBindItem(TextLinkItem item, int position) {
        ((TextView) itemView).setText(item.getText());
        itemView.setTag(R.id.view_tag_url_link, item.getUrl());
    }

}
