/*
 * Names shared by TicketsManager and TicketsDownloadWorker for the cached files and the unique
 * background job.
 */
package ro.ixvibex.mobile.core.tickets;

public class TicketsConstants {
    public static final String CACHED_TICKETS_LIST_FILE = "tickets.json";
    public static final String CACHED_TICKET_FILE_PREFIX = "ticket_";

    public static final String WORKER_NAME_TICKETS_DOWNLOAD = "ticketsDownload";
}
