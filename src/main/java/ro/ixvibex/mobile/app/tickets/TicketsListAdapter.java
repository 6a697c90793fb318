/*
 * Binds a list of tickets to rows of a list view, one row per ticket, reusing inflated rows
 * through a holder stored in each row's tag. The list arrives through setTicketsList and is kept
 * by reference, so remove changes the caller's list as well. Both of those methods notify the list
 * view so it redraws. Each row shows the ticket's title, its event date split into month, day and
 * time, the theatre and the ticket data, with an icon and text styles chosen by whether the ticket
 * has expired.
 */
package ro.ixvibex.mobile.app.tickets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ro.ixvibex.mobile.R;
import ro.ixvibex.mobile.core.tickets.Ticket;
import ro.ixvibex.mobile.utils.TimeUtils;

public class TicketsListAdapter extends BaseAdapter {

    private List<Ticket> ticketsList;

    /**
     * Month names from the months string array, handed to TimeUtils to build the month label of
     * each row.
     */
    private String[] monthsNames;

    private LayoutInflater inflater;

    public TicketsListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.monthsNames = context.getResources().getStringArray(R.array.months);
    }

    public int getCount() {
        // A list that was never set counts as empty, so the list view can be attached before any
        // tickets arrive.
        return  (this.ticketsList == null) ? 0 : this.ticketsList.size();
    }

    public Ticket getItem(int position) {
        return this.ticketsList.get(position);
    }

    public long getItemId(int position) {
        // Ids come from the hash of the ticket code, which is what lets hasStableIds return true;
        // two tickets whose codes hash alike would share an id.
        return getItem(position).getCode().hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TicketViewHolder holder;
        // A null convertView means there is no row to recycle: inflate one and cache its child
        // views in a holder so later binds skip the findViewById lookups.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.ticket_list_item, null);
            holder = new TicketViewHolder();
            holder.calendarImageView = convertView.findViewById(R.id.calendar_image_view);
            holder.showTitleTextView = convertView.findViewById(R.id.show_title_text_view);
            holder.showDateMonthTextView = convertView.findViewById(R.id.show_date_month_text_view);
            holder.showDateDayTextView = convertView.findViewById(R.id.show_date_day_text_view);
            holder.showDateHourTextView = convertView.findViewById(R.id.show_date_hour_text_view);
            holder.showLocationTextView = convertView.findViewById(R.id.show_location_text_view);
            holder.ticketDataTextView = convertView.findViewById(R.id.ticket_data_text_view);
            convertView.setTag(holder);
        } else {
            holder = (TicketViewHolder) convertView.getTag();
        }

        Ticket ticket = getItem(position);

        boolean isTicketExpired = ticket.isExpired();

        // Rows are recycled, so every bound property sets both the expired and the not-expired
        // case; setting only one would leave a reused row showing the previous ticket's look.
        if (isTicketExpired) {
            holder.calendarImageView.setImageResource(R.drawable.ic_ticket_expired);
        }
        else {
            holder.calendarImageView.setImageResource(R.drawable.ic_ticket_not_expired);
        }

        holder.showTitleTextView.setText(ticket.getMovieTitle());
        holder.showTitleTextView.setTextAppearance(convertView.getContext()
                ,  isTicketExpired ? R.style.listItem_title_expired : R.style.listItem_title);

        // The month label keeps one style whether or not the ticket has expired, unlike the other
        // text fields.
        holder.showDateMonthTextView.setText(
                TimeUtils.getDateMonthText(this.monthsNames, ticket.getDateEventTimestamp()));

        holder.showDateDayTextView.setText(String.valueOf(TimeUtils.getDateDay(ticket.getDateEventTimestamp())));
        holder.showDateDayTextView.setTextAppearance(convertView.getContext()
                , isTicketExpired ? R.style.dateDay_expired : R.style.dateDay);

        holder.showDateHourTextView.setText(TimeUtils.timeHHMMForSeconds(ticket.getDateEventTimestamp()));
        holder.showDateHourTextView.setTextAppearance(convertView.getContext()
                , isTicketExpired ? R.style.listItem_details_expired : R.style.listItem_details);

        holder.showLocationTextView.setText(ticket.getTheatreName());
        holder.showLocationTextView.setTextAppearance(convertView.getContext()
                , isTicketExpired ? R.style.listItem_details_expired : R.style.listItem_details);

        holder.ticketDataTextView.setText(ticket.getTicketData());
        holder.ticketDataTextView.setTextAppearance(convertView.getContext()
                , isTicketExpired ? R.style.listItem_details_expired: R.style.listItem_details);

        return convertView;
    }

    /**
     * Removes by index from the shared list, then redraws; position must lie in 0..getCount()-1 or
     * the list throws.
     */
    public void remove(int position) {
        this.ticketsList.remove(position);
        notifyDataSetChanged();
    }

    public void setTicketsList(List<Ticket> ticketsList) {
        this.ticketsList = ticketsList;
        notifyDataSetChanged();
    }

    /**
     * Caches a row's child views; it stays in the row's tag for as long as the row is reused.
     */
    private static class TicketViewHolder {
        private ImageView calendarImageView;
        private TextView showTitleTextView;
        private TextView showDateMonthTextView;
        private TextView showDateDayTextView;
        private TextView showDateHourTextView;
        private TextView showLocationTextView;
        private TextView ticketDataTextView;
    }
}
