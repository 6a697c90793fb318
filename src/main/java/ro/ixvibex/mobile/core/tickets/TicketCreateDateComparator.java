/*
 * Sorts tickets by dateCreate, largest first, by comparing the second ticket's value with the
 * first's.
 */
package ro.ixvibex.mobile.core.tickets;

import java.util.Comparator;

public class TicketCreateDateComparator implements Comparator<Ticket> {
    @Override
    public int compare(Ticket o1, Ticket o2) {
        int d1 = o2.getDateCreate(); // reverse order (newest first)
        int d2 = o1.getDateCreate();
        return d1 < d2 ? -1 : (d1 == d2 ? 0 : 1);
    }
}
