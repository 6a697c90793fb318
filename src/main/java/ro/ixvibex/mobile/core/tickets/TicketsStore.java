/*
 * Serializable state of the tickets list: the set of tickets, and the creation value of the last
 * received batch, which TicketsManager sends back as its refresh cursor.
 */
package ro.ixvibex.mobile.core.tickets;

import java.util.Set;

public class TicketsStore {
    private Set<Ticket> tickets;
    private int lastReceivedTicketCreateDate;

    public int getLastReceivedTicketCreateDate() {
        return lastReceivedTicketCreateDate;
    }

    public Set<Ticket> getTickets() {
        return tickets;
    }

    public void setLastReceivedTicketCreateDate(int lastReceivedTicketCreateDate) {
        this.lastReceivedTicketCreateDate = lastReceivedTicketCreateDate;
    }

    public void setTickets(Set<Ticket> tickets) {
        this.tickets = tickets;
    }
}
