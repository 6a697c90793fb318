/*
 * Holds per-install data: a UUID fixed at construction, two user-agent strings set from outside,
 * and the favorite city. Each call looks the city up again from a preference stored under a string
 * resource key and from the cities list that the updatable data service registered in
 * SharedServices supplies. The id "-1" switches the lookup to the city nearest the GPS location,
 * and a miss falls back to city "3". getFavoriteCityId runs the same lookup and returns just the
 * id.
 */
package ro.ixvibex.mobile.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import java.util.UUID;

import ro.ixvibex.mobile.core.location.City;
import ro.ixvibex.mobile.core.updatabledata.IUpdatableDataService;
import ro.ixvibex.mobile.utils.GPSUtils;
import ro.ixvibex.mobile.utils.StorageUtils;

public class ApplicationData implements IApplicationData {

    private static final String DEFAULT_CITY_ID = "3";
    private static final String GPS_CITY_ID = "-1";

    private final Context context;
    private final SharedPreferences preferences;

    private String httpConnectionUserAgent;
    private String webViewUserAgent;
    private String uuid;

    public ApplicationData(Context context, SharedPreferences preferences) {
        this.context = context;
        this.preferences = preferences;

        // The UUID is taken from preferences first, then from the serialized "UUID" file, and is
        // generated only when both are missing. An id read from the file is not copied into
        // preferences, so each new instance reads the file again.
        if ((this.uuid = preferences.getString(AppConstants.PREFERENCE_KEY_UUID, null)) == null) {
            String oldUuid = (String) StorageUtils.readSerializable(context, "UUID");
            if (oldUuid != null) {
                this.uuid = oldUuid;
            }
            else {
                this.uuid = UUID.randomUUID().toString();
                preferences.edit().putString(AppConstants.PREFERENCE_KEY_UUID, this.uuid).commit();
            }
        }
    }

    /**
     * Returns the nearest city that has numeric coordinates, or null when none lies within 100000
     * meters. An empty array leaves minDistance at Float.MAX_VALUE and so gives null. On equal
     * distances the earlier city wins, because the comparison is strict.
     */
    private City getClosestCity(Location location, City[] allCities) {
        float[] distanceArray = new float[1];
        float minDistance = Float.MAX_VALUE;
        City closestCity = null;

        for (City city : allCities) {

            double cityLatitude = city.getLatitudeDouble();
            double cityLongitude = city.getLongitudeDouble();

            // Cities whose latitude or longitude is NaN are skipped, so they are never chosen.
            if (!Double.isNaN(cityLatitude) && !Double.isNaN(cityLongitude)) {
                Location.distanceBetween(location.getLatitude(), location.getLongitude(), cityLatitude, cityLongitude, distanceArray);
                float distance = distanceArray[0];

                if (minDistance > distance) {
                    minDistance = distance;
                    closestCity = city;
                }
            }
        }

        // only return closest city if it's located within the radius of 100k meters
        if (minDistance > 100000) {
            return null;
        }

        return closestCity;
    }

    @Override
    public City getFavoriteCity() {
        String favoriteCityId = preferences.getString(context.getResources().getString(R.string.cinemaScheduleCityPreferenceKey), DEFAULT_CITY_ID);
        // This needs IUpdatableDataService registered in SharedServices first. Otherwise
        // getService returns null and the getData call throws a NullPointerException.
        City[] allCities = SharedServices.getService(IUpdatableDataService.class).getData("cities.json", City[].class);

        // favorite city is gps city
        if (GPS_CITY_ID.equals(favoriteCityId)) {
            Location gpsLocation = GPSUtils.getUserLocation(context);
            if (gpsLocation != null) {
                City gpsCity = getClosestCity(gpsLocation, allCities);
                if (gpsCity != null) {
                    return gpsCity;
                }
                // no city found near location, use default
            }
            // no gps location available so favorite city is invalid, use default
        }

        City favoriteCity = null;
        // An exact id match ends the loop at once, while city "3" is only remembered as a
        // fallback. For example, with a saved id "7" that is missing from the list, the result is
        // city "3", and with neither id present the result is null.
        for (City city : allCities) {
            if (favoriteCityId.equals(city.getId())) {
                favoriteCity = city;
                break;
            }
            if (DEFAULT_CITY_ID.equals(city.getId())) {
                favoriteCity = city;
            }
        }

        return favoriteCity;
    }

    @Override
    public String getFavoriteCityId() {
        City favoriteCity = getFavoriteCity();
        // A null city still produces the default id "3", so this method never returns null.
        return favoriteCity == null ? DEFAULT_CITY_ID : favoriteCity.getId();
    }

    @Override
    public String getHttpConnectionUserAgent() {
        return httpConnectionUserAgent;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public String getWebViewUserAgent() {
        return webViewUserAgent;
    }

    @Override
    public void setHttpConnectionUserAgent(String httpConnectionUserAgent) {
        this.httpConnectionUserAgent = httpConnectionUserAgent;
    }

    @Override
    public void setWebViewUserAgent(String webViewUserAgent) {
        this.webViewUserAgent = webViewUserAgent;
    }

}
