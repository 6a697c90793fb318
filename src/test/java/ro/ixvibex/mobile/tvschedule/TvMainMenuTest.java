/*
 * Drives the main screen's TV tab through the base class helpers. openMenu taps the tab and waits
 * for the page, and rows() renders the list as prefixed strings. tapRow clicks a row and returns
 * the fragment it opened, and tapAction taps a header's action. The first test walks the menu
 * links, the ad row and the list of last visited channels. The second opens the Now on TV page
 * without favourite channels and then with two.
 */
package ro.ixvibex.mobile.tvschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import ro.ixvibex.mobile.IxvibexUrls;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.tv.ITvChannelsManager;
import ro.ixvibex.mobile.tvschedule.model.TvEventData;
import ro.ixvibex.mobile.tvschedule.viewmodel.TvEventItem;

/** The TV menu and the Now on TV page. */
public class TvMainMenuTest extends MainScreenTestBase {

    private void openMenu() {
        main.findViewById(R.id.tab_item_tv).performClick();
        pageLoads();
    }

    @Test
    public void theMenusLinksAndTheLastVisitedChannels() {
        openMenu();
        assertEquals(Arrays.asList("text:Choose a channel", "text:Movies on TV", "text:Now on TV", "text:TV alarms",
                "header:Ads|Why ads?", "ad:GOOGLE"), rows());
        // Opening the tab logs exactly one screen view, under the menu's path.
        assertEquals(Arrays.asList("program-tv"), screenViews);
        // The Google ad goes through the ads stand-in, which fills nothing: the row keeps its place
        ViewGroup ad = (ViewGroup) row(5);
        // Idling lets the banner's load attempt run and fail before the row is inspected.
        idle();
        assertTrue(ad.getChildAt(0) instanceof AdManagerAdView);
        assertNotNull(ad.getBackground());
        // Finding the failure under the GoogleAds log tag shows that a request was made rather
        // than skipped.
        assertTrue(ShadowLog.getLogsForTag("GoogleAds").stream().anyMatch(log -> log.msg.startsWith("Banner ad failed to load")));

        assertTrue(tapRow(1) instanceof MoviesOnTvFragment);
        openMenu();
        assertTrue(tapRow(2) instanceof NowOnTvFragment);
        openMenu();
        tapRow(3);
        assertEquals(Arrays.asList("header:No alarms set", "text:" + main.getString(R.string.set_alarm_hint_text), "ImageItem"), rows());
        // Only the latest screen view is checked, since every page opened above logged its own.
        assertEquals("program-tv/alerte", screenViews.get(screenViews.size() - 1));

        // Channels opened from the channel list come first in the menu, newest first, until deleted
        for (int channelRow : new int[] {1, 4}) {
            // Rows 1 and 4 of the channel list are opened in that order, so the channel from row 4
            // must head the menu's section.
            openMenu();
            tapRow(0);
            assertTrue(tapRow(channelRow).getParentFragment() instanceof TvChannelSchedulePagerFragment);
        }
        // A visit to a channel that the channel data no longer has is not kept
        SharedServices.getService(ITvChannelsManager.class).visitTvChannel("999");
        openMenu();
        // The six fixed rows come first, which is why the channel section starts at row 6.
        assertEquals(Arrays.asList("header:Last visited channels|Delete", "channel:Știri 24", "channel:Canal Unu"), rows().subList(6, 9));
        tapAction(6);
        // The Delete action removes the header and both channels, leaving only the six fixed rows.
        assertEquals(6, rows().size());
    }

    @Test
    public void nowOnTvListsTheFavouriteChannelsWithTheShowOnNowOrTheHint() {
        open(IxvibexUrls.getNowOnTvUrl());
        assertEquals(Arrays.asList("header:No favourite channels yet", "text:" + main.getString(R.string.add_favorite_tv_channel_hint_text),
                "ImageItem"), rows());
        // Row 1 is the hint text, and tapping it leads to the channel list, where favourites are
        // chosen.
        assertTrue(tapRow(1) instanceof TvChannelsFragment);

        // Favourites are given as 4 then 2, and the page keeps that order, so channel 4's row
        // comes first.
        SharedServices.getService(ITvChannelsManager.class).setFavouriteTVChannels(Arrays.asList("4", "2"));
        BaseTvFragment page = open(IxvibexUrls.getNowOnTvUrl());
        assertEquals("channel:Sport Arena*", rows().get(0));
        assertTrue(rows().contains("channel:Știri 24*"));
        // Row 1 follows the first channel row and holds that channel's event; its start and end
        // must bracket the present moment.
        TvEventData onNow = ((TvEventItem) page.getTvListHandler().getItemAt(1)).getTvEvent().getTvEventData();
        assertTrue(onNow.getStartDate().isBeforeNow() && onNow.getEndDate().isAfterNow());
        // Only the latest screen view is checked, because the hint page logged one earlier.
        assertEquals("program-tv/acum-la-tv", screenViews.get(screenViews.size() - 1));
    }
}
