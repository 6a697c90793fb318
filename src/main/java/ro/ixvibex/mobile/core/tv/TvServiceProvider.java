package ro.ixvibex.mobile.core.tv;

import com.google.gson.annotations.SerializedName;

/**
 * A TV service provider, whose logical channel numbers the channel list can show.
 */
public class TvServiceProvider {

	@SerializedName("id")
	private String id;

	@SerializedName("name")
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
