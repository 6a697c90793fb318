package ro.ixvibex.mobile.core.tv;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * A TV channel ("station") as the channels list and the schedules give it.
 */
public class TvChannel {

	@SerializedName("id")
	private String id;

	@SerializedName("name")
	private String name;

	@SerializedName("icon")
	private String iconUrl;

	@SerializedName("url")
	private String url;

	/**
	 * The channel's logical numbers by TV provider id.
	 */
	@SerializedName("tvProviders")
	@JsonAdapter(TvProviderLogicalNumbersMapJsonAdapter.class)
	private Map<String, List<String>> providersLogicalNumbersMap;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getUrl() {
		return url;
	}

	public Map<String, List<String>> getProvidersLogicalNumbersMap() {
		return providersLogicalNumbersMap;
	}
}
