/*
 * Keeps the list of TV rows that the RecyclerView adapter shows and handles user actions on those
 * rows: marking favourite channels, opening links, expanding descriptions and setting or removing
 * TV alarms. Listeners are attached to each view holder as it is created, and one
 * onClick/onLongClick pair tells rows apart by view tags. An alarm set by click goes through a
 * popup, with the alarm held in pendingTvAlarm until the popup reports an offset or a cancel; a
 * long click sets the alarm at once with a fixed offset. Item changes do not notify the adapter,
 * so callers follow them with notifyDataSetChanged or notifyItemMoved. setRecyclerView must run
 * before any snackbar, scroll or getRecyclerView use.
 */
package ro.ixvibex.mobile.tvschedule;

import com.squareup.picasso.Picasso;

import util.StringUtils;
import util.CurrentTimeMinutes;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ro.ixvibex.mobile.alarms.ITvAlarmsManager;
import ro.ixvibex.mobile.alarms.TvAlarm;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.notification.NotificationHelper;
import ro.ixvibex.mobile.core.permissions.IPermissionsManager;
import ro.ixvibex.mobile.core.tv.ITvChannelsManager;
import ro.ixvibex.mobile.tvschedule.alarm.AlarmPopupHandler;
import ro.ixvibex.mobile.tvschedule.alarm.IAlarmPopupHandler;
import ro.ixvibex.mobile.tvschedule.alarm.IAlarmPopupListener;
import ro.ixvibex.mobile.tvschedule.viewholder.BaseTvChannelItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewholder.ErrorItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewholder.NotMovieTvEventItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewholder.SectionHeaderViewHolder;
import ro.ixvibex.mobile.tvschedule.viewholder.TextLinkItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewholder.TvAlarmItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewholder.TvEventItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewholder.TvListItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewholder.WeekDaysChooserItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewmodel.TVChannelItem;
import ro.ixvibex.mobile.tvschedule.viewmodel.TvListItem;
import ro.ixvibex.mobile.utils.view.ToastUtil;

/**
 * Union of implementation for all classes that handle items from tv lists.
 */
