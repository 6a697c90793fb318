/*
 * Holds the default map position as integer latitude and longitude constants.
 */
package ro.ixvibex.mobile.core.map;

@SuppressWarnings("WeakerAccess")
public class MapConstants {
  /// coordinates of Bucharest
  public static final int DEFAULT_LOCATION_LATITUDE = 44435517;
  public static final int DEFAULT_LOCATION_LONGITUDE = 26102501;
}
