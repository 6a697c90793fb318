/*
 * Keeps alarms in an in-memory map keyed by event id and mirrors each change to the database with
 * asynchronous queries, so in-memory reads never wait on the database. The constructor starts an
 * asynchronous load. Until onResult merges it and sets alarmsLoadedFromDatabase, acknowledgement
 * and notification requests are stored and replayed afterwards. Each change then reschedules the
 * single system alarm for the earliest future trigger time and tells the notifications manager
 * that alarms changed. The public methods except scheduleNextAlarm are synchronized on the
 * instance, and onResult locks the same instance.
 */
package ro.ixvibex.mobile.alarms;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import util.StringUtils;
import ro.ixvibex.mobile.database.IDatabaseService;
import ro.ixvibex.mobile.database.IQuery;
import ro.ixvibex.mobile.database.IQueryFuture;

/**
 * Class which has the role of managing the TvAlarms. This class handles the
 * TvAlarms by mirroring their status both in memory and in database. The
 * database persistence ensures persistence between application restarts.
 */
public class TvAlarmsManager implements ITvAlarmsManager, IQueryFuture.IResultListener<List<TvAlarm>> {
    /**
     * Keyed by event id; the one in-memory copy that all reads use.
     */
    private final Map<Integer, TvAlarm> alarmsMap;
    private boolean alarmsLoadedFromDatabase;

    /**
     * Ids acknowledged before the load finished; a second early call replaces the earlier array
     * rather than adding to it.
     */
    private int[] pendingAcknowledgedAlarms;
    /**
     * Records that an early checkPendingAlarms asked for a notification.
     */
    private boolean pendingNotifyCurrentAlarms;

    private final IDatabaseService databaseService;

    private final TimeProvider timeProvider;
    private final Comparator<TvAlarm> triggerTimeTvAlarmComparator;

    private final TvAlarmsTable tvAlarmsTable;

    private final TvAlarmsNotificationsManager tvAlarmsNotificationsManager;

    public TvAlarmsManager(IDatabaseService databaseService, TvAlarmsTable tvAlarmsTable, TvAlarmsNotificationsManager tvAlarmsNotificationsManager,
                           TimeProvider timeProvider) {
        this.databaseService = databaseService;
        this.tvAlarmsTable = tvAlarmsTable;
        this.tvAlarmsNotificationsManager = tvAlarmsNotificationsManager;
        this.timeProvider = timeProvider;

        alarmsMap = new HashMap<Integer, TvAlarm>();
        triggerTimeTvAlarmComparator = new TvAlarmTriggerTimeComparator();
        alarmsLoadedFromDatabase = false;
        pendingAcknowledgedAlarms = null;

        // Starts the load without waiting; the flags above keep early calls from acting on a map
        // not yet merged.
        getAlarmsFromDatabase();
    }

    /**
     * Marks only alarms present in the map in memory, but the database update gets the whole
     * array, including ids with no alarm loaded.
     */
    private void acknowledgeAlarms(final int[] eventIds) {
        if(eventIds == null) {
            return;
        }

        for(int eventId : eventIds) {
            final TvAlarm alarm = alarmsMap.get(eventId);

            if(alarm != null) {
                alarm.setAcknowledged(true);
            }
        }

        databaseService.executeQueryAsync(new IQuery<Void>() {
            @Override
            public Void execute(SQLiteDatabase database) {
                tvAlarmsTable.setTvAlarmsAcknowledged(database, eventIds);
                return null;
            }
        });
    }

    private void getAlarmsFromDatabase() {
        IQueryFuture<List<TvAlarm>> tvAlarmsFuture = databaseService.executeQueryAsync(new IQuery<List<TvAlarm>>() {
            @Override
            public List<TvAlarm> execute(SQLiteDatabase database) {
                // Old rows are deleted in the same query before reading, so the returned list
                // excludes the rows this deletion removes.
                tvAlarmsTable.deleteOldAlarms(database);
                return tvAlarmsTable.getTvAlarms(database);
            }
        });
        // This manager is the listener, so the result arrives in onResult.
        tvAlarmsFuture.registerResultListener(this);
    }

