/*
 * Sets up the process at start. It first initializes WorkManager and notification channels, then
 * creates shared services and registers them in SharedServices: Gson, application data with the
 * HTTP user agent, debug mode, the HTTP and image stack, permissions, the database-backed TV
 * alarms manager and ads. Subclasses extend startup through the protected hooks for services, Gson
 * adapters and upgrade handlers. After registration, checkUpgrade runs the upgrade handlers whose
 * target version falls inside the version change and then stores the running version code. Because
 * of that order, handlers can use any registered service.
 */
package ro.ixvibex.mobile.app;

import com.jakewharton.picasso.OkHttp3Downloader;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Cache;
import com.squareup.picasso.Picasso;

import app.http.ApiClient;
import app.http.FileDownloader;
import app.http.FileFetcher;
import app.http.OkHttpHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.multidex.MultiDexApplication;
import androidx.startup.AppInitializer;
import androidx.work.WorkManagerInitializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import org.joda.time.DateTime;

import ro.ixvibex.mobile.alarms.ITvAlarmsManager;
import ro.ixvibex.mobile.alarms.TimeProvider;
import ro.ixvibex.mobile.alarms.TvAlarmsManager;
import ro.ixvibex.mobile.alarms.TvAlarmsNotificationsManager;
import ro.ixvibex.mobile.alarms.TvAlarmsTable;
import ro.ixvibex.mobile.app.database.IxvibexDatabaseOpenHelper;
import ro.ixvibex.mobile.app.debug.DebugModeManager;
import ro.ixvibex.mobile.core.AppUtils;
import ro.ixvibex.mobile.core.ApplicationData;
import ro.ixvibex.mobile.core.IApplicationData;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.ads.AdsManager;
import ro.ixvibex.mobile.core.ads.IAdsManager;
import ro.ixvibex.mobile.core.debug.IDebugModeManager;
import ro.ixvibex.mobile.core.notification.NotificationHelper;
import ro.ixvibex.mobile.core.permissions.IPermissionsManager;
import ro.ixvibex.mobile.core.permissions.PermissionsManager;
import ro.ixvibex.mobile.core.upgrade.IUpgradeHandler;
import ro.ixvibex.mobile.database.DatabaseService;
import ro.ixvibex.mobile.utils.TimeUtils;

public class IxvibexBaseApplication extends MultiDexApplication
{
	private static final String LOG_TAG = "CnmgBaseApplication";

