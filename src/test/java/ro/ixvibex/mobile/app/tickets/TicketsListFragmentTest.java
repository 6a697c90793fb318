/*
 * Shows TicketsListFragment in a main screen launched by MainScreenHarness and follows the
 * server's tickets into the list, the stored tickets.json, the queued image download and the
 * stored image files. The list fills in the background, so the test idles and sleeps until the
 * adapter has rows. It then runs TicketsDownloadWorker by hand, opens a row, deletes an expired
 * ticket through a long press, and shows the fragment again to check that the next request asks
 * only for tickets after the stored cursor.
 */
package ro.ixvibex.mobile.app.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.widget.ListView;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import ro.ixvibex.mobile.R;
import ro.ixvibex.mobile.app.mainscreen.IxvibexMainActivity;
import ro.ixvibex.mobile.app.mainscreen.MainScreenHarness;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.tickets.Ticket;
import ro.ixvibex.mobile.core.tickets.TicketsDownloadWorker;
import ro.ixvibex.mobile.core.tickets.TicketsStore;
import storage.DataFileStore;

/**
 * The tickets list in the main screen's fragment container. Nothing in the app routes to it: the
 * test puts it there the way the main screen's fragment transactions put its native pages.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketsListFragmentTest extends MainScreenHarness {

    /**
     * A ListView creates no child rows until it is measured and laid out, and the click and
     * long-press calls below pass getChildAt results.
     */
    private static ListView laidOut(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static ListView show(IxvibexMainActivity main) {
        // setTransition(0) adds no animation, and commitAllowingStateLoss commits even if the
        // activity's state has already been saved.
        main.getSupportFragmentManager().beginTransaction().setTransition(0)
                .replace(R.id.fragment_container, new TicketsListFragment())
                .addToBackStack(null).commitAllowingStateLoss();
        idle();
        // The view is looked up after idle, because the replace is committed on the main looper.
        return main.findViewById(R.id.tickets_list_view);
    }

    @Test
    public void listsTheServersNewTicketsStoresTheirImagesOpensAndDeletesThem() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        start(launch());
        ListView list = show(main);
        // Up to 400 rounds of 25 ms, about ten seconds, alternating sleeps with looper runs so
        // that the background load can post its result.
        for (int i = 0; i < 400 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(25);
            idle();
        }

        // This device's tickets (not another's), newest first; the cursor is the newest one's.
        assertEquals(3, list.getAdapter().getCount());
        Ticket newest = (Ticket) list.getAdapter().getItem(0);
        Ticket expired = (Ticket) list.getAdapter().getItem(1);
        assertEquals("TK-3001", newest.getCode());
        assertEquals("TK-1002", expired.getCode());
        assertTrue(expired.isExpired());
        TicketsStore stored = SharedServices.getService(Gson.class).fromJson(DataFileStore.readString(application, "tickets.json"), TicketsStore.class);
        assertEquals(3, stored.getTickets().size());
        // The stored cursor equals the newest ticket's creation date, the value later sent as
        // "after".
        assertEquals(newest.getDateCreate(), stored.getLastReceivedTicketCreateDate());

        // The download of the images is queued; the worker stores each ticket's image.
        List<WorkInfo> work = WorkManager.getInstance(application).getWorkInfosForUniqueWork("ticketsDownload").get();
        assertEquals(1, work.size());
        // The worker is built by hand with empty input data and a direct executor, and doWork is
        // then called on the test thread.
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        assertEquals(ListenableWorker.Result.success(), new TicketsDownloadWorker(application, parameters).doWork());
        File image = new File(application.getFilesDir(), "ticket_TK-3001");
        assertEquals((byte) 0x89, Files.readAllBytes(image.toPath())[0]);

        // A tap shows the stored image.
        laidOut(list).performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        // loaded() reports what the main screen loaded; a tap opens the stored image through its
        // file URI.
        assertEquals(image.toURI().toString(), loaded());

        // A long press deletes an expired ticket, after confirmation, and nothing else.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        // Confirming removes the expired ticket from the adapter, its image file and the stored
        // tickets.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, list.getAdapter().getCount());
        assertFalse(new File(application.getFilesDir(), "ticket_TK-1002").exists());
        stored = SharedServices.getService(Gson.class).fromJson(DataFileStore.readString(application, "tickets.json"), TicketsStore.class);
        assertFalse(stored.getTickets().contains(expired));

        // Shown again, it asks only for the tickets after the cursor: the deleted one stays away.
        assertEquals(2, show(main).getAdapter().getCount());
        // The new request must end with "&after=" followed by the newest ticket's date; the loop
        // polls the server's request log for it for about ten seconds.
        String again = "&after=" + newest.getDateCreate();
        for (int i = 0; i < 400 && server.getRequests().stream().noneMatch(r -> r.endsWith(again)); i++) {
            Thread.sleep(25);
        }
        assertTrue(server.getRequests().stream().anyMatch(r -> r.startsWith("GET /api/tickets?") && r.endsWith(again)));
    }
}
