/*
 * Keeps tickets in memory, backed by the tickets list file, and refreshes them from the server.
 * The TicketsStore is loaded lazily on first use and then shared by all methods. loadNewTickets
 * requests tickets using the stored cursor and registers this object as the response listener.
 * onSuccess merges the result, saves the file, schedules TicketsDownloadWorker and notifies the
 * listener, while the error callbacks only notify it.
 */
package ro.ixvibex.mobile.core.tickets;

import app.http.ApiClient;
import app.http.ResponseListener;
import storage.DataFileStore;
import util.StringUtils;

import android.content.Context;
import android.util.Log;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import ro.ixvibex.mobile.IxvibexUrls;
import ro.ixvibex.mobile.core.IApplicationData;
import ro.ixvibex.mobile.core.SharedServices;

public class TicketsManager implements ITicketsManager, ResponseListener<Ticket[]> {
    private static String LOG_TAG = TicketsManager.class.getSimpleName();

    private final Context context;
    private TicketsStore ticketsStore;
    /**
     * Weak, so a registered listener can still be garbage collected; callbacks are skipped once it
     * is gone.
     */
    private WeakReference<ITicketsUpdateListener> ticketsUpdateListenerRef;

    public TicketsManager(Context context) {
        this.context = context;
        this.ticketsStore = null;
    }

    /**
     * Loads at most once per instance; a corrupt file is deleted and replaced by an empty store
     * with cursor 0, so the next refresh sends 0 as the last create date.
     */
    private void loadSavedTicketsOnce() {
        if (ticketsStore != null) {
            // already loaded
            return;
        }

        String ticketsListFileJson = DataFileStore.readString(context, TicketsConstants.CACHED_TICKETS_LIST_FILE);
        if (!StringUtils.isEmpty(ticketsListFileJson)) {
            try {
                ticketsStore = SharedServices.getService(Gson.class).fromJson(ticketsListFileJson, TicketsStore.class);
                return;
            } catch (JsonParseException t) {
                Log.d(LOG_TAG, "Error parsing saved tickets file: " + t, t);
                // The json file is corrupted
                context.deleteFile(TicketsConstants.CACHED_TICKETS_LIST_FILE);
            }
        }

        Log.d(LOG_TAG, "No saved tickets");

        ticketsStore = new TicketsStore();
        ticketsStore.setTickets(new HashSet<>());

        ticketsStore.setLastReceivedTicketCreateDate(0);
    }

    /**
     * Serializes the whole store, tickets and cursor together, with the shared Gson instance.
     */
    private void saveTicketsFile() {
        String ticketsListRawString = SharedServices.getService(Gson.class).toJson(ticketsStore);
        DataFileStore.writeString(context, TicketsConstants.CACHED_TICKETS_LIST_FILE, ticketsListRawString);
    }

    private void scheduleMissingTicketsDownload() {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // Needs a connected network to start; after each retry from the worker the delay starts at
        // five minutes and then doubles.
        OneTimeWorkRequest download = new OneTimeWorkRequest.Builder(TicketsDownloadWorker.class)
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 5, TimeUnit.MINUTES)
                .build();

