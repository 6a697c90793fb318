/*
 * Shows a text item by setting its text on the row's root view, which therefore must be a
 * TextView. The type parameter lets subclasses bind TextItem subtypes.
 */
package ro.ixvibex.mobile.tvschedule.viewholder;

import android.view.View;
import android.widget.TextView;

import ro.ixvibex.mobile.tvschedule.viewmodel.TextItem;

public class TextItemViewHolder<T extends TextItem> extends TvListItemViewHolder<T> {

    public TextItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBindItem(T item, int position) {
        ((TextView) itemView).setText(item.getText());
    }

}