	/**
	 * Kept so onLowMemory can clear it; assigned in initHttpServices during onCreate.
	 */
	private Cache picassoMemoryCache;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.d(LOG_TAG, "onCreate()");
		Context context = getApplicationContext();
		// WorkManager's own initializer, which the library's merged manifest would start
		AppInitializer.getInstance(context).initializeComponent(WorkManagerInitializer.class);
		// Channels are created before any service is built, so anything that posts a notification
		// later finds them.
		NotificationHelper.createNotificationChannels(context);
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Services are registered before checkUpgrade so upgrade handlers can look them up.
		registerServices(context, sharedPreferences);
		checkUpgrade(sharedPreferences);
	}
	
	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		// Drops the decoded images Picasso holds in memory; they are fetched again through the
		// downloader when next needed.
		picassoMemoryCache.clear();
	}

	/**
	 * Subclasses add handlers here; the base list stays empty, so checkUpgrade only records the
	 * version.
	 */
	protected void addUpgradeHandlers(List<IUpgradeHandler> upgradeHandlers)
	{
		// default : no upgrade handlers
	}

	protected void registerGsonTypeAdapters(GsonBuilder gsonBuilder)
	{
		// Every JSON DateTime value is read as a string and parsed by TimeUtils.parseApiDate.
		gsonBuilder.registerTypeAdapter(DateTime.class, (JsonDeserializer) (json, typeOfT, context) -> TimeUtils.parseApiDate(json.getAsString()));
	}
	
	protected void registerServices(Context context, SharedPreferences sharedPreferences)
	{
		// Adapters must be added before create(), because the built Gson instance cannot be
		// changed.
		GsonBuilder gsonBuilder = new GsonBuilder();
		registerGsonTypeAdapters(gsonBuilder);
		Gson gson = gsonBuilder.create();
		SharedServices.registerService(Gson.class, gson);
		IApplicationData applicationData = new ApplicationData(context, sharedPreferences);
		// The system http.agent value, or an empty string if unset, joined by one space to the
		// app's extension; the same string goes to ApplicationData and the HTTP client.
		String userAgent = System.getProperty("http.agent", "") + " " + AppUtils.getUserAgentExtension(context);
		applicationData.setHttpConnectionUserAgent(userAgent);
		SharedServices.registerService(IApplicationData.class, applicationData);		 
		
		SharedServices.registerService(IDebugModeManager.class, new DebugModeManager(sharedPreferences));
		
		// Needs the Gson instance and user agent built above, so it cannot move before them.
		initHttpServices(context, userAgent, gson);
		
		SharedServices.registerService(IPermissionsManager.class, new PermissionsManager(this, sharedPreferences));

		// The same TvAlarmsTable instance is added to the open helper and given to
		// TvAlarmsManager.
		IxvibexDatabaseOpenHelper databaseOpenHelper = new IxvibexDatabaseOpenHelper(context);
		TvAlarmsTable tvAlarmsTable = new TvAlarmsTable();
		databaseOpenHelper.addTable(tvAlarmsTable);
		DatabaseService databaseService = new DatabaseService(databaseOpenHelper);
		SharedServices.registerService(ITvAlarmsManager.class, new TvAlarmsManager(databaseService, tvAlarmsTable, new TvAlarmsNotificationsManager(getApplicationContext()), new TimeProvider()));
		
		SharedServices.registerService(IAdsManager.class, new AdsManager(sharedPreferences));
	}

	private void initHttpServices(Context context, String userAgent, Gson gson)
	{
		// One OkHttpClient is shared by the API client, the file downloader and Picasso, so all
		// three send the same user agent.
		OkHttpClient httpClient = OkHttpHelper.createClient(context, userAgent);
		SharedServices.registerService(OkHttpClient.class, httpClient);
		ApiClient apiClient = new ApiClient(gson, httpClient);
		SharedServices.registerService(ApiClient.class, apiClient);
		// downloads are written to a ".part" file next to the target
		FileDownloader fileDownloader = new FileDownloader(httpClient, file -> new File(file.getAbsolutePath() + ".part"));
		// Registered under the FileFetcher interface; downloads go to the path plus ".part".
		SharedServices.registerService(FileFetcher.class, fileDownloader);
		// Picasso's LruCache(Context) sizes itself from the device's memory.
		picassoMemoryCache = new LruCache(this);
		Picasso imageLoader = new Picasso.Builder(context).downloader(new OkHttp3Downloader(httpClient)).memoryCache(picassoMemoryCache).build();
        SharedServices.registerService(Picasso.class, imageLoader);
	}

	private void checkUpgrade(SharedPreferences sharedPreferences)
	{
		// The default -1 means no version has been stored yet, so the first start always differs
		// from the running version and enters the upgrade path.
		int lastAppVersion = sharedPreferences.getInt("appVersionCode", -1);
		int runningAppVersion = AppUtils.getAppVersionCode(this);
		if(lastAppVersion != runningAppVersion)
		{
			List<IUpgradeHandler> upgradeHandlers = new ArrayList<>();
			addUpgradeHandlers(upgradeHandlers);
			for(IUpgradeHandler upgradeHandler: upgradeHandlers)
			{
				int targetVersionCode = upgradeHandler.getTargetVersionCode(); 
				// A handler targeting -1 runs on every version change; otherwise the change must
				// cross its target, last < target <= running: from 40 to 45 a target of 42 or 45
				// runs and 40 or 46 does not; on a first start (last -1) every target up to 45
				// runs.
				if(targetVersionCode == -1 || (lastAppVersion < targetVersionCode && runningAppVersion >= targetVersionCode))
				{			
					upgradeHandler.execute();
				}
			}
			// commit writes synchronously, so the new version is stored before onCreate returns;
			// nothing is written when the versions already match.
			sharedPreferences.edit().putInt("appVersionCode", runningAppVersion).commit();
		}
	}
}
