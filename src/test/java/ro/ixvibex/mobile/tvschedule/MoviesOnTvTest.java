/*
 * Drives the movies-on-TV page through the main screen in one long scenario. It opens the page,
 * tries today's earlier-movies toggle, moves to tomorrow and checks each hour header's count, then
 * works the filter dialog and checks the movies shown and the filter saved in the preferences.
 * openFilters sets the dialog field that spinner and press read, so openFilters has to run before
 * either of them.
 */
package ro.ixvibex.mobile.tvschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import ro.ixvibex.mobile.IxvibexUrls;
import ro.ixvibex.mobile.utils.TimeUtils;

public class MoviesOnTvTest extends MainScreenTestBase {

    /**
     * Replaced on every openFilters call. It is the dialog of the first child fragment of the list
     * page, which the test takes to be the filter DialogFragment.
     */
    private AlertDialog dialog;

    private void openFilters() {
        shadowOf(main).clickMenuItem(R.id.menu_item_custom);
        idle();
        dialog = (AlertDialog) ((DialogFragment) listPage().getChildFragmentManager().getFragments().get(0)).getDialog();
    }

    private Spinner spinner(int id) {
        return dialog.findViewById(id);
    }

    private void press(int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * Keeps only show rows, removes duplicates and sorts them, so the comparison ignores hour
     * headers, order, and a movie that appears in more than one row.
     */
    private List<String> movies() {
        return rows().stream().filter(r -> r.startsWith("show:")).distinct().sorted().toList();
    }

    @Test
    public void moviesByHourForTheChosenDayFilteredAsSavedInThePreferences() {
        open(IxvibexUrls.getMoviesOnTvUrl());
        assertEquals("program-tv/filme-la-tv", screenViews.get(screenViews.size() - 1));
        // Today: the earlier movies behind the Now header's action, when there are some
        List<String> today = rows();
        // The Now header carries its action only when earlier movies exist, so the toggle is
        // checked only in that case. Expanding adds rows and renames the header to Today;
        // collapsing gives back exactly the rows read first.
        if (today.contains("header:Now|Show earlier movies")) {
            tapAction(today.indexOf("header:Now|Show earlier movies"));
            assertTrue(rows().size() > today.size());
            tapAction(rows().indexOf("header:Today|Hide earlier movies"));
            assertEquals(today, rows());
        }

        // Tomorrow: each hour's header counts the movies under it
        ((RadioGroup) row(0)).getChildAt(2).performClick();
        // Choosing another day reloads the list; the LOADING row disappears once tomorrow's movies
        // are in.
        await(() -> !rows().contains("LOADING"));
        List<String> rows = rows();
        // Row 0 is the day chooser ("days"), so row 1 is the date header for tomorrow.
        assertEquals("header:" + TimeUtils.formatLocalDateForPrint(TimeUtils.getTvScheduleCurrentDate().plusDays(1)), rows.get(1));
        int count = 0;
        // The loop walks the rows from the bottom up, so every show is counted before the hour
        // header above it is reached. For example, a "20:00" header followed by two shows must end
        // in "|2 movies", and the count is then reset. Rows 0 and 1 are skipped.
        for (int i = rows.size() - 1; i > 1; i--) {
            if (rows.get(i).startsWith("show:")) {
                count++;
            } else if (rows.get(i).matches("header:\\d\\d:00\\|.*")) {
                assertTrue(rows.get(i).endsWith("|" + count + " movies"));
                count = 0;
            }
        }
        // A count left over here would mean shows sit between the date header and the first hour
        // header.
        assertEquals(0, count);

        // The filters: from 2010 and rated 7+, applied by OK and kept
        openFilters();
        // Position 7 of the year spinner is 2010, which the reopened dialog reads back below.
        spinner(R.id.minYearSpinner).setSelection(7);
        spinner(R.id.ratingSpinner).setSelection(3);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("show:Drumul spre nord", "show:Stele îndepărtate"), movies());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(main);
        // The filter is stored as JSON text under moviesOnTvFilters; only its minYear field is
        // checked.
        String saved = preferences.getString("moviesOnTvFilters", null);
        assertTrue(saved, saved.contains("\"minYear\":2010"));

        // Reset then Cancel changes nothing; a genre with OK does
        openFilters();
        assertEquals("2010", spinner(R.id.minYearSpinner).getSelectedItem());
        // Reset moves the spinners back to position 0 but saves nothing, so after Cancel the
        // stored string is unchanged.
        dialog.findViewById(R.id.resetButton).performClick();
        assertEquals(0, spinner(R.id.minYearSpinner).getSelectedItemPosition());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(saved, preferences.getString("moviesOnTvFilters", null));
        openFilters();
        spinner(R.id.genreSpinner).setSelection(1); // Aventură
        press(DialogInterface.BUTTON_POSITIVE);
        // The genre is combined with the saved year and rating bounds, which narrows the two
        // movies down to one.
        assertEquals(Arrays.asList("show:Stele îndepărtate"), movies());

        // Favourite channels only, none chosen: nothing matches, also on the next visit
        openFilters();
        spinner(R.id.channelsSpinner).setSelection(1);
        press(DialogInterface.BUTTON_POSITIVE);
        // With favourites-only on and no favourite channels, only the day chooser and the
        // no-movies text remain. Because the filter was saved, opening the page again gives the
        // same result.
        assertEquals(Arrays.asList("days", "text:" + main.getString(R.string.no_movies_message)), rows());
        open(IxvibexUrls.getMoviesOnTvUrl());
        assertEquals("text:" + main.getString(R.string.no_movies_message), rows().get(1));
    }
}
