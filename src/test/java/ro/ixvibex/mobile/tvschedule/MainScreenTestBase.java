package ro.ixvibex.mobile.tvschedule;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ro.ixvibex.mobile.app.mainscreen.MainScreenHarness;
import ro.ixvibex.mobile.core.IApplicationData;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.analytics.IAnalyticsService;
import ro.ixvibex.mobile.tvschedule.viewmodel.*;

/** The main screen's TV pages against the stand-in server; the test plays the WebView engine's part. */
@RunWith(RobolectricTestRunner.class)
public abstract class MainScreenTestBase extends MainScreenHarness {

    /** Screen views sent through IAnalyticsService. */
    protected final List<String> screenViews = new ArrayList<>();

    @Before
    public void openMainScreen() {
        SharedServices.registerService(IAnalyticsService.class, (domain, screen) -> screenViews.add(screen));
        start(new Intent());
    }

    @Override
    protected void start(Intent intent) {
        super.start(intent);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the permission request's activity
        }
        pageLoads();
    }

    /** The WebView starts and finishes the page the app last asked for. */
    protected void pageLoads() {
        String url = shadowOf(webView).getLastLoadedUrl();
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        idle();
    }

    /** The user follows a link of the page shown (the web view client decides where it goes). */
    protected BaseTvFragment open(String url) {
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        pageLoads();
        await(() -> !rows().contains("LOADING"));
        return listPage();
    }

    protected Fragment page() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The list shown (in the schedule pager: the channel's). */
    protected BaseTvFragment listPage() {
        if (page() instanceof TvChannelSchedulePagerFragment) {
            for (Fragment child : page().getChildFragmentManager().getFragments()) {
                if (child.isMenuVisible()) {
                    return (BaseTvFragment) child;
                }
            }
        }
        return (BaseTvFragment) page();
    }

    /** The rows of the list shown, each as kind:text. */
    protected List<String> rows() {
        List<String> rows = new ArrayList<>();
        ITvListHandler list = listPage().getTvListHandler();
        for (int i = 0; i < list.getItemsCount(); i++) {
            rows.add(describe(list.getItemAt(i)));
        }
        return rows;
    }

    private static String describe(TvListItem item) {
        if (item instanceof SectionHeader) {
            SectionHeader header = (SectionHeader) item;
            return "header:" + header.getTitle() + (header.getActionId() == -1 ? "" : "|" + header.getActionLabel());
        } else if (item instanceof TVChannelItem) {
            return "channel:" + ((TVChannelItem) item).getTvChannel().getName() + (((TVChannelItem) item).isFavorite() ? "*" : "");
        } else if (item instanceof TvEventItem) {
            return "show:" + ((TvEventItem) item).getTvEvent().getTitle();
        } else if (item instanceof TVAlarmItem) {
            return "alarm:" + ((TVAlarmItem) item).getTvAlarm().getTitle();
        } else if (item instanceof TextItem) {
            return (item.getItemType() == TvListItemType.ERROR.getItemViewTypeStart() ? "error:" : "text:") + ((TextItem) item).getText();
        } else if (item instanceof AdListItem) {
            return "ad:" + ((AdListItem) item).getAdData().getAdSource();
        } else if (item instanceof WeekDayChooserItem) {
            return "days";
        }
        return item.getItemType() == TvListItemType.LOADING.getItemViewTypeStart() ? "LOADING" : item.getClass().getSimpleName();
    }

    /** The view of a row of the list shown, scrolled into sight. */
    protected View row(int position) {
        RecyclerView list = listPage().getTvListHandler().getRecyclerView();
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected BaseTvFragment tapRow(int position) {
        row(position).performClick();
        pageLoads();
        return listPage();
    }

    /** Taps the action of the header at this row. */
    protected void tapAction(int position) {
        row(position).findViewById(R.id.actionTextView).performClick();
    }

    /** The view on screen that shows this text, or null. */
    protected View shown(String text) {
        ArrayList<View> found = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.stream().filter(v -> v.isShown() && text.equals(((TextView) v).getText().toString())).findFirst().orElse(null);
    }

    protected static String uuid() {
        return SharedServices.getService(IApplicationData.class).getUuid();
    }
}
