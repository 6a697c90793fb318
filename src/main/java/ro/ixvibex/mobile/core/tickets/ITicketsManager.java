/*
 * Lists, deletes, locates and refreshes stored tickets, with refresh results delivered to a
 * listener.
 */
package ro.ixvibex.mobile.core.tickets;

import java.util.List;

public interface ITicketsManager {
    void deleteTicket(Ticket ticket);

    String getTicketUrl(Ticket ticket);

    List<Ticket> getTickets();

    void loadNewTickets(ITicketsUpdateListener listener);
}