public class TvListHandler implements ITvListHandler, IItemViewHolderListener, View.OnClickListener, View.OnLongClickListener,
        IAlarmPopupListener, RecyclerView.RecyclerListener {

    /**
     * Used to build dialogs, read system services and start the settings screens from the alarm
     * permission dialogs.
     */
    private final Context context;
    private final IAlarmPopupHandler alarmPopupHandler;
    private final Resources resources;
    private final TvRecycleViewAdapter recycleViewAdapter;
    /**
     * The same list instance is handed to the adapter, so changes made here are what the adapter
     * shows after a notify call.
     */
    private final ArrayList<TvListItem> tvListItems;
    /**
     * Null until setRecyclerView is called; snackbars and scrollToPosition depend on it.
     */
    private RecyclerView recyclerView;
    /**
     * These four listeners only reach a view holder inside onViewHolderCreated, so they must be
     * set before holders are created; later changes do not update holders that already exist.
     */
    private SectionHeaderViewHolder.OnActionClickListener onActionClickListener;
    private WeekDaysChooserItemViewHolder.OnSelectedDayChangeListener onSelectedDayChangeListener;
    private TextLinkItemViewHolder.OnLinkClickListener onLinkClickListener;
    private ErrorItemViewHolder.OnRetryButtonClickListener onRetryButtonClickListener;
    /**
     * Created on first use and then reused, so removeLoadingItem can find the same instance in the
     * list.
     */
    private TvListItem loadingItem;
    /**
     * The alarm waiting for the popup to return a notification offset; null when no popup is
     * pending.
     */
    private TvAlarm pendingTvAlarm;

    public TvListHandler(Context context) {
        this.context = context;
        this.resources = context.getResources();
        this.tvListItems = new ArrayList<>();
        // The adapter gets this handler and the shared list.
        recycleViewAdapter = new TvRecycleViewAdapter(tvListItems, this);

        alarmPopupHandler = new AlarmPopupHandler(context);
    }

    /**
     * Will check if all permissions required for TV alarm
     * are granted, and shows a warning dialog to user if needed.
     *
     * TvEvent alarms require the POST_NOTIFICATIONS permission, the tv alarms and push
     * notifications channels enabled, and (starting with Build.VERSION_CODES.S) the
     * SCHEDULE_EXACT_ALARM permission granted.
     * Will show an appropriate message to user whenever any of requirements is missing.
     *
     * @return true if all requirements are met, false otherwise
     */
    private boolean checkTvAlarmsPermissions() {
        // Notification permission and both channels are checked first; only when all three pass is
        // the exact-alarm check reached, so each call shows at most one dialog.
        if ((SharedServices.getService(IPermissionsManager.class)
                .hasPermission(Manifest.permission.POST_NOTIFICATIONS)
                && NotificationHelper.isTvAlarmsNotificationsChannelEnabled(context)
                        && NotificationHelper.isPushNotificationsChannelEnabled(context))) {
            // canScheduleExactAlarms only exists from API level S, so older versions skip this
            // check and return true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    && !((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).canScheduleExactAlarms()) {
                showWarningDialog(resources.getString(R.string.set_alarm_needs_schedule_alarm_permission_warning),
                        () -> {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                            // The package URI opens this app's entry in the exact-alarm settings
                            // screen.
                            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                            // If the settings screen cannot be started, the error is dropped and
                            // the user stays on the list.
                            try {
                                context.startActivity(intent);
                            } catch (Exception ignore) {}
                        });
                return false;
            }
        } else {
            showWarningDialog(resources.getString(R.string.set_alarm_needs_notifications_permission_warning),
                    () -> {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                        try {
                            context.startActivity(intent);
                        } catch (Exception ignore) {}
                    });
            return false;
        }
        return true;
    }

    /**
     * Sets a new tv alarm.
     * @param tvAlarm alarm to set
     * @param notificationOffset minutes before the event when the notification is shown
     */
    private void setTvAlarm(TvAlarm tvAlarm, int notificationOffset) {
        // All times are whole minutes. Example: event at minute 1000 with offset 5. At now=996 the
        // first check passes (996 < 1000), but 996 >= 995, so the "notification in the past"
        // message is shown and nothing is saved. At now=994 the alarm is saved.
        long now = CurrentTimeMinutes.get();
        if (now >= tvAlarm.getTimestampInMinutes()) {
            ToastUtil.showSnackbar(recyclerView,
                    resources.getString(R.string.message_alarm_in_the_past));
            return;
        }
        if (now >= tvAlarm.getTimestampInMinutes() - notificationOffset) {
            ToastUtil.showSnackbar(recyclerView,
                    resources.getString(R.string.message_alarm_notification_in_the_past));
            return;
        }
        // The offset is stored on the alarm before the alarms manager receives it.
        tvAlarm.setNotificationOffsetMinutes(notificationOffset);
        SharedServices.getService(ITvAlarmsManager.class).setAlarm(tvAlarm);
        // Rebinds every row so each alarm indicator shows the new state.
        notifyDataSetChanged(); // update all alarms UI components
        // Display a success message to user
        ToastUtil.showSnackbar(recyclerView,
                resources.getString(R.string.message_alarm_set));
    }

    /**
     * Displays a dialog with a message, apply action (positive) and cancel (negative) buttons.
     * @param message message to display
     * @param okRunnable runnable to execute when apply button is clicked
     */
    private void showWarningDialog(String message, Runnable okRunnable) {
        // The cancel button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setPositiveButton(R.string.label_ok, (dialogInterface, i) -> okRunnable.run())
                .setNegativeButton(R.string.label_cancel, null)
                .setMessage(message)
                .create()
                .show();
    }

    /**
     * Changes a TvAlarm state (add new/remove)
     * @param timeTextView text view which was clicked
     * @param tvAlarm tv alarm to toggle state
     */
    private void toggleAlarm(TextView timeTextView, TvAlarm tvAlarm) {
        // When removeAlarm returns true, the alarm is treated as removed; otherwise a new alarm is
        // started, and permissions are checked before the popup opens.
        if(SharedServices.getService(ITvAlarmsManager.class).removeAlarm(tvAlarm.getEventId())){
            // Update left drawable icon
            timeTextView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_alert,
                    0,
                    0,
                    0
            );
            // The clicked view's icon is reset right away, then all rows are rebound.
            notifyDataSetChanged(); // to update state of all tv shows
        } else {
            if (!checkTvAlarmsPermissions()) {
                return;
            }
            // Stored because the chosen offset comes back later through
            // onNotificationOffsetSelected or onCancel.
            pendingTvAlarm = tvAlarm;
            alarmPopupHandler.showAlarmPopup(this);
        }
    }

    @Override
    public void addItem(TvListItem tvListItem) {
        tvListItems.add(tvListItem);
    }

    @Override
    public void addLoadingItem() {
        // A single loading row instance is reused across calls.
        if (loadingItem == null) {
            loadingItem = new TvListItem(TvListItemType.LOADING);
        }
        tvListItems.add(loadingItem);
    }

    @Override
    public void clearItems() {
        tvListItems.clear();
    }

    @Override
    public TvListItem getItemAt(int position) {
        return tvListItems.get(position);
    }

    @Override
    public int getItemsCount() {
        return tvListItems.size();
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void moveListItem(int fromPosition, int toPosition) {
        // toPosition is an index into the list after removal. Example: [A,B,C] moved 0→2 becomes
        // [B,C] and then [B,C,A]. This only changes data; call notifyItemMoved afterwards.
        TvListItem itemToMove = tvListItems.remove(fromPosition);
        tvListItems.add(toPosition, itemToMove);
    }

    @Override
    public void notifyDataSetChanged() {
        recycleViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyItemMoved(int fromPosition, int toPosition) {
        recycleViewAdapter.notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onCancel() {
        // Drops the pending alarm so a later selection cannot reuse it.
        pendingTvAlarm = null;
    }

    @Override
    public void onClick(View v) {
        // Checks run in order: favourite checkbox, URL tag, alarm tag, non-movie description tag.
        // The first match handles the click and returns, and views with none of these tags are
        // ignored.
        if (v instanceof CheckBox) {
            TVChannelItem tvChannelListItem = (TVChannelItem) v
                    .getTag(R.id.view_tag_tv_channel_item);
            if (tvChannelListItem != null) {
                boolean isChecked = ((CheckBox) v).isChecked();
                // The row model is updated first, then the choice is saved through the channels
                // manager by channel id.
                tvChannelListItem.setFavorite(isChecked);

                if (isChecked) {
                    SharedServices.getService(ITvChannelsManager.class).setFavouriteTVChannel(
                            tvChannelListItem.getTvChannel().getId());
                } else {
                    SharedServices.getService(ITvChannelsManager.class).removeFavouriteTVChannel(
                            tvChannelListItem.getTvChannel().getId());
                }
            }
            return;
        }

        String webUrl = (String) v.getTag(R.id.view_tag_url_link);
        // A null or empty URL falls through to the alarm check.
        if (!StringUtils.isEmpty(webUrl)) {
            onLinkClickListener.onLinkClick(webUrl);
            return;
        }

        TvAlarm tvAlarm = (TvAlarm) v.getTag(R.id.view_tag_alarm);
        if(tvAlarm != null) {
            // Only the time text views of event and alarm rows carry the alarm tag, which is why
            // the cast to TextView is made.
            toggleAlarm((TextView)v, tvAlarm);
            return;
        }

        NotMovieTvEventItemViewHolder notMovieTvEventItemViewHolder = (NotMovieTvEventItemViewHolder) v
                .getTag(R.id.view_tag_not_movie_tv_show);
        if (notMovieTvEventItemViewHolder != null) {
            notMovieTvEventItemViewHolder.toggleDescription();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        TvAlarm tvAlarm = (TvAlarm) v.getTag(R.id.view_tag_alarm);
        // Returns true for any view with an alarm tag, even when nothing is set, so the long click
        // is consumed and no click follows it.
        if(tvAlarm != null) {
            if (checkTvAlarmsPermissions()) {
                // A long click never removes an existing alarm; only a click toggles it off.
                if(!SharedServices.getService(ITvAlarmsManager.class).hasAlarm(tvAlarm.getEventId())) {
                    // long click sets the alarm directly, with a 5 minutes notification offset
                    setTvAlarm(tvAlarm, Constants.TV_ALARM_LONG_CLICK_OFFSET_MINUTES);
                }
            }
            return true;
        }

        return false;
    }

    @Override
    public void onNotificationOffsetSelected(int notificationOffset) {
        // Set alarm with the notificationOffset provided by user in the
        // alarmPopupHandler
        setTvAlarm(pendingTvAlarm, notificationOffset);
        // Cleared after use so the next popup starts without a leftover alarm.
        pendingTvAlarm = null;
    }

    @Override
    public void onViewHolderBound(TvListItemViewHolder<?> tvListItemViewHolder, TvListItem tvListItem) {
        // nothing to do in this handler
    }

    @Override
    public void onViewHolderCreated(TvListItemViewHolder<?> tvListItemViewHolder, TvListItemType tvListItemType) {
        // Every row's item view uses this click handler; rows without a known tag do nothing in
        // onClick.
        tvListItemViewHolder.itemView.setOnClickListener(this);
        // The casts depend on each item type being created with the matching view holder class.
        if (tvListItemType == TvListItemType.MOVIE || tvListItemType == TvListItemType.TV_SHOW) {
            ((TvEventItemViewHolder) tvListItemViewHolder).getTimeTextView().setOnClickListener(this);
            ((TvEventItemViewHolder) tvListItemViewHolder).getTimeTextView().setOnLongClickListener(this);
        }
        // Row-specific listeners are read from the fields now, at creation time.
        if (tvListItemType == TvListItemType.TV_ALARM) {
            ((TvAlarmItemViewHolder) tvListItemViewHolder).getTimeTextView().setOnClickListener(this);
            ((TvAlarmItemViewHolder) tvListItemViewHolder).getTimeTextView().setOnLongClickListener(this);
        } else if (tvListItemType == TvListItemType.CHANNEL
                || tvListItemType == TvListItemType.CHANNEL_HEADER) {
            ((BaseTvChannelItemViewHolder) tvListItemViewHolder).getFavoriteCheckBox().setOnClickListener(this);
        } else if (tvListItemType == TvListItemType.WEEK_DAYS) {
            ((WeekDaysChooserItemViewHolder) tvListItemViewHolder).setOnSelectedDayChangeListener(onSelectedDayChangeListener);
        } else if (tvListItemType == TvListItemType.SECTION_HEADER) {
            ((SectionHeaderViewHolder) tvListItemViewHolder).setOnActionClickListener(onActionClickListener);
        } else if (tvListItemType == TvListItemType.ERROR) {
            ((ErrorItemViewHolder) tvListItemViewHolder).setOnRetryButtonClickListener(onRetryButtonClickListener);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Other holder types are ignored.
        if (holder instanceof TvListItemViewHolder<?>) {
            ((TvListItemViewHolder<?>) holder).onItemRecycled();
        }
    }

    @Override
    public void removeLoadingItem() {
        // Removes the first entry equal to the shared loading item; nothing happens if it is
        // absent.
        tvListItems.remove(loadingItem);
    }

    @Override
    public void scrollToPosition(int position) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
                .getLayoutManager();
        // Offset 0 places the item at the top edge of the list; a LinearLayoutManager is expected,
        // which setRecyclerView installs.
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

    @Override
    public void setOnActionClickListener(SectionHeaderViewHolder.OnActionClickListener onActionClickListener) {
        this.onActionClickListener = onActionClickListener;
    }

    @Override
    public void setOnLinkClickListener(TextLinkItemViewHolder.OnLinkClickListener onLinkClickListener) {
        this.onLinkClickListener = onLinkClickListener;
    }

    @Override
    public void setOnRetryButtonClickListener(ErrorItemViewHolder.OnRetryButtonClickListener onRetryButtonClickListener) {
        this.onRetryButtonClickListener = onRetryButtonClickListener;
    }

    @Override
    public void setOnSelectedDayChangeListener(WeekDaysChooserItemViewHolder.OnSelectedDayChangeListener onSelectedDayChangeListener) {
        this.onSelectedDayChangeListener = onSelectedDayChangeListener;
    }

    /**
     * Call once per RecyclerView: each call adds another divider decoration and another scroll
     * listener.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.addItemDecoration(new ListDividerItemDecoration(
                resources.getDimension(R.dimen.list_divider_height),
                resources.getColor(R.color.list_divider)));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.recyclerView.getContext());
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setAdapter(recycleViewAdapter);
        // Routes recycled holders to onViewRecycled so they can release their resources.
        this.recyclerView.setRecyclerListener(this);

        final Picasso picasso = SharedServices.getService(Picasso.class);
        // The tag is resumed at setup and whenever scrolling returns to idle, and paused while
        // the list is dragging or settling.
        picasso.resumeTag(Constants.PICASSO_TV_LIST_IMAGE_TAG);
        // Image loads tagged for the TV list pause while the list is dragging or settling and
        // resume once scrolling is idle.
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    picasso.resumeTag(Constants.PICASSO_TV_LIST_IMAGE_TAG);
                } else {
                    picasso.pauseTag(Constants.PICASSO_TV_LIST_IMAGE_TAG);
                }
            }
        });
    }
}
