/*
 * Gson model for a JSON object whose "tvProviders" array becomes the provider list; the manager
 * reads it from tv_service_providers.json to list and look up providers.
 */
package ro.ixvibex.mobile.core.tv;

import com.google.gson.annotations.SerializedName;

public class TvServiceProvidersResponse {
	
	public TvServiceProvidersResponse() {
		super();
	}

	@SerializedName("tvProviders")
	private TvServiceProvider[] tvServiceProviders;

	public TvServiceProvider[] getTvServiceProviders() {
		return tvServiceProviders;
	}

	public void setTvServiceProviders(TvServiceProvider[] tvServiceProviders) {
		this.tvServiceProviders = tvServiceProviders;
	}

}
