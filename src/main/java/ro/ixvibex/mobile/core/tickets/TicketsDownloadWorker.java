/*
 * Background job that gives every saved ticket a local copy. It reads the ticket list file that
 * TicketsManager writes. For each ticket without a file named with the ticket prefix and its code,
 * it fetches the ticket bytes from the ticket URL and stores them under that name. Tickets already
 * present are skipped, so reruns only fetch what is still missing.
 */
package ro.ixvibex.mobile.core.tickets;

import app.http.ApiClient;
import storage.DataFileStore;
import util.StringUtils;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import ro.ixvibex.mobile.IxvibexUrls;
import ro.ixvibex.mobile.core.SharedServices;

public class TicketsDownloadWorker extends Worker {
    private static String LOG_TAG = TicketsDownloadWorker.class.getSimpleName();

    public TicketsDownloadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        boolean allTicketsCached = true;

        String ticketsListFileJson = DataFileStore.readString(getApplicationContext(), TicketsConstants.CACHED_TICKETS_LIST_FILE);
        if (StringUtils.isEmpty(ticketsListFileJson)) {
            Log.d(LOG_TAG, "No saved tickets");
            // Nothing saved yet means nothing to fetch, so the job ends as successful.
            return ListenableWorker.Result.success();
        }

        TicketsStore ticketsStore;
        try {
            ticketsStore = SharedServices.getService(Gson.class).fromJson(ticketsListFileJson, TicketsStore.class);
        } catch (JsonParseException t) {
            // The job fails rather than retries, since a rerun would parse the same unreadable
            // file; TicketsManager deletes such a file when it loads it.
            Log.d(LOG_TAG, "Error parsing saved tickets file: " + t, t);
            // The json file is corrupted
            return ListenableWorker.Result.failure();
        }

        if (ticketsStore == null) {
            return ListenableWorker.Result.success();
        }

        Set<Ticket> tickets = ticketsStore.getTickets();
        if (tickets == null || tickets.size() == 0) {
            return ListenableWorker.Result.success();
        }

        for (Ticket t : tickets) {
            String ticketCode = t.getCode();

            // Same path that TicketsManager.getTicketUrl checks and deleteTicket removes, so a
            // file written here is what getTicketUrl later returns as a file URI.
            File fileForCachingTicket = new File(getApplicationContext().getFilesDir(), TicketsConstants.CACHED_TICKET_FILE_PREFIX + ticketCode);
            if (fileForCachingTicket.exists()) {
                // already cached
                Log.d(LOG_TAG, "Ticket " + ticketCode + " exists");
            } else {
                String ticketUrl = IxvibexUrls.getTicketUrl(ticketCode);
                try {
                    // Runs synchronously; WorkManager calls doWork on a background thread, so
                    // blocking here is allowed.
                    byte[] pngImageData = SharedServices.getService(ApiClient.class).fetch(ticketUrl, byte[].class);

                    // cache ticket
                    DataFileStore.writeBytes(getApplicationContext(), TicketsConstants.CACHED_TICKET_FILE_PREFIX +
                            ticketCode, pngImageData);
                    Log.d(LOG_TAG, "Successfully cached ticket " + ticketCode);
                } catch (IOException e) {
                    // One failure does not stop the loop; the remaining tickets are still tried,
                    // and the result becomes retry.
                    allTicketsCached = false;
                    Log.w(LOG_TAG, "Error caching ticket " + ticketCode + ": " + e.toString(), e);
                }
            }
        }

        if (allTicketsCached) {
            return ListenableWorker.Result.success();
        } else {
            // retry reruns the job after the exponential backoff, starting at five minutes, that
            // TicketsManager sets on the request.
            return ListenableWorker.Result.retry();
        }
    }
}
