/*
 * Shows an error message row with a retry button whose clicks go to one listener set from outside.
 */
package ro.ixvibex.mobile.tvschedule.viewholder;

import android.view.View;
import android.widget.TextView;

import ro.ixvibex.mobile.tvschedule.R;
import ro.ixvibex.mobile.tvschedule.viewmodel.TextItem;

public class ErrorItemViewHolder extends TvListItemViewHolder<TextItem> implements View.OnClickListener {
    private final TextView messageTextView;
    private OnRetryButtonClickListener onRetryButtonClickListener;
    public ErrorItemViewHolder(View itemView) {
        super(itemView);
        messageTextView = itemView.findViewById(R.id.messageTextView);
        // The holder itself handles the retry button's clicks, so onClick does not look at the
        // clicked view.
        itemView.findViewById(R.id.retryButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // There is no null check here, so setOnRetryButtonClickListener must run before the button
        // can be clicked.
        onRetryButtonClickListener.onRetryButtonClicked();
    }

    public void setOnRetryButtonClickListener(OnRetryButtonClickListener onRetryButtonClickListener) {
        this.onRetryButtonClickListener = onRetryButtonClickListener;
    }

    public interface OnRetryButtonClickListener {
        void onRetryButtonClicked();
    }

    @Override
    public void onBindItem(TextItem item, int position) {
        messageTextView.setText(item.getText());
    }
}
