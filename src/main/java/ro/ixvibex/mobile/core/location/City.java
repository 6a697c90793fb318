package ro.ixvibex.mobile.core.location;

import com.google.gson.annotations.SerializedName;

/**
 * A city with cinemas, and where it lies.
 */
public class City {

	@SerializedName("id")
	private String id;

	@SerializedName("name")
	private String name;

	@SerializedName("latitude")
	private double latitude;

	@SerializedName("longitude")
	private double longitude;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public double getLatitudeDouble() {
		return latitude;
	}

	public double getLongitudeDouble() {
		return longitude;
	}
}
