/*
 * Exercises the channel list page. It covers the name filter, choosing a provider, the all,
 * provider and favourites switches, ticking favourites and sending them to the server, reordering
 * favourites by dragging with a delayed save, and the server's favourites replacing local ones
 * when the main screen starts. Rows are compared as the kind:text strings built by rows().
 */
package ro.ixvibex.mobile.tvschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import ro.ixvibex.mobile.IxvibexUrls;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.tv.ITvChannelsManager;

public class TvChannelsTest extends MainScreenTestBase {

    /**
     * Header rows are written as "header:" title, then "|" and the action label.
     */
    private static final String CHOOSE_PROVIDER = "header:Choose your TV provider|Choose";
    private static final String AD_HEADER = "header:Ads|Why ads?";

    @Test
    public void filtersByNameProviderAndFavourites() {
        open(IxvibexUrls.getTvChannelsUrl());
        RadioButton all = main.findViewById(R.id.allRadioButton);
        RadioButton provider = main.findViewById(R.id.allProviderRadioButton);
        EditText filter = main.findViewById(R.id.filterEditText);
        // "CIN" matches Cinema Plus regardless of case; the provider header and the ad block stay
        // in the list.
        filter.setText("CIN");
        assertEquals(Arrays.asList(CHOOSE_PROVIDER, "channel:Cinema Plus", AD_HEADER, "ad:GOOGLE"), rows());
        main.findViewById(R.id.clearView).performClick();
        // Clearing the filter brings back all 11 rows.
        assertEquals(11, rows().size());

        // The provider chosen from the header: its channels only
        tapAction(0);
        // Item 1 of the provider list is SatVision. Picking it shows the settings hint, and the
        // provider radio button takes the provider's name.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertNotNull(shown(main.getString(R.string.message_settings_hint)));
        assertEquals("SatVision", provider.getText().toString());
        assertEquals(Arrays.asList("channel:Canal Unu", AD_HEADER, "ad:GOOGLE", "channel:Cinema Plus", "channel:Sport Arena",
                "channel:Film Clasic", AD_HEADER, "ad:GOOGLE"), rows());
        all.performClick();
        assertEquals(10, rows().size());

        // No favourites yet: the hint
        main.findViewById(R.id.favoritesRadioButton).performClick();
        assertEquals(Arrays.asList("header:No favourite channels yet", "text:" + main.getString(R.string.add_favorite_tv_channel_hint_text),
                "ImageItem"), rows());
        assertEquals(Arrays.asList("program-tv/posturi", "program-tv/posturi", "program-tv/posturi-favorite"), screenViews);
    }

    @Test
    public void favouritesAreTickedSentToTheServerAndReorderedByDragging() throws Exception {
        open(IxvibexUrls.getTvChannelsUrl());
        // Rows 1 and 5 are Canal Unu and Cinema Plus (ids 1 and 3). The ticks reach the server
        // asynchronously, so the test waits for them.
        row(1).findViewById(R.id.favoriteCheckBox).performClick();
        row(5).findViewById(R.id.favoriteCheckBox).performClick();
        await(() -> Arrays.asList("1", "3").equals(server.getFavoriteChannelIds(uuid())));

        main.findViewById(R.id.favoritesRadioButton).performClick();
        assertEquals(Arrays.asList(CHOOSE_PROVIDER, "channel:Canal Unu*", AD_HEADER, "ad:GOOGLE", "channel:Cinema Plus*", AD_HEADER,
                "ad:GOOGLE"), rows());
        // In the favourites view, channel rows show the drag handle.
        assertTrue(row(1).findViewById(R.id.reorderImageView).isShown());
        // The reorder hint, until its OK is tapped
        assertNotNull(shown(main.getString(R.string.message_reorder_favorite_tv_channels_hint)));
        shown(main.getString(android.R.string.ok)).performClick();
        // Tapping OK is stored by the channels manager, so the reorder hint stays hidden
        // afterwards.
        assertFalse(SharedServices.getService(ITvChannelsManager.class).shouldShowFavoriteTvChannelsReorderHint());

        // Cinema Plus dragged to the top; the order is saved five seconds after the last move
        RecyclerView list = listPage().getTvListHandler().getRecyclerView();
        ItemTouchHelper.Callback drag = dragCallback(list);
        // Headers and ads stay put: they cannot be dragged, nor a channel dropped over them
        for (int position : new int[] {0, 2, 3}) {
            assertEquals(0, drag.getMovementFlags(list, list.findViewHolderForAdapterPosition(position)));
            assertFalse(drag.canDropOver(list, list.findViewHolderForAdapterPosition(4), list.findViewHolderForAdapterPosition(position)));
        }
        assertTrue(drag.getMovementFlags(list, list.findViewHolderForAdapterPosition(4)) != 0);
        // Calling onMove directly moves row 4 to row 1, as a drag would.
        drag.onMove(list, list.findViewHolderForAdapterPosition(4), list.findViewHolderForAdapterPosition(1));
        assertEquals("channel:Cinema Plus*", rows().get(1));
        // The save is delayed: 4 seconds after the move the stored order is still 1,3, and the
        // fifth second stores 3,1, which is then uploaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("1,3", favourites());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("3,1", favourites());
        await(() -> Arrays.asList("3", "1").equals(server.getFavoriteChannelIds(uuid())));
    }

    @Test
    public void theServersFavouritesReplaceTheLocalOnesOnStart() {
        // The server is first made to hold 4,2. Writing "1" straight into the local preference
        // then makes the local list differ from it, and after a restart the server's list wins.
        SharedServices.getService(ITvChannelsManager.class).setFavouriteTVChannels(Arrays.asList("4", "2"));
        await(() -> Arrays.asList("4", "2").equals(server.getFavoriteChannelIds(uuid())));
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("favouriteTVChannelsV3", "1").commit();
        start(new Intent());
        await(() -> "4,2".equals(favourites()));
    }

    private String favourites() {
        // The favourite ids in their stored order, joined by commas.
        return SharedServices.getService(ITvChannelsManager.class).getCommaSeparatedFavouriteTVChannelsIds();
    }

    /** What ItemTouchHelper (attached last) calls as a row is dragged. */
    private static ItemTouchHelper.Callback dragCallback(RecyclerView list) throws Exception {
        // ItemTouchHelper attaches itself to the list as an item decoration, which is how it is
        // found here; mCallback is its private field, read by reflection.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        return (ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(list.getItemDecorationCount() - 1));
    }
}
