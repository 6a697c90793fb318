/*
 * Binds a section header row made of a title and an optional action label. A click on the action
 * is forwarded to a registered listener, together with the header's action id, its action param
 * and the list position. onBindItem stores the item as the action view's tag and remembers the
 * position, and onClick reads both back, so a click always reports the most recent bind. The
 * action is hidden when the header has no action. Its padding switches between two dimension
 * resources according to the header's small-height flag.
 */
package ro.ixvibex.mobile.tvschedule.viewholder;

import android.view.View;
import android.widget.TextView;

import ro.ixvibex.mobile.tvschedule.R;
import ro.ixvibex.mobile.tvschedule.viewmodel.SectionHeader;

public class SectionHeaderViewHolder extends TvListItemViewHolder<SectionHeader> implements View.OnClickListener {

    public interface OnActionClickListener {
        
        /**
         * onClick ignores the returned boolean.
         */
        public boolean onActionClick(int actionId, Object actionParam, int listPosition);
        
    }

    private final TextView titleTextView;
    
    private final TextView actionTextView;
    
    private final int normalPadding;
    
    private final int smallPadding;
    
    /**
     * Overwritten on each bind. onClick passes it as the list position, so it always matches the
     * item the view currently shows.
     */
    private int currentListPosition;
    
    private OnActionClickListener onActionClickListener;

    public SectionHeaderViewHolder(View view) {
        super(view);
        
        titleTextView = view.findViewById(R.id.titleTextView);
        actionTextView = view.findViewById(R.id.actionTextView);
        
        // Only the action label is clickable here, not the whole header row.
        actionTextView.setOnClickListener(this);
        
        // getDimension returns a float pixel size, which is rounded to whole pixels for
        // setPadding.
        this.normalPadding = Math.round(view.getResources().getDimension(R.dimen.margin_large));
        this.smallPadding = Math.round(view.getResources().getDimension(R.dimen.margin_default));
    }
    
    @Override
    public void onClick(View v) {
        if (onActionClickListener != null) {
            // The tag holds the header stored by the latest onBindItem, so the action id and param
            // belong to the item currently on screen.
            SectionHeader sectionHeader = (SectionHeader) v.getTag();
            onActionClickListener.onActionClick(sectionHeader.getActionId(), sectionHeader.getActionParam(),
                    currentListPosition);
        }
    }
    
    public void setOnActionClickListener(OnActionClickListener onActionClickListener) {
        this.onActionClickListener = onActionClickListener;
    }

    @Override
    public void onBindItem(SectionHeader item, int position) {
        this.currentListPosition = position;
        
        titleTextView.setText(item.getTitle());
        
        actionTextView.setText(item.getActionLabel());
        actionTextView.setTag(item);

        // an action id of -1 means the header has no action
        if (item.getActionId() == SectionHeader.ACTION_ID_NONE) {
            // INVISIBLE rather than GONE keeps the action's space in the layout.
            actionTextView.setVisibility(View.INVISIBLE);
        } else {
            actionTextView.setVisibility(View.VISIBLE);
        }
        // The same padding is applied to all four sides of the action label.
        if (item.isSmallHeight()) {
            actionTextView.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
        } else {
            actionTextView.setPadding(normalPadding, normalPadding, normalPadding, normalPadding);
        }
        
    }

}
