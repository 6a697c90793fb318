package ro.ixvibex.mobile.tvschedule;

import java.util.List;

import ro.ixvibex.mobile.core.tv.TvChannel;
import ro.ixvibex.mobile.tvschedule.model.Movie;
import ro.ixvibex.mobile.tvschedule.model.MoviesFilter;

/**
 * A movie is rejected at the first failed criterion; a missing year, missing categories or an
 * unparsable rating always rejects it.
 */
public class MoviesFilterValidator {

    /**
     * Checks your given movie against a set of filter to determine if it matches all criteria.
     *
     * @param movie - the movie to check whether or not it matches the given criteria.
     * @param tvChannel      - The tv channel where the movie has been scheduled, only used when the filter requests favorite channels only.
     * @param favoriteChannels - the ids of the favorite channels, to be used for filtering only the favorite ones.
     * @param filter - the collection of filters according to which this method shall determine whether the
     *               movie is eligible to be added to the list of items displayed to the user.
     * @return true if the movie matches all filter criteria and should be displayed to the user.
     */
    public boolean accept(Movie movie, TvChannel tvChannel, List<String> favoriteChannels, MoviesFilter filter) {
        try {
            // The year bounds are inclusive: with min 1990 and max 2000, both 1990 and 2000 pass
            // and 2001 fails.
            int year = Integer.parseInt(movie.getYear());
            if (year < filter.getMinYear()) {
                return false;
            }
            if (year > filter.getMaxYear()) {
                return false;
            }
        } catch (NumberFormatException e) {
            return false; // skip movies without known year of production
        }

        String[] categories = movie.getCategories();
        if (categories == null) {
            return false; // skip movies without known categories
        }
        // A null filter category accepts any category, but the movie still needs a non-null
        // categories array.
        if (filter.getCategory() != null) {
            boolean found = false;
            for (String category : categories) {
                // Exact, case-sensitive match against each category.
                if (category.equals(filter.getCategory())) {
                    found = true;
                }
            }
            if (!found) {
                return false;
            }
        }
        try {
            // The minimum rating is inclusive: a rating of 7.0 passes a minimum of 7.0.
            float rating = Float.parseFloat(movie.getMovieImdbRating());
            if (rating < filter.getMinRating()) {
                return false;
            }
        } catch (NumberFormatException | NullPointerException e) {
            return false; // skip movies without known rating
        }

        // favoriteChannels and tvChannel are read only when this flag is set.
        if (filter.isFavoriteChannelsOnly()) {
            if (!favoriteChannels.contains(tvChannel.getId()))
                return false;
        }

        return true;
    }
}
