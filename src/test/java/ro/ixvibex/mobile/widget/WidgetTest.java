/*
 * Runs the home-screen widget end to end against a local HTTP server. startServer copies the stub
 * data, stamps the schedule with a zone offset in which it is 15:15 at startup, and gives the JVM
 * the same default zone. Each test adds widgets through Robolectric's AppWidgetManager shadow and
 * saves their settings. It reads the list through rows(), which builds the RemoteViewsService and
 * calls its factory. HostShadow records the ids of data-changed notifications, and setUp clears
 * them together with the service's cached factories, so each test sees only its own widgets'
 * calls.
 */
package ro.ixvibex.mobile.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.widget.IRemoteViewsFactory;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import ro.ixvibex.mobile.alarms.ITvAlarmsManager;
import ro.ixvibex.mobile.alarms.TvAlarm;
import ro.ixvibex.mobile.app.mainscreen.IxvibexMainActivity;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.tv.ITvChannelsManager;
import stubs.server.StubServer;

/**
 * The home-screen widget as a launcher drives it: Robolectric's AppWidgetManager hosts the widget
 * views, and the test plays the launcher's part for the list (binding the RemoteViewsService,
 * calling the factory on a binder thread, laying the rows out in the widget's list).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.HostShadow.class)
public class WidgetTest {

    /** Records which widgets were told that their list data changed (the host would reload them). */
    @Implements(AppWidgetManager.class)
    public static class HostShadow extends ShadowAppWidgetManager {
        /**
         * One entry is appended per notified id, so a widget notified twice appears twice;
         * assertRefreshed compares sets, while the reload test compares the exact list.
         */
        static final List<Integer> dataChanged = new ArrayList<>();

        @Implementation
        protected void notifyAppWidgetViewDataChanged(int[] appWidgetIds, int viewId) {
            for (int id : appWidgetIds) {
                dataChanged.add(id);
            }
        }

        @Implementation
        protected void notifyAppWidgetViewDataChanged(int appWidgetId, int viewId) {
            dataChanged.add(appWidgetId);
        }
    }

    private static StubServer server;
    /**
     * Computed once in startServer and read again by the progress check, which measures the time
     * passed since 15:00 in this zone.
     */
    private static ZoneOffset zone;
    /**
     * The machine's zone, restored once the class is done.
     */
    private static TimeZone savedZone;

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    /**
     * The stand-in server and the phone share a zone in which it is 15:15 now, so every channel
     * has a show on now and a next one (15:00 to 16:00 on Canal Unu, a movie 15:00 to 17:00 on
     * Cinema Plus).
     */
    @BeforeClass
    public static void startServer() throws Exception {
        long utc = System.currentTimeMillis() / 1000 % 86400;
        // The offset is the target local second of the day (15:15 is 54900) minus the UTC second,
        // wrapped into -43200..43199 by adding 12 h, taking floorMod over a day and subtracting 12
        // h. At 10:00 UTC, 54900 - 36000 + 43200 = 62100, minus 43200 gives 18900 s, +05:15. At
        // 20:00 UTC the result is -17100 s, -04:45.
        zone = ZoneOffset.ofTotalSeconds((int) Math.floorMod(15 * 3600 + 15 * 60 - utc + 43200, 86400L) - 43200);
        // A copy keeps the checked-in data unchanged when schedules.json is rewritten below.
        Path data = Files.createTempDirectory(Paths.get("target"), "widget-data");
        try (java.util.stream.Stream<Path> files = Files.list(Paths.get("stubs/server/data"))) {
            for (Path file : files.collect(Collectors.toList())) {
                Files.copy(file, data.resolve(file.getFileName()));
            }
        }
        JsonObject schedules = JsonParser.parseString(new String(Files.readAllBytes(data.resolve("schedules.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        // The offset's id, such as +05:15, goes under timeZone, and the JVM default zone gets the
        // same offset further down.
        schedules.addProperty("timeZone", zone.getId());
        Files.write(data.resolve("schedules.json"), schedules.toString().getBytes(StandardCharsets.UTF_8));
        // The server reads the copied directory, so it serves the rewritten schedules.
        server = StubServer.start(0, data);
        System.setProperty("ixvibex.server", server.getBaseUrl());
        savedZone = TimeZone.getDefault();
        org.joda.time.DateTimeZone.getDefault(); // keeps Joda's cached zone the machine's one
        // SimpleTimeZone takes its raw offset in milliseconds and has no daylight rules here, so
        // the offset stays fixed for the whole run.
        TimeZone.setDefault(new SimpleTimeZone(zone.getTotalSeconds() * 1000, "widget-test"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("ixvibex.server");
        // The property and the zone are restored so that later test classes in the same JVM see
        // the machine's settings.
        TimeZone.setDefault(savedZone);
    }

    @Before
    public void setUp() {
        // Drops the ids recorded while earlier tests ran.
        HostShadow.dataChanged.clear();
        // Views applied inside a host view: only there does the list take its remote adapter.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        // Factories are kept per service intent, and widget ids start again at 1 in each test.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(RemoteViewsService.class, "sRemoteViewFactories")).clear();
        // Channels 1 and 3 are the favourites that the TV lists below are expected to show.
        SharedServices.getService(ITvChannelsManager.class).setFavouriteTVChannels(Arrays.asList("1", "3"));
    }

    private int addWidget() {
        // Each call creates a new widget id backed by the list layout.
        return widgets.createWidget(IxvibexWidgetProvider.class, R.layout.widget_list_layout);
    }

    private static void settings(Context context, int widgetId, int listType, int transparency) {
        WidgetSettings settings = new WidgetSettings();
        settings.listType = listType;
        settings.transparency = transparency;
        // Settings are written directly, skipping the settings activity that the first test
        // drives.
        WidgetHelper.setWidgetSettings(context, widgetId, settings);
    }

    /** The launcher's list: binds the service, reloads the factory's data and lays out its rows. */
    private List<View> rows(int widgetId) throws Exception {
        // The cast to RemoteViewsAdapter holds only because setUp makes the shadow rebuild views
        // inside a host.
        ListView list = widgets.getViewFor(widgetId).findViewById(R.id.widgetListView);
        Intent intent = ((RemoteViewsAdapter) list.getAdapter()).getRemoteViewsServiceIntent();
        // The service is built with the very intent the widget set on its list, so the factory
        // receives whatever the widget put into it.
        RemoteViewsService service = Robolectric.buildService(IxvibexWidgetRemoteViewsService.class, intent).create().get();
        // In the same process asInterface returns the factory's local binder object, so the calls
        // below reach the factory directly.
        IRemoteViewsFactory factory = IRemoteViewsFactory.Stub.asInterface(service.onBind(intent));
        // A separate thread plays the launcher's binder thread, where onDataSetChanged and
        // getViewAt run, so the factory's loading does not happen on the main looper.
        ExecutorService binderThread = Executors.newSingleThreadExecutor();
        List<RemoteViews> remoteRows = binderThread.submit(() -> {
            factory.onDataSetChanged();
            List<RemoteViews> result = new ArrayList<>();
            for (int i = 0; i < factory.getCount(); i++) {
                result.add(factory.getViewAt(i));
            }
            return result;
        }).get();
        binderThread.shutdown();
        List<View> rows = new ArrayList<>();
        for (RemoteViews row : remoteRows) {
            row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD); // as the host's adapter marks them
            // Each row is inflated with the list as its parent, as the host's adapter would do.
            rows.add(row.apply(app, list));
        }
        // The launcher's adapter is swapped for one that hands back the rows already built, so the
        // ListView can lay them out and performItemClick can find them.
        list.setAdapter(new ArrayAdapter<View>(app, 0, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getItem(position);
            }
        });
        // An exact 1080 by 4000 px leaves room for every row these short lists have, so each row
        // gets a parent and a position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int visibility(View view, int id) {
        return view.findViewById(id).getVisibility();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addingTheWidgetOpensItsSettingsAndOkBuildsIt() throws Exception {
        int id = addWidget();
        // The launcher starts the configure activity that the provider's info names.
        PackageManager pm = app.getPackageManager();
        // The provider's meta-data XML is read the way a launcher finds the configure activity
        // named in it.
        XmlResourceParser info = pm.getReceiverInfo(new ComponentName(app, IxvibexWidgetProvider.class), PackageManager.GET_META_DATA)
                .loadXmlMetaData(pm, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        // Skips to the first start tag, the provider element that carries the configure attribute.
        while (info.next() != XmlPullParser.START_TAG) {
        }
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClassName(app, info.getAttributeValue("http://schemas.android.com/apk/res/android", "configure"))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity settings = Robolectric.buildActivity(WidgetSettingsActivity.class, configure).setup().get();
        // A new widget opens on the first list type with 20 on the seek bar.
        assertEquals(0, ((Spinner) settings.findViewById(R.id.widgetListTypeSpinner)).getSelectedItemPosition());
        assertEquals(20, ((SeekBar) settings.findViewById(R.id.widgetTransparencySeekBar)).getProgress());

        ((Spinner) settings.findViewById(R.id.widgetListTypeSpinner)).setSelection(2);
        ((SeekBar) settings.findViewById(R.id.widgetTransparencySeekBar)).setProgress(30);
        assertEquals("Transparency: 30%", text(settings.findViewById(android.R.id.content), R.id.widgetTransparencyLabel));
        settings.findViewById(R.id.okButton).performClick();

        ShadowActivity result = shadowOf(settings);
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals(id, result.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        WidgetSettings saved = WidgetHelper.getWidgetSettings(app, id);
        assertEquals(WidgetSettings.LIST_TV_SCHEDULE, saved.listType);
        // The seek bar's 30 is stored as 70, its complement to 100.
        assertEquals(70, saved.transparency);
        View widget = widgets.getViewFor(id);
        assertEquals(app.getString(R.string.widget_tv_schedule_title), text(widget, R.id.widgetTitle));
        // The image alpha is the stored value scaled from 0-100 to 0-255, with integer division:
        // 70 * 255 / 100 = 178.
        assertEquals(70 * 255 / 100, ((ImageView) widget.findViewById(R.id.widgetBackground)).getImageAlpha());
        // The details line reads time, then channel, separated by a comma and a space, so index 1
        // is the channel.
        assertEquals("Canal Unu", text(rows(id).get(0), R.id.showDetails1).split(", ")[1]);
    }

    @Test
    public void eachListTypeShowsItsRowsThroughTheServiceAndFactory() throws Exception {
        // Minutes since the epoch plus 60.
        int inAnHour = (int) (System.currentTimeMillis() / 60000) + 60;
        SharedServices.getService(ITvAlarmsManager.class).setAlarm(new TvAlarm(77, inAnHour, 5, false, "Meciul serii",
                "Sport Arena", "4", server.getBaseUrl() + "/android/tv/event?id=77", "", "", "2020", "", "Sport"));
        // This widget gets no saved settings, so it shows the default cinema list.
        int cinema = addWidget();
        int tvMovies = addWidget();
        int tvSchedule = addWidget();
        int alarms = addWidget();
        settings(app, tvMovies, WidgetSettings.LIST_TV_MOVIES, 80);
        settings(app, tvSchedule, WidgetSettings.LIST_TV_SCHEDULE, 80);
        settings(app, alarms, WidgetSettings.LIST_ALARMS, 80);

        // The movies playing in the favourite city (3, the default): a premiere, a preview, a plain one.
        List<View> movies = rows(cinema);
        assertEquals(3, movies.size());
        assertEquals("Drumul spre nord", text(movies.get(0), R.id.showTitle));
        assertEquals(View.VISIBLE, visibility(movies.get(0), R.id.showTagIcon));
        assertEquals(View.GONE, visibility(movies.get(2), R.id.showTagIcon));
        assertEquals(View.GONE, visibility(movies.get(0), R.id.liveShowProgress));
        // Posters come from the server through the shared image loader.
        assertEquals(View.VISIBLE, visibility(movies.get(0), R.id.showPoster));
        // The server records each request line, so a fetched poster appears in its log.
        assertTrue(server.getRequests().contains("GET /api/posters/5001.png"));

        // Movies on the favourite channels from half an hour ago: the 09:00 and 12:00 ones are gone.
        List<View> tvMovieRows = rows(tvMovies);
        assertEquals(5, tvMovieRows.size());
        assertEquals("15:00, Cinema Plus", text(tvMovieRows.get(0), R.id.showDetails1));
        assertEquals("18:00, Cinema Plus", text(tvMovieRows.get(1), R.id.showDetails1));

        // Per favourite channel the show on now, with its progress, then the next one.
        List<View> schedule = rows(tvSchedule);
        assertEquals(4, schedule.size());
        assertEquals("15:00, Canal Unu", text(schedule.get(0), R.id.showDetails1));
        assertEquals(View.VISIBLE, visibility(schedule.get(0), R.id.showTagIcon));
        // The share of the hour gone by: a quarter at 15:15, when the tests started.
        int progress = ((ProgressBar) schedule.get(0).findViewById(R.id.liveShowProgress)).getProgress();
        // Seconds since 15:00, times 100, divided by 3600: at 15:15 exactly, 900 * 100 / 3600 =
        // 25; the check allows the bar to be one below this value, never above it.
        int expected = (LocalTime.now(zone).toSecondOfDay() - 15 * 3600) * 100 / 3600;
        assertTrue(progress + "%", progress >= 25 && (progress == expected || progress == expected - 1));
        assertEquals("16:00, Canal Unu", text(schedule.get(1), R.id.showDetails1));
        assertEquals(View.GONE, visibility(schedule.get(1), R.id.showTagIcon));
        // Only the show on now carries a progress bar.
        assertEquals(View.GONE, visibility(schedule.get(1), R.id.liveShowProgress));
        assertEquals("15:00, Cinema Plus", text(schedule.get(2), R.id.showDetails1));
        assertEquals(View.VISIBLE, visibility(schedule.get(2), R.id.liveShowProgress));
        assertEquals("17:00, Cinema Plus", text(schedule.get(3), R.id.showDetails1));

        List<View> alarmRows = rows(alarms);
        assertEquals(1, alarmRows.size());
        assertEquals("Meciul serii", text(alarmRows.get(0), R.id.showTitle));
        assertEquals("2020, Sport", text(alarmRows.get(0), R.id.showDetails2));
    }

    @Test
    public void aFeedErrorShowsTheReloadButtonWhichReloads() throws Exception {
        int id = addWidget();
        System.setProperty("ixvibex.server", "http://127.0.0.1:1"); // nothing answers there
        try {
            // No rows come back when the feed cannot be fetched.
            assertEquals(0, rows(id).size());
        } finally {
            // Restored in finally, so a failed assertion does not leave later steps or tests
            // without a server.
            System.setProperty("ixvibex.server", server.getBaseUrl());
        }
        View widget = widgets.getViewFor(id);
        assertEquals(View.VISIBLE, visibility(widget, R.id.errorReloadView));
        assertEquals(View.GONE, visibility(widget, R.id.widgetContent));

        // Cleared so that only the reload button's notification is counted.
        HostShadow.dataChanged.clear();
        widget.findViewById(R.id.reloadButton).performClick();
        // Runs whatever the click posted to the main looper.
        idle();
        // Fetched again because the shadow rebuilds the widget's views on every update.
        widget = widgets.getViewFor(id);
        assertEquals(View.GONE, visibility(widget, R.id.errorReloadView));
        assertEquals(View.VISIBLE, visibility(widget, R.id.widgetContent));
        assertEquals(Arrays.asList(id), HostShadow.dataChanged);
        // With the server answering again, the default cinema list loads its three movies.
        assertEquals(3, rows(id).size());
    }

    private static ShadowAlarmManager.ScheduledAlarm refreshAlarm(ShadowAlarmManager alarmManager) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager.getScheduledAlarms()) {
            // Matches on the action of the intent saved inside the alarm's PendingIntent; null
            // means no refresh alarm is scheduled.
            if ("ixvibex.mobile.widget.REFRESH".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    private void assertRefreshed(Integer... ids) {
        idle();
        // Compared as sets, so duplicated or reordered notifications pass; the record is then
        // emptied for the next step.
        assertEquals(new HashSet<>(Arrays.asList(ids)), new HashSet<>(HostShadow.dataChanged));
        HostShadow.dataChanged.clear();
    }

    @Test
    public void widgetsRefreshOnTheirAlarmAndBroadcastsAndDeletingDropsThem() throws Exception {
        int movies = addWidget();
        int alarms = addWidget();
        settings(app, movies, WidgetSettings.LIST_TV_MOVIES, 50);
        settings(app, alarms, WidgetSettings.LIST_ALARMS, 80);
        ShadowAlarmManager alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Adding both widgets and saving their settings has already notified each of them.
        assertRefreshed(movies, alarms);

        // The refresh alarm, three minutes ahead, refreshes every list and sets the next one.
        ShadowAlarmManager.ScheduledAlarm refresh = refreshAlarm(alarmManager);
        // Three minutes is 180 s, and the 170 s bound leaves ten seconds for the time passed since
        // the alarm was set.
        assertTrue(refresh.triggerAtTime > System.currentTimeMillis() + 170_000);
        alarmManager.fireAlarm(refresh);
        assertRefreshed(movies, alarms);
        // Firing the alarm must schedule the next one.
        assertNotNull(refreshAlarm(alarmManager));

        // setPackage makes the broadcast explicit, limited to this app's receivers.
        app.sendBroadcast(new Intent("ixvibex.mobile.widget.RELOAD").setPackage(app.getPackageName()));
        assertRefreshed(movies, alarms);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertRefreshed(movies, alarms);
        // A new TV alarm refreshes the alarms lists alone.
        SharedServices.getService(ITvAlarmsManager.class).setAlarm(new TvAlarm(78, (int) (System.currentTimeMillis() / 60000) + 60,
                5, false, "Știrile", "Știri 24", "2", "", "", "", "", "", ""));
        assertRefreshed(alarms);

        AppWidgetProvider provider = widgets.getAppWidgetProviderFor(movies);
        // The provider Robolectric created for the widget gets the delete intent directly, and
        // AppWidgetProvider dispatches it to onDeleted.
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, movies));
        // Deleting drops the saved settings, so reading them back yields the defaults: the cinema
        // list and DEFAULT_TRANSPARENCY.
        assertEquals(WidgetSettings.LIST_CINEMA, WidgetHelper.getWidgetSettings(app, movies).listType);
        assertEquals(WidgetSettings.DEFAULT_TRANSPARENCY, WidgetHelper.getWidgetSettings(app, movies).transparency);
        // The other widget's settings stay as they were.
        assertEquals(WidgetSettings.LIST_ALARMS, WidgetHelper.getWidgetSettings(app, alarms).listType);
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, alarms));
        // AppWidgetProvider dispatches DISABLED to onDisabled; after it no refresh alarm remains.
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertNull(refreshAlarm(alarmManager));
    }

    @Test
    public void tappingARowOpensItsPageAndTheTitleOrSettingsButtonTheWidgetsSettings() throws Exception {
        int id = addWidget();
        View row = rows(id).get(0);
        ((ListView) row.getParent()).performItemClick(row, 0, 0);
        // The row's click starts the main activity, carrying the row's page in its intent.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(IxvibexMainActivity.class.getName(), open.getComponent().getClassName());
        IxvibexMainActivity main = Robolectric.buildActivity(IxvibexMainActivity.class, open).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // An all-zero results array marks every permission as PERMISSION_GRANTED, letting the
        // activity go on to load the page.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        idle();
        // The first row of the default cinema list leads to its movie page in the WebView.
        assertEquals(server.getBaseUrl() + "/android/movie?id=5001", shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());

        // The title and the settings button must both open the settings activity for this widget's
        // id.
        for (int button : new int[] {R.id.widgetTitle, R.id.widgetSettingsButton}) {
            widgets.getViewFor(id).findViewById(button).performClick();
            Intent settings = shadowOf(app).getNextStartedActivity();
            assertEquals(WidgetSettingsActivity.class.getName(), settings.getComponent().getClassName());
            assertEquals(id, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        }
    }
}
