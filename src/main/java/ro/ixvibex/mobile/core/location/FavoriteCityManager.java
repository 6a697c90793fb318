/*
 * Stores the chosen favourite city in the app's default shared preferences and logs each write.
 * The preference key comes from a string resource that is read once, in the constructor.
 */
package ro.ixvibex.mobile.core.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import ro.ixvibex.mobile.core.R;

public class FavoriteCityManager
    implements IFavoriteCityManager {
  private static final String LOG_TAG = "FavCityManager";

  private final SharedPreferences preferences;
  private final String favoriteCityPreferenceKey;

  public FavoriteCityManager(Context applicationContext) {
    this.preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
    this.favoriteCityPreferenceKey = applicationContext.getString(R.string.cinemaScheduleCityPreferenceKey);
  }

  @Override
  public void setFavouriteCity(String city) {
    Log.d(LOG_TAG, "setFavouriteCity: " + city);

    // commit() writes to storage synchronously, so the value is saved before the method returns. A
    // null city removes the key, as SharedPreferences treats a null string that way.
    this.preferences.edit()
        .putString(this.favoriteCityPreferenceKey, city)
        .commit();
  }

}
