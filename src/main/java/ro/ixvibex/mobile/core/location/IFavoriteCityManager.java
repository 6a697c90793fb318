package ro.ixvibex.mobile.core.location;

/**
 * Manages and persists the chosen favorite city
 */
public interface IFavoriteCityManager {

  /**
   * Sets and persists the new favorite city
   * @param city the new city to set as favorite
   */
  void setFavouriteCity(String city);

}