    private Iterator<TvAlarm> getSortedAlarmsIterator() {
        final List<TvAlarm> sortedAlarms = new ArrayList<TvAlarm>(alarmsMap.values());
        Collections.sort(sortedAlarms, triggerTimeTvAlarmComparator);
        return sortedAlarms.iterator();
    }

    /**
     * An alarm is due when its trigger time has passed, it is not acknowledged, and it started
     * less than a day ago. With now 995, start 1000 and offset 10, 990 <= 995 and 1000 > 995 -
     * 1440, so it is shown. At now 2500 the start 1000 is not above 1060, so it is skipped.
     */
    private void notifyCurrentAlarms() {
        final List<TvAlarm> alarms = new ArrayList<TvAlarm>(alarmsMap.values());

        final int currentTime = timeProvider.currentTimeInMinutes();
        final List<TvAlarm> dueAlarms = new ArrayList<TvAlarm>();
        for(TvAlarm alarm : alarms) {
            if(alarm.getTimestampInMinutes() - alarm.getNotificationOffsetMinutes() <= currentTime
                    && !alarm.isAcknowledged()
                    && alarm.getTimestampInMinutes() > currentTime - TvAlarmsConstants.ADD_NOTIFICATION_MAX_ALARM_OFFSET_MINUTES) {
                dueAlarms.add(alarm);
            }
        }

        // With no due alarm the existing notification is left as it is.
        if(dueAlarms.size() > 0) {
            tvAlarmsNotificationsManager.showTvAlarmNotification(dueAlarms);
        }
    }

    /**
     * Checks if any pending alarm is about to trigger in next minutes.
     *
     * @param showNotification if true and the user has pending alarm a notification will be shown
     */
    @Override
    synchronized public void checkPendingAlarms(boolean showNotification) {
        // The replay after the load notifies if any call before it asked for a notification.
        if(!alarmsLoadedFromDatabase) {
            pendingNotifyCurrentAlarms = pendingNotifyCurrentAlarms || showNotification;
            return;
        }

        if(showNotification) {
            notifyCurrentAlarms();
        }
        // Rescheduling runs whether or not a notification was shown, so the next future trigger is
        // armed after each check.
        scheduleNextAlarm();

        tvAlarmsNotificationsManager.notifyAlarmsChanged();
    }

    @Override
    synchronized public String getAlarmsIds() {
        // Ids come in HashMap key order, not sorted by time.
        return StringUtils.join(ALARM_IDS_AS_STRING_SEPARATOR, alarmsMap.keySet());
    }

    /**
     * Returns matching alarms sorted by start time; ids with no alarm are skipped, and an id
     * repeated in eventIds still adds its alarm once because of the break. eventIds must not be
     * null.
     */
    @Override
    synchronized public List<TvAlarm> getAlarmsWithEventIds(int[] eventIds) {
        final List<TvAlarm> alarms = new ArrayList<TvAlarm>();

        final Iterator<TvAlarm> sortedIterator = getSortedAlarmsIterator();
        while(sortedIterator.hasNext()) {
            final TvAlarm alarm = sortedIterator.next();

            for(int eventId : eventIds) {
                if(alarm.getEventId() == eventId) {
                    alarms.add(alarm);
                    break;
                }
            }
        }

        return alarms;
    }

    /**
     * All alarms which are scheduled to trigger.
     */
    @Override
    synchronized public List<TvAlarm> getNextAlarms() {
        // Holds every alarm starting after now, sorted by start, with no upper bound.
        final List<TvAlarm> nextAlarms = new ArrayList<TvAlarm>();
        // An alarm starting at the current minute is excluded, since the test is strictly greater.
        final Iterator<TvAlarm> sortedIterator = getSortedAlarmsIterator();
        final int currentTimeInMinutes = timeProvider.currentTimeInMinutes();

        while(sortedIterator.hasNext()) {
            final TvAlarm alarm = sortedIterator.next();
            if(alarm.getTimestampInMinutes() > currentTimeInMinutes) {
                nextAlarms.add(alarm);
            }
        }

        return nextAlarms;
    }

    /**
     * Checks if event is already an alarm.
     *
     * @param eventId event id
     * @return true if event is already alarm
     */
    @Override
    synchronized public boolean hasAlarm(int eventId) {
        return alarmsMap.containsKey(eventId);
    }

