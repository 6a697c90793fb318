/*
 * Checks, under Robolectric with an AppCompat theme, four things about list item types. Each
 * TvListItemType must inflate into one exact view holder class. The event row's custom view must
 * lay out its children, and the week-day chooser must check a button for each day it accepts.
 * View-type numbers must map back to their types, with unknown ones rejected. Every holder here is
 * built through create, which passes the shared inflater and a shared FrameLayout parent to the
 * type's own factory method.
 */
package ro.ixvibex.mobile.tvschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ro.ixvibex.mobile.tvschedule.view.TvEventView;
import ro.ixvibex.mobile.tvschedule.viewholder.AdViewHolder;
import ro.ixvibex.mobile.tvschedule.viewholder.BaseTvChannelItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewholder.ChannelHeader2ItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewholder.ErrorItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewholder.ImageItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewholder.LoadingItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewholder.MovieItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewholder.NotMovieTvEventItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewholder.SectionHeaderViewHolder;
import ro.ixvibex.mobile.tvschedule.viewholder.SpaceItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewholder.TextItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewholder.TextLinkItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewholder.TvAlarmItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewholder.TvChannelItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewholder.TvEventItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewholder.TvListItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewholder.WeekDaysChooserItemViewHolder;
import ro.ixvibex.mobile.tvschedule.viewmodel.WeekDayChooserItem;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TvListItemTypeTest {

    /**
     * The application context carries no AppCompat theme, so one is wrapped around it here so that
     * layouts relying on AppCompat theme attributes can inflate.
     */
    private final LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            androidx.appcompat.R.style.Theme_AppCompat_Light));
    /**
     * A single parent serves every inflation in the class; the tests never read it themselves.
     */
    private final FrameLayout parent = new FrameLayout(inflater.getContext());

    private TvListItemViewHolder create(TvListItemType type) {
        // Every holder in this class comes from here, so a change to the factory's signature
        // touches only this line.
        return type.createViewHolderInstance(inflater, parent);
    }

    @Test
    public void everyTypeBuildsItsHolderFromItsLayout() {
        // A LinkedHashMap keeps the rows in the order written, so the first mismatch reported is
        // the first row that breaks.
        Map<TvListItemType, Class<?>> holders = new LinkedHashMap<>();
        holders.put(TvListItemType.TEXT, TextItemViewHolder.class);
        holders.put(TvListItemType.TEXT_LINK, TextLinkItemViewHolder.class);
        holders.put(TvListItemType.IMAGE_BIG, ImageItemViewHolder.class);
        holders.put(TvListItemType.SECTION_HEADER, SectionHeaderViewHolder.class);
        holders.put(TvListItemType.CHANNEL_HEADER, BaseTvChannelItemViewHolder.class);
        holders.put(TvListItemType.CHANNEL_HEADER2, ChannelHeader2ItemViewHolder.class);
        holders.put(TvListItemType.CHANNEL, TvChannelItemViewHolder.class);
        holders.put(TvListItemType.TV_SHOW, NotMovieTvEventItemViewHolder.class);
        holders.put(TvListItemType.MOVIE, MovieItemViewHolder.class);
        holders.put(TvListItemType.TV_ALARM, TvAlarmItemViewHolder.class);
        holders.put(TvListItemType.WEEK_DAYS, WeekDaysChooserItemViewHolder.class);
        holders.put(TvListItemType.LOADING, LoadingItemViewHolder.class);
        holders.put(TvListItemType.ERROR, ErrorItemViewHolder.class);
        holders.put(TvListItemType.SPACE, SpaceItemViewHolder.class);
        holders.put(TvListItemType.AD, AdViewHolder.class);
        // Keys are unique, so an equal count means every constant has a row; adding a constant to
        // TvListItemType without adding a row here fails the test.
        assertEquals(TvListItemType.values().length, holders.size());
        for (Map.Entry<TvListItemType, Class<?>> entry : holders.entrySet()) {
            // assertSame on Class objects demands the exact class, not a subclass, so
            // CHANNEL_HEADER must build the base channel holder itself; the type's name is the
            // failure message.
            assertSame(entry.getKey().name(), entry.getValue(), create(entry.getKey()).getClass());
        }

        // The views TvListHandler attaches its listeners to.
        assertNotNull(((TvEventItemViewHolder) create(TvListItemType.MOVIE)).getTimeTextView());
        assertNotNull(((TvAlarmItemViewHolder) create(TvListItemType.TV_ALARM)).getTimeTextView());
        // The casts also require the MOVIE and CHANNEL holders to be instances of
        // TvEventItemViewHolder and BaseTvChannelItemViewHolder, or a ClassCastException fails the
        // test.
        assertNotNull(((BaseTvChannelItemViewHolder) create(TvListItemType.CHANNEL)).getFavoriteCheckBox());
    }

    @Test
    public void tvEventViewMeasuresEveryChildOfTheEventLayout() {
        // The TV_SHOW root must be the custom TvEventView; the first pass measures the layout
        // exactly as inflated, with its default visibilities.
        View itemView = create(TvListItemType.TV_SHOW).itemView;
        assertTrue(itemView instanceof TvEventView);
        // Width is fixed at 480 px and height left unspecified, so the measured height is what the
        // view derives from its children; the check below requires it to be above zero.
        itemView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Any exception while placing a child of the inflated layout fails the test here.
        itemView.layout(0, 0, 480, itemView.getMeasuredHeight());
        assertEquals(480, itemView.getMeasuredWidth());
        assertTrue(itemView.getMeasuredHeight() > 0);

        // A poster taller than the details beside it: the description goes below the poster
        for (int id : new int[] {R.id.details2TextView, R.id.details3TextView, R.id.details4TextView, R.id.liveShowProgressIcon}) {
            // Hiding the extra detail rows and the live icon shortens the text column, which makes
            // the poster the taller side.
            itemView.findViewById(id).setVisibility(View.GONE);
        }
        View poster = itemView.findViewById(R.id.posterImageView);
        poster.setVisibility(View.VISIBLE);
        TextView description = itemView.findViewById(R.id.details5TextView);
        description.setVisibility(View.VISIBLE);
        // Non-empty text gives the description a real height in the measurement that follows.
        description.setText("Descriere");
        // Visibility changes only request a new layout, so the row is measured and laid out again
        // before positions are read.
        itemView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        itemView.layout(0, 0, 480, itemView.getMeasuredHeight());
        // A top at or below the poster's bottom means the description sits under the poster, not
        // beside it; the next check requires the row's height to have grown to contain it.
        assertTrue(description.getTop() >= poster.getBottom());
        assertTrue(description.getBottom() <= itemView.getMeasuredHeight());
    }

    @Test
    public void weekDaysLayoutOffersEveryDayTheChooserAccepts() {
        WeekDaysChooserItemViewHolder holder = (WeekDaysChooserItemViewHolder) create(TvListItemType.WEEK_DAYS);
        // A fixed day keeps the test independent of the clock; the chooser item is built around it
        // as the current day.
        LocalDate today = new LocalDate(2024, 5, 1);
        WeekDayChooserItem item = new WeekDayChooserItem(today);
        // From the day before to five days after the current day.
        for (int offset = -1; offset <= 5; offset++) {
            // Every offset is bound into the same holder, so the group must move its checked
            // button on each pass, not just set it once.
            item.setSelectedDate(today.plusDays(offset));
            holder.onBindItem(item, 0);
            RadioGroup group = (RadioGroup) holder.itemView;
            // With nothing checked the id is -1 (View.NO_ID), findViewById returns null, and the
            // tag read below fails, so a day without a button shows up here.
            RadioButton checked = group.findViewById(group.getCheckedRadioButtonId());
            // Each button's tag is the LocalDate it selects; at offset -1 that is the day before
            // the fixed day.
            assertEquals(today.plusDays(offset), checked.getTag());
        }
    }

    @Test
    public void viewTypesMapBackToTheirTypes() {
        // The lookup goes by the view type each constant reports, which is 1005 for AD.
        assertSame(TvListItemType.SECTION_HEADER, TvListItemType.getTvListItemTypeByViewType(3));
        assertSame(TvListItemType.AD, TvListItemType.getTvListItemTypeByViewType(1005));
        // AD's ordinal must not resolve to AD, so view types and ordinals are separate numbers;
        // 2000 is a number no type uses.
        for (int viewType : new int[] {TvListItemType.AD.ordinal(), 2000}) {
            try {
                TvListItemType.getTvListItemTypeByViewType(viewType);
                // Reached only when no exception was thrown; the AssertionError from fail is not
                // an IllegalArgumentException, so the catch below lets it through.
                fail("view type " + viewType);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