        // if there is already other enqueued work with this name, it will be replaced
        WorkManager.getInstance(context)
                .enqueueUniqueWork(TicketsConstants.WORKER_NAME_TICKETS_DOWNLOAD, ExistingWorkPolicy.REPLACE, download);
    }

    @Override
    public void deleteTicket(Ticket ticket) {
        loadSavedTicketsOnce();
        // Removal matches by code through Ticket.equals; the cached file is deleted as well, and a
        // missing one is ignored.
        ticketsStore.getTickets().remove(ticket);
        context.deleteFile(TicketsConstants.CACHED_TICKET_FILE_PREFIX + ticket.getCode());
        saveTicketsFile();
    }

    /**
     * Needs no loaded store: it returns the local file as a file URI when the worker has cached
     * it, and otherwise the remote ticket URL.
     */
    @Override
    public String getTicketUrl(Ticket t) {
        File fileForCachedTicket = new File(context.getFilesDir(), TicketsConstants.CACHED_TICKET_FILE_PREFIX + t.getCode());
        String ticketUrl;
        if (fileForCachedTicket.exists()) {
            ticketUrl = fileForCachedTicket.toURI().toString();
        } else {
            ticketUrl = IxvibexUrls.getTicketUrl(t.getCode());
        }

        Log.d(getClass().getSimpleName(), "getTicketUrl: " + ticketUrl);
        return ticketUrl;
    }

    @Override
    public List<Ticket> getTickets() {
        loadSavedTicketsOnce();
        // Returns a sorted copy, so callers can change it without touching the stored set.
        ArrayList<Ticket> out = new ArrayList<>(ticketsStore.getTickets());
        Collections.sort(out, new TicketCreateDateComparator());
        return out;
    }

    @Override
    public void loadNewTickets(ITicketsUpdateListener listener) {
        loadSavedTicketsOnce();

        // A null listener leaves any earlier one registered rather than clearing it.
        if (listener != null) {
            this.ticketsUpdateListenerRef = new WeakReference<>(listener);
        }

        IApplicationData applicationData = SharedServices.getService(IApplicationData.class);
        // The URL is built from the application UUID and the stored cursor, so it changes after
        // each non-empty response.
        String ticketsListUrl = IxvibexUrls.getTicketsListUrl(applicationData.getUuid(), ticketsStore.getLastReceivedTicketCreateDate());
        Call ticketsListCall = SharedServices.getService(OkHttpClient.class).newCall(new Request.Builder().url(ticketsListUrl).build());
        SharedServices.getService(ApiClient.class).enqueue(ticketsListCall, Ticket[].class, this);
    }

    @Override
    public void onConnectionError(Request request, IOException e) {
        if (ticketsUpdateListenerRef != null) {
            ITicketsUpdateListener listener = ticketsUpdateListenerRef.get();
            if (listener != null) {
                listener.onTicketsUpdateError("Connection error: " + e, e);
            }
        }
    }

    /**
     * Only the status code reaches the listener; the body is dropped and no throwable is passed.
     */
    @Override
    public void onServerError(Request request, int responseCode, String responseBody) {
        if (ticketsUpdateListenerRef != null) {
            ITicketsUpdateListener listener = ticketsUpdateListenerRef.get();
            if (listener != null) {
                listener.onTicketsUpdateError("Server response error: " + responseCode, null);
            }
        }
    }

    /**
     * Relies on loadNewTickets having loaded ticketsStore before the call was enqueued.
     */
    @Override
    public void onSuccess(Request request, Ticket[] tickets) {
        // A null response is treated like an empty one.
        if (tickets == null || tickets.length == 0) {
            // no new tickets, we are up to date
            if (ticketsUpdateListenerRef != null) {
                ITicketsUpdateListener listener = ticketsUpdateListenerRef.get();
                if (listener != null) {
                    listener.onTicketsUpToDate();
                }
            }
        } else {
            for (Ticket t : tickets) {
                // Set add keeps an existing ticket with the same code, so re-sent tickets neither
                // duplicate nor replace stored ones.
                ticketsStore.getTickets().add(t);
            }
            // The first element's dateCreate becomes the new cursor, so this marks the newest
            // ticket only when the response lists newest first.
            ticketsStore.setLastReceivedTicketCreateDate(tickets[0].getDateCreate());
            saveTicketsFile();
            scheduleMissingTicketsDownload();

            if (ticketsUpdateListenerRef != null) {
                ITicketsUpdateListener listener = ticketsUpdateListenerRef.get();
                if (listener != null) {
                    // The listener receives a fresh sorted copy from getTickets, not the response
                    // array.
                    listener.onTicketsUpdated(getTickets());
                }
            }
        }
    }
}