    @Override
    synchronized public boolean removeAlarm(final int eventId) {
        // The map is updated first so reads see the removal before the asynchronous delete runs.
        final TvAlarm removedAlarm = alarmsMap.remove(eventId);

        if(removedAlarm == null) {
            return false;
        } else {
            databaseService.executeQueryAsync(new IQuery<Void>() {
                @Override
                public Void execute(SQLiteDatabase database) {
                    tvAlarmsTable.deleteTvAlarmWithEventId(database, eventId);
                    return null;
                }
            });

            tvAlarmsNotificationsManager.notifyAlarmsChanged();
            scheduleNextAlarm();
            return true;
        }
    }

    /**
     * Cancels the armed system alarm first, so if no alarm triggers in the future none stays
     * armed. It then picks the smallest start minus offset strictly after now. With now 980, A at
     * 1000 offset 10 (990) and B at 995 offset 0 (995), A is scheduled. Ties keep whichever the
     * map yielded first.
     */
    public void scheduleNextAlarm() {
        tvAlarmsNotificationsManager.cancelScheduledAlarm();

        // we need nearest trigger time
        final List<TvAlarm> tvAlarms = new ArrayList<TvAlarm>(alarmsMap.values());
        final int currentTime = timeProvider.currentTimeInMinutes();

        TvAlarm nextAlarmToTrigger = null;
        for(TvAlarm alarm : tvAlarms) {
            if(alarm.getTimestampInMinutes() - alarm.getNotificationOffsetMinutes() > currentTime
                    && (nextAlarmToTrigger == null || (alarm.getTimestampInMinutes() - alarm.getNotificationOffsetMinutes()) < (nextAlarmToTrigger.getTimestampInMinutes() - nextAlarmToTrigger.getNotificationOffsetMinutes()))) {
                nextAlarmToTrigger = alarm;
            }
        }

        // if existing, schedule
        if(nextAlarmToTrigger != null) {
            tvAlarmsNotificationsManager.scheduleAlarm(nextAlarmToTrigger);
        }
    }

    @Override
    synchronized public void setAlarm(final TvAlarm alarm) {
        // Replaces any alarm with the same event id. The row update or insert runs asynchronously.
        alarmsMap.put(alarm.getEventId(), alarm);

        databaseService.executeQueryAsync(new IQuery<Void>() {
            @Override
            public Void execute(SQLiteDatabase database) {
                // If updateExistingAlarm returns null the alarm is inserted as a new row.
                if (tvAlarmsTable.updateExistingAlarm(database, alarm) == null) {
                    tvAlarmsTable.insertObject(database, alarm);
                }
                return null;
            }
        });

        tvAlarmsNotificationsManager.notifyAlarmsChanged();
        scheduleNextAlarm();
    }

    @Override
    synchronized public void setAlarmsAcknowledged(int[] alarmsIds) {
        if(!alarmsLoadedFromDatabase) {
            pendingAcknowledgedAlarms = alarmsIds;
            return;
        }

        acknowledgeAlarms(alarmsIds);

        tvAlarmsNotificationsManager.notifyAlarmsChanged();
    }

    @Override
    public void onResult(List<TvAlarm> tvAlarms) {
        synchronized(this) {
            // A failed load gives null. An alarm set before the load is newer than its row.
            for(TvAlarm tvAlarm : tvAlarms == null ? new ArrayList<TvAlarm>() : tvAlarms) {
                if(!alarmsMap.containsKey(tvAlarm.getEventId())) {
                    alarmsMap.put(tvAlarm.getEventId(), tvAlarm);
                }
            }

            alarmsLoadedFromDatabase = true;

            // Acknowledgements are replayed before notifying, so alarms the user dismissed while
            // loading are not shown again.
            if(pendingAcknowledgedAlarms != null) {
                acknowledgeAlarms(pendingAcknowledgedAlarms);
                pendingAcknowledgedAlarms = null;
            }

            if(pendingNotifyCurrentAlarms) {
                notifyCurrentAlarms();
                pendingNotifyCurrentAlarms = false;
            }

            // Runs after the replays so scheduling sees the merged map.
            scheduleNextAlarm();

            tvAlarmsNotificationsManager.notifyAlarmsChanged();
        }
    }
}
