/*
 * Every test builds a new open helper, table, DatabaseService and TvAlarmsManager, with the clock
 * held at NOW minutes. The tests compare the manager's answers with the rows that storedAlarms
 * reads. This works because the service runs queued queries one after another, so a read queued
 * last sees every earlier write. The last test checks that a throwing query blocks neither its
 * waiter nor the queue.
 */
package ro.ixvibex.mobile.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import ro.ixvibex.mobile.app.database.IxvibexDatabaseOpenHelper;
import ro.ixvibex.mobile.database.DatabaseService;
import ro.ixvibex.mobile.database.IQuery;
import ro.ixvibex.mobile.database.IQueryFuture;

/**
 * The alarms as the application wires them: TvAlarmsManager over TvAlarmsTable in the app's
 * SQLite database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TvAlarmsManagerTest {

    /**
     * A fixed minute count; alarms at NOW plus or minus 30 or 60 fall clearly before or after it.
     */
    private static final int NOW = 29_000_000;

    private final TimeProvider timeProvider = new TimeProvider() {
        @Override
        public int currentTimeInMinutes() {
            return NOW;
        }
    };

    private DatabaseService databaseService;
    private TvAlarmsTable table;
    private TvAlarmsManager manager;

    @Before
    public void setUp() {
        Application context = RuntimeEnvironment.getApplication();
        IxvibexDatabaseOpenHelper openHelper = new IxvibexDatabaseOpenHelper(context);
        table = new TvAlarmsTable();
        openHelper.addTable(table);
        databaseService = new DatabaseService(openHelper);
        manager = new TvAlarmsManager(databaseService, table, new TvAlarmsNotificationsManager(context), timeProvider);
    }

    private static TvAlarm alarm(int eventId, int start, int offset) {
        // Not acknowledged, titled "Show <id>", with the remaining text fields empty.
        return new TvAlarm(eventId, start, offset, false, "Show " + eventId, "Channel", "1", "", "", "", "", "", "");
    }

    /** Reads the table after every query queued before. */
    private List<TvAlarm> storedAlarms() throws InterruptedException {
        // The cast gives the lambda its query type, so executeQueryAsync returns a future of the
        // alarm list.
        return databaseService.executeQueryAsync((IQuery<List<TvAlarm>>) (SQLiteDatabase db) -> table.getTvAlarms(db)).waitForResult();
    }

    @Test
    public void setListRemoveAndAcknowledgeAlarms() throws Exception {
        manager.setAlarm(alarm(1, NOW + 60, 5));
        manager.setAlarm(alarm(2, NOW + 30, 5));
        // Starts 30 minutes before NOW, so getNextAlarms skips it, though hasAlarm and the table
        // keep it; the other two come back in start order, 2 at NOW+30 before 1 at NOW+60.
        manager.setAlarm(alarm(3, NOW - 30, 5));

        List<TvAlarm> next = manager.getNextAlarms();
        assertEquals(2, next.size());
        assertEquals(2, next.get(0).getEventId());
        assertEquals(1, next.get(1).getEventId());
        assertTrue(manager.hasAlarm(3));
        assertEquals(3, storedAlarms().size());

        assertTrue(manager.removeAlarm(2));
        // removeAlarm reports whether a stored alarm was removed, so a second call returns false.
        assertFalse(manager.removeAlarm(2));
        assertFalse(manager.hasAlarm(2));
        assertEquals(2, storedAlarms().size());

        // Only event 1 is marked, both in memory and in its row, as the loop below checks.
        manager.setAlarmsAcknowledged(new int[] {1});
        assertTrue(manager.getAlarmsWithEventIds(new int[] {1}).get(0).isAcknowledged());
        for (TvAlarm stored : storedAlarms()) {
            assertEquals(stored.getEventId() == 1, stored.isAcknowledged());
        }
    }

    @Test
    public void settingAnAlarmAgainReplacesItsRow() throws Exception {
        manager.setAlarm(alarm(7, NOW + 60, 5));
        // Same event id with a 15-minute offset: the row and the in-memory alarm are replaced, not
        // duplicated.
        manager.setAlarm(alarm(7, NOW + 60, 15));

        List<TvAlarm> stored = storedAlarms();
        assertEquals(1, stored.size());
        assertEquals(15, stored.get(0).getNotificationOffsetMinutes());
        assertEquals(15, manager.getAlarmsWithEventIds(new int[] {7}).get(0).getNotificationOffsetMinutes());
    }

    @Test
    public void aFailedQueryCompletesWithNullAndTheNextQueriesStillRun() throws Exception {
        IQueryFuture<Void> failed = databaseService.executeQueryAsync((IQuery<Void>) db -> {
            throw new SQLiteException("disk I/O error");
        });
        // Queued after the failing query; it must still be written.
        manager.setAlarm(alarm(9, NOW + 60, 5));
        AtomicReference<List<TvAlarm>> stored = new AtomicReference<>();
        Thread reader = new Thread(() -> {
            try {
                failed.waitForResult();
                stored.set(storedAlarms());
            } catch (InterruptedException e) {
                // the test fails below
            }
        });
        // The wait runs on a daemon thread that is joined for at most 5 seconds, so a future that
        // never completes fails the test instead of hanging the run.
        reader.setDaemon(true);
        reader.start();
        reader.join(5000);
        // If the reader timed out, stored holds null here and the test fails.
        assertEquals(1, stored.get().size());
        // A listener that comes after the null result hears of it at once
        AtomicBoolean heard = new AtomicBoolean();
        // The future has already completed, so the listener runs at once during registration.
        failed.registerResultListener(result -> heard.set(true));
        assertTrue(heard.get());
    }
}
