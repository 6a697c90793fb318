package ro.ixvibex.mobile.core.tv;

import k4.c_2;

/**
 * Holds the provider list read from tv_service_providers.json; getSelectedTvServiceProvider looks
 * up the stored identifier in it.
 */
public class TvServiceProvidersResponse {
	
	public TvServiceProvidersResponse() {
		super();
	}

	@c_2("tvProviders")
	private TvServiceProvider[] tvServiceProviders;

	public TvServiceProvider[] getTvServiceProviders() {
		return tvServiceProviders;
	}

	public void setTvServiceProviders(TvServiceProvider[] tvServiceProviders) {
		this.tvServiceProviders = tvServiceProviders;
	}

}
