/*
 * Covers the channel schedule pager and its list. It checks opening from a URL that names the
 * channel, date and show; swiping between channels; today's Now and Next view and the day chooser;
 * in-house and URL ad frames; a server error with retry and the in-memory cache; and alarms set
 * from a show's time. Expected shows are fetched from the same API the app reads, so tests pick
 * shows without hard-coding most titles. The date constants are computed once, when the class
 * loads.
 */
package ro.ixvibex.mobile.tvschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import app.http.ApiClient;
import ro.ixvibex.mobile.IxvibexUrls;
import ro.ixvibex.mobile.alarms.ITvAlarmsManager;
import ro.ixvibex.mobile.alarms.TvAlarm;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.tv.ITvChannelsManager;
import ro.ixvibex.mobile.tvschedule.model.TvChannelSchedule;
import ro.ixvibex.mobile.tvschedule.model.TvEvent;
import ro.ixvibex.mobile.tvschedule.viewmodel.TvEventItem;
import ro.ixvibex.mobile.utils.TimeUtils;

/** The channel schedule pages, and the alarms set from a show's time. */
public class TvChannelScheduleTest extends MainScreenTestBase {

    /**
     * Taken from the TV schedule's current date. FROM_TOMORROW is the from_date query part in
     * dd.MM.yyyy form, and TOMORROW_HEADER is the date header row the list shows for that day.
     */
    private static final LocalDate TOMORROW = TimeUtils.getTvScheduleCurrentDate().plusDays(1);
    private static final String FROM_TOMORROW = "&from_date=" + TOMORROW.toString("dd.MM.yyyy");
    private static final String TOMORROW_HEADER = "header:" + TimeUtils.formatLocalDateForPrint(TOMORROW);

    /**
     * Extra query or fragment text is appended to the schedule URL, which is then followed as a
     * link; an empty string opens today's schedule.
     */
    private BaseTvFragment openSchedule(String channelId, boolean favorites, boolean provider, String more) {
        return open(IxvibexUrls.getTvChannelScheduleUrl(channelId, favorites, provider) + more);
    }

    private ViewPager pager() {
        // The schedule page's root view is the ViewPager that holds one list per channel.
        return (ViewPager) page().getView();
    }

    /**
     * Takes the events of the first schedule the API returns for that channel and day. Indexing
     * [0] assumes the response has at least one schedule.
     */
    private static TvEvent[] shows(String channelId, LocalDate date) throws Exception {
        return SharedServices.getService(ApiClient.class).fetch(IxvibexUrls.getTvChannelScheduleApiUrl(channelId,
                TimeUtils.formatLocalDateForApiCall(date)), TvChannelSchedule[].class)[0].getTvEvents();
    }

    @Test
    public void opensTheUrlsChannelsDateAndShowAndSwipesBetweenChannels() throws Exception {
        ITvChannelsManager channels = SharedServices.getService(ITvChannelsManager.class);
        channels.setFavouriteTVChannels(Arrays.asList("1", "3"));
        // The seventh show tomorrow. Its event id goes into the alarmContainer_ fragment so that
        // the page scrolls to that show.
        TvEvent chosen = shows("3", TOMORROW)[6];
        BaseTvFragment page = openSchedule("3", true, false, FROM_TOMORROW + "#alarmContainer_" + chosen.getTvEventData().getId());
        // With favourites only, the pager has one page for each favourite (1 and 3), and channel 3
        // is the second page, at index 1.
        assertEquals(2, pager().getAdapter().getCount());
        assertEquals(1, pager().getCurrentItem());
        // The list starts with the day chooser, then the channel header (starred as a favourite),
        // then tomorrow's header, because from_date chose tomorrow.
        assertEquals(Arrays.asList("days", "channel:Cinema Plus*", TOMORROW_HEADER), rows().subList(0, 3));
        LinearLayoutManager layout = (LinearLayoutManager) page.getTvListHandler().getRecyclerView().getLayoutManager();
        // The show named in the anchor is the first visible row.
        assertEquals(rows().indexOf("show:" + chosen.getTitle()), layout.findFirstVisibleItemPosition());

        // A swipe to the first favourite: its schedule for the same day
        pager().setCurrentItem(0);
        // The newly shown page loads its own list, so the test waits until its LOADING row is
        // gone.
        await(() -> !rows().contains("LOADING"));
        assertEquals("Canal Unu", main.getTitle().toString());
        assertEquals("channel:Canal Unu*", rows().get(1));
        // The swipe also sends a screen view named after the channel.
        assertTrue(screenViews.contains("program-tv/Canal Unu"));

        // The provider's channels only
        channels.setSelectedTvServiceProvider(channels.getTvServiceProviders()[1]);
        openSchedule("4", false, true, "");
        // Limited to the selected provider's channels, the pager has four pages, and channel 4 is
        // the third, at index 2.
        assertEquals(4, pager().getAdapter().getCount());
        assertEquals(2, pager().getCurrentItem());
    }

