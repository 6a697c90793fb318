/*
 * Binds a saved TV alarm row: time, title, an alarm icon, optional details and a poster. The icon
 * depends on whether the start is still in the future and whether the alarms manager holds an
 * alarm for the event. The alarm is tagged on the time view only while the start is ahead, and the
 * alarm's URL is always tagged on the row. A non-empty URL decides whether the first two detail
 * lines, the poster and the disclosure icon are shown. All Picasso loads here share one tag
 * constant.
 */
package ro.ixvibex.mobile.tvschedule.viewholder;

import com.squareup.picasso.Picasso;

import util.StringUtils;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ro.ixvibex.mobile.alarms.ITvAlarmsManager;
import ro.ixvibex.mobile.alarms.TvAlarm;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.tvschedule.Constants;
import ro.ixvibex.mobile.tvschedule.R;
import ro.ixvibex.mobile.tvschedule.viewmodel.TVAlarmItem;
import ro.ixvibex.mobile.utils.TimeUtils;

public class TvAlarmItemViewHolder extends TvListItemViewHolder<TVAlarmItem> {

    private final TextView timeTextView;

    private final TextView titleTextView;

    private final ImageView disclosureView;

    private final ImageView posterImageView;

    private final TextView details1TextView;

    private final TextView details2TextView;

    private final TextView details3TextView;

    private final TextView details4TextView;

    private final Resources resources;

    public TvAlarmItemViewHolder(View view) {
        super(view);

        this.resources = view.getResources();

        timeTextView = view.findViewById(R.id.timeTextView);
        titleTextView = view.findViewById(R.id.titleTextView);
        disclosureView = view.findViewById(R.id.disclosureView);
        posterImageView = view.findViewById(R.id.posterImageView);
        details1TextView = view.findViewById(R.id.details1TextView);
        details2TextView = view.findViewById(R.id.details2TextView);
        details3TextView = view.findViewById(R.id.details3TextView);
        details4TextView = view.findViewById(R.id.details4TextView);

        // This row never fills the fifth detail line, so it is hidden once at construction instead
        // of on every bind.
        view.findViewById(R.id.details5TextView).setVisibility(View.GONE);
    }

    public TextView getTimeTextView() {
        return timeTextView;
    }

    @Override
    public void onBindItem(TVAlarmItem item, int position) {
        final TvAlarm alarm = item.getTvAlarm();

        // Converts minutes to milliseconds: 1 minute becomes 60000 ms. The long literal makes the
        // product a long even if the minutes value is an int.
        final long timestamp = alarm.getTimestampInMinutes() * 60000L;

        timeTextView.setText(TimeUtils.timeHHMM(timestamp));

        titleTextView.setText(alarm.getTitle());

        // Only a future start offers a live alarm toggle. A past start gets the disabled icon and
        // no alarm tag.
        if (timestamp > System.currentTimeMillis()) {
            int resId = SharedServices.getService(ITvAlarmsManager.class).hasAlarm(alarm.getEventId()) ? R.drawable.ic_alert_selected
                    : R.drawable.ic_alert;
            timeTextView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
            // The alarm object is kept on the time view under view_tag_alarm. The past branch sets
            // it to null so a recycled view never keeps an earlier row's alarm.
            timeTextView.setTag(R.id.view_tag_alarm, alarm);
        } else {
            timeTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_alert_disabled, 0, 0, 0);
            timeTextView.setTag(R.id.view_tag_alarm, null);
        }

        if (!StringUtils.isEmpty(alarm.getUrl())) {
            details1TextView.setVisibility(View.VISIBLE);
            details2TextView.setVisibility(View.VISIBLE);
            posterImageView.setVisibility(View.VISIBLE);
            details1TextView.setText(item.getDetails1String());
            disclosureView.setVisibility(View.VISIBLE);
            details2TextView.setText(item.getDetails2String(resources));

            final String imageUrl = alarm.getImageUrl();
            // With an image URL, the placeholder shows until the poster loads. Without one, the
            // placeholder resource itself is loaded.
            if (!StringUtils.isEmpty(imageUrl)) {
                SharedServices.getService(Picasso.class).load(imageUrl).tag(Constants.PICASSO_TV_LIST_IMAGE_TAG)
                        .placeholder(R.drawable.movie_poster_placeholder).into(posterImageView);
            } else {
                SharedServices.getService(Picasso.class).load(R.drawable.movie_poster_placeholder).tag(Constants.PICASSO_TV_LIST_IMAGE_TAG)
                        .into(posterImageView);
            }
        } else {
            details1TextView.setVisibility(View.GONE);
            details2TextView.setVisibility(View.GONE);
            posterImageView.setVisibility(View.GONE);
            // INVISIBLE keeps the disclosure icon's space, while the details and poster collapse
            // with GONE.
            disclosureView.setVisibility(View.INVISIBLE);

            // Loading null into the poster view makes Picasso drop any request still pending for
            // this recycled view instead of starting a new one.
            SharedServices.getService(Picasso.class).load((String) null).tag(Constants.PICASSO_TV_LIST_IMAGE_TAG).into(posterImageView);
        }

        // Details 3 and 4 are filled whether or not the alarm has a URL.
        details3TextView.setText(item.getDetails3String(resources));
        details4TextView.setText(item.getDetails4String(resources));

        // Set on every bind, even to an empty or null URL, so the row's link tag always matches
        // the current alarm.
        itemView.setTag(R.id.view_tag_url_link, alarm.getUrl());

    }

}
