/*
 * Checks MoviesFilterValidator.accept one bound at a time. Each test sets only the fields it is
 * about on a fresh MoviesFilter and passes movies from the helper, so a failure points at that
 * bound alone. The channel and favourites arguments are null everywhere except the
 * favourite-channels test.
 */
package ro.ixvibex.mobile.tvschedule;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import ro.ixvibex.mobile.core.tv.TvChannel;
import ro.ixvibex.mobile.tvschedule.model.Movie;
import ro.ixvibex.mobile.tvschedule.model.MoviesFilter;

public class MoviesFilterValidatorTest {

    /**
     * JUnit 4 makes a new test-class instance for each test method, so this validator never
     * carries anything from one test into the next.
     */
    private final MoviesFilterValidator validator = new MoviesFilterValidator();

    /**
     * Year and rating are given as strings, the form the validator has to parse. Categories is a
     * varargs parameter, so movie(y, r) passes an empty array, while a (String[]) null cast passes
     * no array at all; the category test tells these two cases apart.
     */
    private static Movie movie(String year, String rating, String... categories) {
        Movie movie = new Movie();
        movie.setYear(year);
        movie.setMovieImdbRating(rating);
        movie.setCategories(categories);
        return movie;
    }

    @Test
    public void yearBoundsAreInclusiveAndAnUnknownYearIsRejected() {
        MoviesFilter filter = new MoviesFilter();
        filter.setMinYear(1990);
        filter.setMaxYear(2000);

        assertTrue(validator.accept(movie("1990", "7", "Dramă"), null, null, filter));
        assertTrue(validator.accept(movie("2000", "7", "Dramă"), null, null, filter));
        assertFalse(validator.accept(movie("1989", "7", "Dramă"), null, null, filter));
        assertFalse(validator.accept(movie("2001", "7", "Dramă"), null, null, filter));
        // An empty or null year is rejected under a year range: a movie whose year cannot be read
        // is not kept.
        assertFalse(validator.accept(movie("", "7", "Dramă"), null, null, filter));
        assertFalse(validator.accept(movie(null, "7", "Dramă"), null, null, filter));
    }

    @Test
    public void categoryMatchesExactlyAndMoviesWithoutCategoriesAreRejected() {
        MoviesFilter filter = new MoviesFilter();
        assertTrue(validator.accept(movie("1999", "7", "Comedie"), null, null, filter));
        // With no category chosen, a movie with any category passes, but a movie whose categories
        // array is null is still rejected.
        assertFalse(validator.accept(movie("1999", "7", (String[]) null), null, null, filter));

        filter.setCategory("Dramă");
        assertTrue(validator.accept(movie("1999", "7", "Comedie", "Dramă"), null, null, filter));
        // The category match is case-sensitive: lower-case "dramă" does not match "Dramă".
        assertFalse(validator.accept(movie("1999", "7", "dramă"), null, null, filter));
        assertFalse(validator.accept(movie("1999", "7"), null, null, filter));
    }

    @Test
    public void minimumRatingIsInclusiveAndAnUnknownRatingIsRejected() {
        MoviesFilter filter = new MoviesFilter();
        filter.setMinRating(7.0f);

        assertTrue(validator.accept(movie("1999", "7.0", "Dramă"), null, null, filter));
        // 6.9 is below the 7.0 minimum. "-", empty and null ratings count as unknown, and an
        // unknown rating fails once a minimum is set.
        assertFalse(validator.accept(movie("1999", "6.9", "Dramă"), null, null, filter));
        assertFalse(validator.accept(movie("1999", "-", "Dramă"), null, null, filter));
        assertFalse(validator.accept(movie("1999", "", "Dramă"), null, null, filter));
        assertFalse(validator.accept(movie("1999", null, "Dramă"), null, null, filter));
    }

    @Test
    public void favouriteChannelsOnlyKeepsMoviesOnFavouriteChannels() {
        TvChannel channel = new Gson().fromJson("{\"id\":\"3\",\"name\":\"Cinema Plus\"}", TvChannel.class);
        MoviesFilter filter = new MoviesFilter();
        filter.setFavoriteChannelsOnly(true);

        // Favourites are channel ids as strings. The channel parsed from JSON has id "3", so ["1",
        // "3"] keeps the movie and ["1"] drops it.
        assertTrue(validator.accept(movie("1999", "7", "Dramă"), channel, Arrays.asList("1", "3"), filter));
        assertFalse(validator.accept(movie("1999", "7", "Dramă"), channel, Collections.singletonList("1"), filter));

        // Without the flag neither the channel nor the favourites are looked at.
        filter.setFavoriteChannelsOnly(false);
        assertTrue(validator.accept(movie("1999", "7", "Dramă"), null, null, filter));
    }
}
