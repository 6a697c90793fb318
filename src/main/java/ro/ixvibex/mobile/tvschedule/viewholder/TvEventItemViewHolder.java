/*
 * Binds a TV event row in one of three states, chosen by comparing the current time with the
 * event's start and end. An upcoming event gets an alarm toggle tagged on the time view. A live
 * event gets a progress bar and, if the item asks for it, a live channel image. A finished event
 * gets a disabled alarm icon. The widgets are protected and the time view has a public getter;
 * this method fills only the time and title text, the alarm state and the live indicators.
 */
package ro.ixvibex.mobile.tvschedule.viewholder;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Callback;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ro.ixvibex.mobile.IxvibexUrls;
import ro.ixvibex.mobile.alarms.ITvAlarmsManager;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.tvschedule.Constants;
import ro.ixvibex.mobile.tvschedule.R;
import ro.ixvibex.mobile.tvschedule.model.TvEventData;
import ro.ixvibex.mobile.tvschedule.viewmodel.TvEventItem;

public class TvEventItemViewHolder extends TvListItemViewHolder<TvEventItem> {

    protected final TextView timeTextView;

    protected final TextView titleTextView;

    protected final ImageView disclosureView;

    protected final TextView details1TextView;

    protected final TextView details2TextView;

    protected final TextView details3TextView;

    protected final TextView details4TextView;

    protected final TextView details5TextView;

    protected final ImageView posterImageView;

    private final ImageView liveShowProgressIcon;
    
    private final ProgressBar liveShowProgress;

    private final ImageView liveImageView;

    public TvEventItemViewHolder(View view) {
        super(view);

        timeTextView = view.findViewById(R.id.timeTextView);
        titleTextView = view.findViewById(R.id.titleTextView);
        disclosureView = view.findViewById(R.id.disclosureView);
        details1TextView = view.findViewById(R.id.details1TextView);
        details2TextView = view.findViewById(R.id.details2TextView);
        details3TextView = view.findViewById(R.id.details3TextView);
        details4TextView = view.findViewById(R.id.details4TextView);
        details5TextView = view.findViewById(R.id.details5TextView);
        posterImageView = view.findViewById(R.id.posterImageView);
        liveShowProgressIcon = view.findViewById(R.id.liveShowProgressIcon);
        liveShowProgress = view.findViewById(R.id.liveShowProgress);
        liveImageView = view.findViewById(R.id.liveImageView);
    }

    public TextView getTimeTextView() {
        return timeTextView;
    }

    @Override
    public void onBindItem(TvEventItem item, int position) {
        // Read through the getter, so a subclass that overrides getTimeTextView changes which view
        // receives the alarm tag, icon and time text.
        final TextView timeTextView = getTimeTextView();

        final TvEventData tvEventData = item.getTvEvent().getTvEventData();
        final long now = System.currentTimeMillis();
        final long startDate = tvEventData.getStartDate().getMillis();
        final long endDate = tvEventData.getEndDate().getMillis();
        boolean showLiveImage = false;

        // The start is still ahead, so the event counts as upcoming. The alarm can be toggled, and
        // no live progress is shown.
        if (startDate > now) {
            timeTextView.setTag(R.id.view_tag_alarm, item.getTvAlarm());

            int resId = SharedServices.getService(ITvAlarmsManager.class).hasAlarm(item.getTvAlarm().getEventId()) ? R.drawable.ic_alert_selected
                    : R.drawable.ic_alert;
            timeTextView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);

            liveShowProgressIcon.setVisibility(View.GONE);
            liveShowProgress.setVisibility(View.GONE);
        } else {
            // The event has started, so the alarm tag is cleared. This also keeps a recycled view
            // from holding an earlier row's alarm.
            timeTextView.setTag(R.id.view_tag_alarm, null);
            
            timeTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_alert_disabled, 0, 0, 0);
            
            // The event started but has not ended, so it is live.
            if (endDate > now) {
                showLiveImage = item.isShowLiveImage();

                liveShowProgressIcon.setVisibility(View.VISIBLE);
                liveShowProgress.setVisibility(View.VISIBLE);

                // Percentage of the show already elapsed. For a start at 10:00, an end at 11:00
                // and now at 10:15: 100 × 15 / 60 = 25. The multiplication is done in long before
                // the cast. The branch guarantees endDate > now ≥ startDate, so the divisor is
                // positive.
                int progress = (int) (100 * (now - startDate) / (endDate - startDate));
                liveShowProgress.setProgress(progress);
            } else {
                liveShowProgressIcon.setVisibility(View.GONE);
                liveShowProgress.setVisibility(View.GONE);
            }
        }

        // Hidden on every bind. onSuccess shows it only after a live image has actually loaded, so
        // failed loads and non-live rows stay hidden.
        liveImageView.setVisibility(View.GONE);

        if (showLiveImage) {
            SharedServices.getService(Picasso.class).load(IxvibexUrls.getTvChannelLiveImageUrl(item.getTvChannel().getId()))
                    .tag(Constants.PICASSO_TV_LIST_IMAGE_TAG).into(liveImageView, new Callback.EmptyCallback() {
                        
                        @Override
                        public void onSuccess() {
                            liveImageView.setVisibility(View.VISIBLE);
                        }
                    });
        } else {
            // A null load makes Picasso drop any pending live-image request for this recycled
            // view.
            SharedServices.getService(Picasso.class).load((String) null).into(liveImageView);
        }

        timeTextView.setText(item.getTimeString());

        titleTextView.setText(item.getTitleString());
        
    }

}
