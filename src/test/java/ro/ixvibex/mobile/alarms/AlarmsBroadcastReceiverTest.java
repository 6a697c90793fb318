package ro.ixvibex.mobile.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import ro.ixvibex.mobile.app.database.IxvibexDatabaseOpenHelper;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.database.DatabaseService;
import ro.ixvibex.mobile.tvschedule.MainScreenTestBase;
import util.CurrentTimeMinutes;

/** The exact alarm and its notification; the alarms manager is built as the app builds it, on a clock the test moves. */
public class AlarmsBroadcastReceiverTest extends MainScreenTestBase {

    private final int start = CurrentTimeMinutes.get();
    private int now = start;
    private TvAlarmsManager alarms;
    private ShadowAlarmManager alarmManager;

    @Before
    public void movableClock() throws InterruptedException {
        Application app = main.getApplication();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // Once the application's own manager has loaded its alarms (it then tells the widget)
        await(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "ixvibex.mobile.widget.REFRESH_ALARMS".equals(i.getAction())));
        IxvibexDatabaseOpenHelper database = new IxvibexDatabaseOpenHelper(app);
        TvAlarmsTable table = new TvAlarmsTable();
        database.addTable(table);
        DatabaseService databaseService = new DatabaseService(database);
        alarms = new TvAlarmsManager(databaseService, table, new TvAlarmsNotificationsManager(app), new TimeProvider() {
            @Override
            public int currentTimeInMinutes() {
                return now;
            }
        });
        // The queries run in order, so once this one is done the manager has loaded its alarms.
        databaseService.executeQueryAsync(db -> null).waitForResult();
        SharedServices.registerService(ITvAlarmsManager.class, alarms);
        alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private void set(int eventId, String title, int startsIn, int leadTime) {
        alarms.setAlarm(new TvAlarm(eventId, start + startsIn, leadTime, false, title, "Canal Unu", "1", "", "", "", "", "", ""));
    }

    /** The clock reaches the next exact alarm, which the system fires. */
    private Notification fireNextAlarm(int minute) {
        ShadowAlarmManager.ScheduledAlarm next = alarmManager.peekNextScheduledAlarm();
        assertEquals((start + minute) * 60000L, next.getTriggerAtMs());
        now = start + minute;
        alarmManager.fireAlarm(next);
        idle();
        return shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    @Test
    @Config(qualifiers = "sw600dp") // on a tablet-sized screen too
    public void theAlarmNotifiesItsShowsAndTheNotificationAcknowledgesThemAndOpensTheAlarmsPage() throws Exception {
        Uri sound = Uri.parse("content://media/internal/audio/media/7");
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("notificationRingtone", sound.toString()).commit();
        set(4, "Documentar", 24, 10);
        set(1, "Știrile serii", 30, 10);
        set(2, "Fotbal", 40, 20);
        set(3, "Film", 300, 5);

        Notification one = fireNextAlarm(14);
        assertEquals("Documentar starts soon", one.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(sound, one.sound);
        one.deleteIntent.send();
        idle();
        assertTrue(alarms.getAlarmsWithEventIds(new int[] {4}).get(0).isAcknowledged());

        Notification two = fireNextAlarm(20);
        assertEquals("2 shows start soon", two.extras.getString(Notification.EXTRA_TITLE));
        // Its tap opens the alarms page: the notified shows first, then the next alarms
        start(shadowOf(two.contentIntent).getSavedIntent());
        assertEquals(Arrays.asList("alarm:Știrile serii", "alarm:Fotbal", "alarm:Documentar", "alarm:Film"), rows());
        assertTrue(alarms.getAlarmsWithEventIds(new int[] {1}).get(0).isAcknowledged());

        // After a restart or an update the next alarm is scheduled again
        for (String action : new String[] {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED}) {
            ((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).cancel(alarmManager.peekNextScheduledAlarm().operation);
            assertNull(alarmManager.peekNextScheduledAlarm());
            main.sendBroadcast(new Intent(action));
            idle();
            assertEquals((start + 295) * 60000L, alarmManager.peekNextScheduledAlarm().getTriggerAtMs());
        }
    }
}
