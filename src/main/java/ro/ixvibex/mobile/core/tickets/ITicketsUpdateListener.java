/*
 * Receives the outcome of a ticket refresh: the updated list, nothing new, or an error.
 */
package ro.ixvibex.mobile.core.tickets;

import java.util.List;

public interface ITicketsUpdateListener {
    void onTicketsUpdated(List<Ticket> tickets);
    void onTicketsUpToDate();
    void onTicketsUpdateError(String errorMsg, Throwable t);
}