    @Test
    public void todayShowsNowAndNextHidesPastShowsAndTheDayChooserLoadsAnotherDay() throws Exception {
        BaseTvFragment page = openSchedule("2", false, false, "");
        List<String> rows = rows();
        // For today, row 2 is the Now header with its earlier-shows action. Row 3 is the show on
        // now, whose end time has not passed.
        assertEquals("header:Now|Show earlier shows", rows.get(2));
        assertTrue(((TvEventItem) page.getTvListHandler().getItemAt(3)).getTvEvent().getTvEventData().getEndDate().isAfterNow());
        // Next heads the first show after the one on now, when there is one
        boolean later = Arrays.stream(shows("2", TimeUtils.getTvScheduleCurrentDate())).anyMatch(e -> e.getTvEventData().getStartDate().isAfterNow());
        // The Next header appears exactly when the directly fetched day has a show that starts
        // after now.
        assertEquals(later, rows.contains("header:Next"));

        tapAction(2);
        // Expanding renames the header to Today and brings back past shows such as the morning
        // news.
        assertEquals("header:Today|Hide earlier shows", rows().get(2));
        assertTrue(rows().contains("show:Matinal de știri"));
        tapAction(2);
        // A second tap collapses the list, and the rows equal the first read exactly.
        assertEquals(rows, rows());

        ((RadioGroup) row(0)).getChildAt(2).performClick();
        await(() -> !rows().contains("LOADING"));
        // After a day is chosen there is no Now header; row 2 is tomorrow's date header.
        assertEquals(TOMORROW_HEADER, rows().get(2));
    }

    /**
     * Asserts that the row is an in-house ad (source IXVIBEX) and returns the frame inside its
     * view. As used below, child 0 of the frame is the WebView and child 1 is the view that takes
     * the click.
     */
    private ViewGroup adFrame(int row) {
        assertEquals("ad:IXVIBEX", rows().get(row));
        return (ViewGroup) ((ViewGroup) row(row)).getChildAt(0);
    }

    @Test
    public void inHouseAdFramesShowTheirContentAndOpenTheirTarget() {
        openSchedule("1", false, false, FROM_TOMORROW);
        // On channel 1 tomorrow, the HTML ad sits in the row just above Teleshopping.
        ViewGroup html = adFrame(rows().indexOf("show:Teleshopping") - 1);
        // In base64, so that the '#' and the '%' stay text
        ShadowWebView.LoadData ad = shadowOf((WebView) html.getChildAt(0)).getLastLoadData();
        assertEquals("base64", ad.encoding);
        assertEquals("<b style=\"color:#c00\">Reclamă</b> Oferta zilei: -20%", new String(Base64.decode(ad.data, Base64.DEFAULT), StandardCharsets.UTF_8));
        html.getChildAt(1).performClick();
        // Clicking an HTML ad starts the app's own open-URL action, not a browser view.
        assertEquals("ixvibex.mobile.ACTION_OPEN_URL", shadowOf(main).getNextStartedActivity().getAction());

        openSchedule("2", false, false, FROM_TOMORROW);
        // On channel 2 the URL ad sits two rows below Jurnalul principal. Its WebView loads the
        // banner address, and a click opens the click address with ACTION_VIEW.
        ViewGroup url = adFrame(rows().indexOf("show:Jurnalul principal") + 2);
        assertEquals("https://ads.example/banner", shadowOf((WebView) url.getChildAt(0)).getLastLoadedUrl());
        url.getChildAt(1).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://ads.example/click", browser.getDataString());
    }

