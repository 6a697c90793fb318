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
	private String latitude;

	@SerializedName("longitude")
	private String longitude;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public double getLatitudeDouble() {
		return parseCoordinate(latitude);
	}

	public double getLongitudeDouble() {
		return parseCoordinate(longitude);
	}

	/** NaN for a missing, empty or unreadable coordinate. */
	private static double parseCoordinate(String coordinate) {
		try {
			return coordinate == null ? Double.NaN : Double.parseDouble(coordinate);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}
}
