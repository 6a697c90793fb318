/*
 * Shows the user's tickets in a list and switches to a no-tickets view when there are none. On
 * activity creation it marks its tab and shows any tickets the shared tickets manager already
 * holds. It then asks the manager to load new ones with itself as listener, and the three listener
 * callbacks decide whether the empty view shows and hide the page-load progress. A tap opens the
 * ticket's URL in the main activity's web view, and a long press on an expired ticket offers to
 * delete it. The host activity is cast to IxvibexMainActivity in several places.
 */
package ro.ixvibex.mobile.app.tickets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import ro.ixvibex.mobile.R;
import ro.ixvibex.mobile.app.mainscreen.IxvibexMainActivity;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.mainscreen.IMainScreen;
import ro.ixvibex.mobile.core.tickets.ITicketsManager;
import ro.ixvibex.mobile.core.tickets.ITicketsUpdateListener;
import ro.ixvibex.mobile.core.tickets.Ticket;
import ro.ixvibex.mobile.utils.view.ToastUtil;

public class TicketsListFragment extends Fragment
        implements ITicketsUpdateListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    private static final String LOG_TAG = "IxvibexMainActivity";

    private ListView listView;

    private View noTicketsView;

    private TicketsListAdapter ticketsListAdapter;

    /**
     * Hides the list with INVISIBLE, not GONE, so it keeps its layout space; nothing in this class
     * shows the list again.
     */
    private void showNoTicketsView() {
        this.noTicketsView.setVisibility(View.VISIBLE);
        this.listView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((IMainScreen) getActivity()).getMainScreenManager().setSelectedTab("lista-bilete");

        this.getActivity().setTitle(getString(R.string.tickets));

        // The adapter gets the application context, so it holds no reference to the activity.
        Context context = getActivity().getApplicationContext();
        this.ticketsListAdapter = new TicketsListAdapter(context);
        this.listView.setAdapter(this.ticketsListAdapter);

        ITicketsManager ticketsManager = SharedServices.getService(ITicketsManager.class);
        List<Ticket> ticketsList = ticketsManager.getTickets();
        // Cached tickets show at once while the fresh load runs; a null result leaves the adapter
        // with a count of zero.
        if (ticketsList != null) {
            this.ticketsListAdapter.setTicketsList(ticketsList);
        }

        // The listener callbacks come after this and may find the fragment detached, which is why
        // each one checks getActivity first.
        ticketsManager.loadNewTickets(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tickets_list_fragment, container, false);

        // listView must be set here, before onActivityCreated attaches the adapter to it.
        this.listView = rootView.findViewById(R.id.tickets_list_view);
        this.listView.setOnItemClickListener(this);
        this.listView.setOnItemLongClickListener(this);

        this.noTicketsView = rootView.findViewById(R.id.no_tickets_view);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Ticket ticket = this.ticketsListAdapter.getItem(position);

        ITicketsManager ticketsManager = SharedServices.getService(ITicketsManager.class);
        // The manager maps the ticket to the URL its page is loaded from; this fragment passes
        // that URL on unchanged.
        String ticketUrl = ticketsManager.getTicketUrl(ticket);

        IxvibexMainActivity mainActivity = (IxvibexMainActivity) getActivity();
        mainActivity.getWebView().loadPage(ticketUrl);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final Ticket ticket = this.ticketsListAdapter.getItem(position);
        // Only expired tickets can be deleted; a long press on any other ticket still returns true
        // and does nothing.
        if (ticket.isExpired()) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.delete_confirmation)
                    .setPositiveButton("Da", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {
                            // The Handler binds to the thread running the dialog callback, so the
                            // removal is posted to that thread's queue and runs after the click
                            // handling returns.
                            Handler handler = new Handler();
                            handler.post(new Runnable() {
                                public void run() {
                                    // The row leaves the list first, the empty view appears if it
                                    // was the last row, and only then is the ticket deleted
                                    // through the manager.
                                    ticketsListAdapter.remove(position);
                                    if (ticketsListAdapter.getCount() == 0) {
                                        showNoTicketsView();
                                    }
                                    SharedServices.getService(ITicketsManager.class).deleteTicket(ticket);
                                }
                            });
                        }
                    }).setNegativeButton("Nu", null).show();
        }
        // Returning true consumes the long press, so the list view does not also report a click
        // for it.
        return true;
    }

    @Override
    public void onTicketsUpToDate() {
        Log.d(LOG_TAG, "onTicketsUpToDate");
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Shows the empty view only when nothing was loaded before, so cached tickets stay
            // visible.
            if (this.ticketsListAdapter.getCount() == 0) {
                showNoTicketsView();
            }
            ((IxvibexMainActivity) activity).getPageLoadProgressHandler().hideProgress();
        }
    }

    @Override
    public void onTicketsUpdateError(String errorText, Throwable throwable) {
        Log.d(LOG_TAG, "onTicketsUpdateError");
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // On failure, tickets already shown stay; the empty view appears only when the list
            // holds none.
            ToastUtil.showToastMessage(activity, "Informa\u0163iile nu s-au putut actualiza.\nConexiune internet indisponibil\u01ce.");
            if (this.ticketsListAdapter.getCount() == 0) {
                showNoTicketsView();
            }
            ((IxvibexMainActivity) activity).getPageLoadProgressHandler().hideProgress();
        }
    }

    @Override
    public void onTicketsUpdated(List<Ticket> ticketsList) {
        Log.d(LOG_TAG, "onTicketsUpdated");
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // A non-empty result replaces the adapter's list; an empty one leaves the adapter as
            // it is and shows the empty view.
            if (ticketsList.size() > 0) {
                this.ticketsListAdapter.setTicketsList(ticketsList);
            } else {
                showNoTicketsView();
            }
            ((IxvibexMainActivity) activity).getPageLoadProgressHandler().hideProgress();
        }
    }
}
