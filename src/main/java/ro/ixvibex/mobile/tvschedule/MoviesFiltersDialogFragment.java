/*
 * Presents a dialog of five spinners that edit a movie filter and hands the edited filter to a
 * listener. The caller must set the current filter, the genre set and the listener before the
 * dialog is shown: building the content view reads the genres and the current filter, and the OK
 * button calls the listener. On creation the spinners are filled from resource arrays and the
 * genre list, then positioned from the current filter. On OK the selections are read back into a
 * fresh filter, and the reset button moves each spinner back to its default position.
 */
package ro.ixvibex.mobile.tvschedule;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

import ro.ixvibex.mobile.tvschedule.model.MoviesFilter;

public class MoviesFiltersDialogFragment extends DialogFragment implements DialogInterface.OnClickListener, android.view.View.OnClickListener {
    private List<String> genres;

    private Spinner minYearSpinner;

    private Spinner maxYearSpinner;

    private Spinner genreSpinner;

    private Spinner ratingSpinner;

    private Spinner channelsSpinner;

    private MoviesFilter currentMoviesFilter;

    private Listener listener;

    /**
     * Each spinner gets its adapter before setDataFromFilter runs, because that method finds a
     * position by searching the adapter items; with no adapter attached, no item would match.
     */
    private View createDialogContentView() {
        View content = LayoutInflater.from(getContext()).inflate(R.layout.fragment_movie_filters, null);
        
        minYearSpinner = content.findViewById(R.id.minYearSpinner);
        ArrayAdapter<?> spinnerAdapter = ArrayAdapter.createFromResource(getContext(), R.array.movieFilterMinYears,
                R.layout.movies_filter_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        minYearSpinner.setAdapter(spinnerAdapter);
        
        maxYearSpinner = content.findViewById(R.id.maxYearSpinner);
        String[] maxYearsArray = getContext().getResources().getStringArray(R.array.movieFilterMaxYears);
        // The last max-year label is replaced by the current year, so in 2025 the final entry
        // reads "2025". getNewMovieFilter never parses that last position and maps it to
        // Integer.MAX_VALUE instead.
        maxYearsArray[maxYearsArray.length - 1] = String.valueOf(DateTime.now().getYear());
        spinnerAdapter = new ArrayAdapter<String>(getContext(), R.layout.movies_filter_spinner_item, maxYearsArray);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        maxYearSpinner.setAdapter(spinnerAdapter);
        
        genreSpinner = content.findViewById(R.id.genreSpinner);
        // Position 0 becomes the "all genres" label, which getNewMovieFilter and setDataFromFilter
        // both read as no category. The insert changes the list built by setGenres in place.
        genres.add(0, getString(R.string.label_all_genres));
        spinnerAdapter = new ArrayAdapter<String>(getContext(), R.layout.movies_filter_spinner_item, genres);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genreSpinner.setAdapter(spinnerAdapter);
        
        ratingSpinner = content.findViewById(R.id.ratingSpinner);
        spinnerAdapter = ArrayAdapter.createFromResource(getContext(), R.array.movieFilterRatingLabels, R.layout.movies_filter_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ratingSpinner.setAdapter(spinnerAdapter);

        channelsSpinner = content.findViewById(R.id.channelsSpinner);
        spinnerAdapter = ArrayAdapter.createFromResource(getContext(), R.array.movieFilterChannels, R.layout.movies_filter_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        channelsSpinner.setAdapter(spinnerAdapter);
        
        View resetButton = content.findViewById(R.id.resetButton);
        resetButton.setOnClickListener(this);
        
        setDataFromFilter(currentMoviesFilter);
        
        return content;
    }

    /**
     * Reads a new filter from the spinner positions. Min-year position 0 gives 0, the last
     * max-year position gives Integer.MAX_VALUE, and genre position 0 leaves the category unset;
     * any other position parses the shown label. The rating comes from the rating values array at
     * the rating spinner's index, so that array must line up index for index with the rating
     * labels array.
     */
    private MoviesFilter getNewMovieFilter() {
        MoviesFilter movieFilter = new MoviesFilter();
        if (minYearSpinner.getSelectedItemPosition() == 0) {
            movieFilter.setMinYear(0);
        } else {
            movieFilter.setMinYear(Integer.parseInt((String)minYearSpinner.getSelectedItem()));
        }
        if (maxYearSpinner.getSelectedItemPosition() == maxYearSpinner.getAdapter().getCount() - 1) {
            movieFilter.setMaxYear(Integer.MAX_VALUE);
        } else {
            movieFilter.setMaxYear(Integer.parseInt((String)maxYearSpinner.getSelectedItem()));
        }
        if (genreSpinner.getSelectedItemPosition() != 0) {
            movieFilter.setCategory((String)genreSpinner.getSelectedItem());
        }
        movieFilter.setMinRating(Float.parseFloat(getContext().getResources().getStringArray(R.array.movieFilterRatingValues)[ratingSpinner.getSelectedItemPosition()]));
        // Any position other than 0 means favourite channels only.
        movieFilter.setFavoriteChannelsOnly(channelsSpinner.getSelectedItemPosition() != 0);
        return movieFilter;
    }

    /**
     * Year and genre spinners go to the positions getNewMovieFilter reads as unrestricted; rating
     * and channels go to position 0, whose meaning comes from their resource arrays.
     */
    private void resetData() {
        minYearSpinner.setSelection(0);
        maxYearSpinner.setSelection(maxYearSpinner.getAdapter().getCount() - 1);
        genreSpinner.setSelection(0);
        ratingSpinner.setSelection(0);
        channelsSpinner.setSelection(0);
    }

    /**
     * Years and category are matched by comparing their string form with each adapter item, so a
     * min year of 1990 selects the item "1990". If no item matches, that spinner keeps its current
     * selection.
     */
    private void setDataFromFilter(MoviesFilter moviesFilter) {
        if (moviesFilter.getMinYear() != 0) {
            String year = String.valueOf(moviesFilter.getMinYear());
            for (int i = 0; i < minYearSpinner.getCount(); i++) {
                if (year.equals(minYearSpinner.getItemAtPosition(i))) {
                    minYearSpinner.setSelection(i);
                    break;
                }
            }
        } else {
            minYearSpinner.setSelection(0);
        }
        
        if (moviesFilter.getMaxYear() != Integer.MAX_VALUE) {
            String year = String.valueOf(moviesFilter.getMaxYear());
            for (int i = 0; i < maxYearSpinner.getCount(); i++) {
                if (year.equals(maxYearSpinner.getItemAtPosition(i))) {
                    maxYearSpinner.setSelection(i);
                    break;
                }
            }
        } else {
            maxYearSpinner.setSelection(maxYearSpinner.getAdapter().getCount() - 1);
        }
        
        if (moviesFilter.getCategory() != null) {
            for (int i = 0; i < genreSpinner.getCount(); i++) {
                if (moviesFilter.getCategory().equals(genreSpinner.getItemAtPosition(i))) {
                    genreSpinner.setSelection(i);
                    break;
                }
            }
        } else {
            genreSpinner.setSelection(0);
        }
        
        String[] ratingValues = getContext().getResources().getStringArray(R.array.movieFilterRatingValues);
        for (int i = 0; i < ratingValues.length; i++) {
            // Ratings are floats parsed from strings, so they are compared within 0.001; a stored
            // 7.0 matches an entry of "7" or "7.0". With no match the rating spinner is left
            // unchanged.
            if (Math.abs(Float.parseFloat(ratingValues[i]) - moviesFilter.getMinRating()) < 0.001f) {
                ratingSpinner.setSelection(i);
                break;
            }
        }
        
        // The stored flag maps to position 1; getNewMovieFilter turns any non-zero position back
        // into true.
        channelsSpinner.setSelection(moviesFilter.isFavoriteChannelsOnly() ? 1 : 0);
    }

    /**
     * Only the reset button registers this fragment as its click listener.
     */
    @Override
    public void onClick(View v) {
        resetData();
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dimension is rounded to whole pixels and used as the padding on all four sides of
        // the content view.
        int dialogMargin = Math.round(getContext().getResources().getDimension(R.dimen.margin_large));
        return new AlertDialog.Builder(getActivity())
            .setTitle(R.string.title_movies_filters)
            .setView(createDialogContentView(), dialogMargin, dialogMargin, dialogMargin, dialogMargin)
            .setPositiveButton(R.string.label_ok, this)
            .setNegativeButton(R.string.label_cancel, null)
            .create();
    }

    public void setCurrentMoviesFilter(MoviesFilter currentMoviesFilter) {
        this.currentMoviesFilter = currentMoviesFilter;
    }

    /**
     * Copies the set into a new list sorted by natural string order, so later changes to the
     * caller's set do not reach the dialog.
     */
    public void setGenres(Set<String> genres) {
        this.genres = new ArrayList<String>();
        this.genres.addAll(genres);
        Collections.sort(this.genres);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel has no listener, so only OK leads here; the listener must have been set, as it is
        // called without a null check.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            listener.onMoviesFilterUpdated(getNewMovieFilter());
        }
    }

    public interface Listener {
        void onMoviesFilterUpdated(MoviesFilter newFilter);
    }
}
