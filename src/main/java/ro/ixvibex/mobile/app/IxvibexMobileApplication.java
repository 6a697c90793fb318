/*
 * Builds on the base application startup. It sets the branding type before base startup, adds this
 * app's services after the base ones, registers two favorite-channel upgrade handlers and adds a
 * TvEvent deserializer to Gson. The base onCreate calls each override, so all of them run inside
 * super.onCreate().
 */
package ro.ixvibex.mobile.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.GsonBuilder;

import java.util.List;

import ro.ixvibex.mobile.PlatformServicesInitializer;
import ro.ixvibex.mobile.core.AppConstants;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.ads.AdSource;
import ro.ixvibex.mobile.core.ads.IxvibexAdsFactory;
import ro.ixvibex.mobile.core.ads.IAdsManager;
import ro.ixvibex.mobile.core.cache.IMemoryCache;
import ro.ixvibex.mobile.core.cache.MemoryCache;
import ro.ixvibex.mobile.core.location.FavoriteCityManager;
import ro.ixvibex.mobile.core.location.IFavoriteCityManager;
import ro.ixvibex.mobile.core.login.CompositeLoginManager;
import ro.ixvibex.mobile.core.login.ICompositeLoginManager;
import ro.ixvibex.mobile.core.login.ILoginManager;
import ro.ixvibex.mobile.core.login.LoginProvider;
import ro.ixvibex.mobile.core.tickets.ITicketsManager;
import ro.ixvibex.mobile.core.tickets.TicketsManager;
import ro.ixvibex.mobile.core.tv.ITvChannelsManager;
import ro.ixvibex.mobile.core.tv.TvChannelsManager;
import ro.ixvibex.mobile.core.updatabledata.IxvibexUpdatableData;
import ro.ixvibex.mobile.core.updatabledata.IUpdatableDataService;
import ro.ixvibex.mobile.core.upgrade.FavoriteTvChannelsV1UpgradeHandler;
import ro.ixvibex.mobile.core.upgrade.FavoriteTvChannelsV2UpgradeHandler;
import ro.ixvibex.mobile.core.upgrade.IUpgradeHandler;
import ro.ixvibex.mobile.facebook.FacebookLoginManager;
import ro.ixvibex.mobile.tvschedule.model.TvEvent;
import ro.ixvibex.mobile.tvschedule.model.serialization.TvEventDeserializer;

public class IxvibexMobileApplication extends IxvibexBaseApplication
{

	@Override
	public void onCreate()
	{
		// Must run before super.onCreate() so services built during base startup see the branding;
		// the value comes from a build-time boolean resource.
		AppConstants.BRANDING_TYPE = getResources().getBoolean(R.bool.vodafone_build) ? AppConstants.BrandingType.VODAFONE : AppConstants.BrandingType.NONE;
		super.onCreate();
	}

	@Override
	protected void registerServices(Context context, SharedPreferences sharedPreferences)
	{
		// The base services are registered first; the ads manager call below looks up IAdsManager,
		// which the base registers.
		super.registerServices(context, sharedPreferences);		
		Context applicationContext = getApplicationContext();				
		SharedServices.registerService(IMemoryCache.class, new MemoryCache());
		SharedServices.registerService(IUpdatableDataService.class, IxvibexUpdatableData.createUpdatableDataService(applicationContext, sharedPreferences));
		
		SharedServices.registerService(ITicketsManager.class, new TicketsManager(applicationContext));
		SharedServices.registerService(ITvChannelsManager.class, new TvChannelsManager(applicationContext));
		SharedServices.registerService(IFavoriteCityManager.class, new FavoriteCityManager(applicationContext));		
		SharedServices.getService(IAdsManager.class).registerAdViewFactory(AdSource.IXVIBEX, new IxvibexAdsFactory());
		// One composite instance is registered under both login interfaces, so lookups of
		// ILoginManager, such as the one in AppComponentsHelper, reach the composite; the Facebook
		// manager is then added for that provider.
		CompositeLoginManager cnmgLoginMgr = new CompositeLoginManager();
		SharedServices.registerService(ICompositeLoginManager.class, cnmgLoginMgr);
		SharedServices.registerService(ILoginManager.class, cnmgLoginMgr);
		SharedServices.getService(ICompositeLoginManager.class).registerManager(LoginProvider.FACEBOOK, new FacebookLoginManager());
		// Runs after every service above is registered.
		PlatformServicesInitializer.init(applicationContext);
	}
	
	@Override
	protected void addUpgradeHandlers(List<IUpgradeHandler> upgradeHandlers)
	{
		super.addUpgradeHandlers(upgradeHandlers);
	    // checkUpgrade runs handlers in list order, so when one version change crosses both
	    // targets, V1 runs before V2.
	    upgradeHandlers.add(new FavoriteTvChannelsV1UpgradeHandler(PreferenceManager.getDefaultSharedPreferences(this)));
		upgradeHandlers.add(new FavoriteTvChannelsV2UpgradeHandler(PreferenceManager.getDefaultSharedPreferences(this)));
	}
	

	@Override
	protected void registerGsonTypeAdapters(GsonBuilder gsonBuilder)
	{
		super.registerGsonTypeAdapters(gsonBuilder);
		// Added after the base DateTime adapter on the same builder, before the base class calls
		// create().
		gsonBuilder.registerTypeAdapter(TvEvent.class, new TvEventDeserializer());
	}
}
