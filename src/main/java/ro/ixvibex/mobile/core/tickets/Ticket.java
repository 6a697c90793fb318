/*
 * Ticket as read from JSON, with the SerializedName keys mapping the wire names onto fields.
 * Identity rests on the code alone: equals and hashCode compare only it. As a result, sets of
 * tickets hold one entry per code, and removal works with any object carrying the same code.
 */
package ro.ixvibex.mobile.core.tickets;

import time.CurrentTimeMinutes;

import com.google.gson.annotations.SerializedName;

public class Ticket {
    @SerializedName("ticket_code")
    private String code;
    /**
     * Creation value used by TicketCreateDateComparator for ordering, and stored by TicketsManager
     * as the cursor for new tickets.
     */
    @SerializedName("data_create")
    private int dateCreate;
    @SerializedName("movie_title")
    private String movieTitle;
    @SerializedName("theatre_name")
    private String theatreName;
    /**
     * Integer timestamp compared directly against CurrentTimeMinutes.now() by isExpired.
     */
    @SerializedName("date_expire_timestamp")
    private int dateExpireTimestamp;
    @SerializedName("date_event_timestamp")
    private int dateEventTimestamp;
    @SerializedName("ticket_data")
    private String ticketData;

    /**
     * Two tickets with equal codes, or both with null codes, are equal whatever their other
     * fields; adding a changed copy to a HashSet keeps the old instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Ticket ticket = (Ticket) o;

        return code != null ? code.equals(ticket.code) : ticket.code == null;
    }

    public String getCode() {
        return code;
    }

    public int getDateCreate() {
        return dateCreate;
    }

    public int getDateEventTimestamp() {
        return dateEventTimestamp;
    }

    public int getDateExpireTimestamp() {
        return dateExpireTimestamp;
    }

    public String getMovieTitle() {
        return movieTitle;
    }

    public String getTheatreName() {
        return theatreName;
    }

    public String getTicketData() {
        return ticketData;
    }

    /**
     * Consistent with equals: hashes the code, and returns 0 for a null code.
     */
    @Override
    public int hashCode() {
        return code != null ? code.hashCode() : 0;
    }

    public boolean isExpired() {
        // In epoch seconds, as the ticket's other timestamps. Strictly greater, so a ticket whose
        // expiry equals the current second still counts as valid.
        return CurrentTimeMinutes.now() > getDateExpireTimestamp();
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDateCreate(int dateCreate) {
        this.dateCreate = dateCreate;
    }

    public void setDateEventTimestamp(int dateEventTimestamp) {
        this.dateEventTimestamp = dateEventTimestamp;
    }

    public void setDateExpireTimestamp(int dateExpireTimestamp) {
        this.dateExpireTimestamp = dateExpireTimestamp;
    }

    public void setMovieTitle(String movieTitle) {
        this.movieTitle = movieTitle;
    }

    public void setTheatreName(String theatreName) {
        this.theatreName = theatreName;
    }

    public void setTicketData(String ticketData) {
        this.ticketData = ticketData;
    }

    /**
     * Shows only code, title and creation value; ticketData and the timestamps are left out.
     */
    @Override
    public String toString() {
        return "Ticket{" +
                "code='" + code + '\'' +
                ", movieTitle='" + movieTitle + '\'' +
                ", dateCreate=" + dateCreate +
                '}';
    }
}