    @Test
    public void aServerErrorShowsRetryAndSchedulesComeFromTheMemoryCache() {
        // The API base is pointed at a path under /api/missing/ so the first load fails with a
        // server error. The finally block clears the override even if opening throws, so the retry
        // goes to the normal base.
        IxvibexUrls.setIxvibexApiBaseUrlOverride(server.getBaseUrl() + "/api/missing/");
        try {
            openSchedule("5", false, false, "");
        } finally {
            IxvibexUrls.setIxvibexApiBaseUrlOverride(null);
        }
        // The error row takes the place of the shows under the channel header.
        assertEquals(Arrays.asList("days", "channel:Kids Fun", "error:" + main.getString(R.string.genericServerErrorMessage)), rows());
        // Retry reloads with the normal base URL restored, which gives today's Now view.
        row(2).findViewById(R.id.retryButton).performClick();
        await(() -> !rows().contains("LOADING"));
        assertEquals("header:Now|Show earlier shows", rows().get(2));

        // Requests are counted before the page is reopened. No later request may ask for
        // station_id=5, so the second opening is served from memory.
        int requests = server.getRequests().size();
        openSchedule("5", false, false, "");
        assertEquals("header:Now|Show earlier shows", rows().get(2));
        assertTrue(server.getRequests().subList(requests, server.getRequests().size()).stream().noneMatch(r -> r.contains("station_id=5")));
    }

    /**
     * Taps the time, expects a warning with the given message, accepts it and expects the given
     * settings action to start. Resetting ShadowAlertDialog afterwards stops the next call from
     * reading this dialog.
     */
    private void warnsAndOpensSettings(View time, int message, String settings) {
        time.performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(message), shadowOf(warning).getMessage().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(settings, shadowOf(main).getNextStartedActivity().getAction());
        ShadowAlertDialog.reset();
    }

    /**
     * Returns -1 when no alarm is pending, otherwise the trigger time in milliseconds of the next
     * alarm.
     */
    private long scheduledAt() {
        ShadowAlarmManager.ScheduledAlarm next = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        return next == null ? -1 : next.getTriggerAtMs();
    }

    /**
     * Reads the stored alarm for the show's event id; get(0) assumes that alarm exists.
     */
    private int leadTime(TvAlarm show) {
        return SharedServices.getService(ITvAlarmsManager.class).getAlarmsWithEventIds(new int[] {show.getEventId()}).get(0).getNotificationOffsetMinutes();
    }

    @Test
    public void tappingAShowsTimeSetsOrRemovesItsAlarmWithTheChosenLeadTime() {
        BaseTvFragment page = openSchedule("1", false, false, FROM_TOMORROW);
        TvAlarm show = ((TvEventItem) page.getTvListHandler().getItemAt(3)).getTvAlarm();
        // Alarm timestamps are kept in minutes, so multiplying by 60000 gives the show's start in
        // milliseconds.
        long start = show.getTimestampInMinutes() * 60000L;
        View time = row(3).findViewById(R.id.timeTextView);

        // With exact alarms refused and notifications not granted, the notification warning comes
        // first. Once notifications are granted, the exact-alarm warning follows. Neither case
        // schedules an alarm.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        warnsAndOpensSettings(time, R.string.set_alarm_needs_notifications_permission_warning, Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        warnsAndOpensSettings(time, R.string.set_alarm_needs_schedule_alarm_permission_warning, Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
        assertEquals(-1, scheduledAt());

        // Allowed: the popup's lead time (15 minutes); a second tap removes the alarm
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        time.performClick();
        // Item 3 of the lead-time popup is 15 minutes, so the alarm fires 15 × 60000 ms before the
        // start.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        idle();
        assertNotNull(shown(main.getString(R.string.message_alarm_set)));
        assertEquals(15, leadTime(show));
        assertEquals(start - 15 * 60000L, scheduledAt());
        time.performClick();
        // Tapping the time of a show whose alarm is set cancels that alarm.
        assertEquals(-1, scheduledAt());

        // A long tap: five minutes ahead at once
        assertTrue(time.performLongClick());
        // The long tap sets a 5-minute lead time with no popup, and performLongClick reports the
        // click as handled.
        assertEquals(5, leadTime(show));
        assertEquals(start - 5 * 60000L, scheduledAt());
    }
}
