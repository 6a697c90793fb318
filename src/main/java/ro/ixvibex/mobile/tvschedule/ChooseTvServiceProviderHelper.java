/*
 * Shows a single-choice dialog that lists the TV service providers from the channels manager plus
 * a final "all" entry, with the current choice preselected. A tap stores the choice in the
 * manager, tells the optional listener and closes the dialog.
 */
package ro.ixvibex.mobile.tvschedule;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.tv.ITvChannelsManager;
import ro.ixvibex.mobile.core.tv.TvServiceProvider;

public class ChooseTvServiceProviderHelper {

    public interface Listener {
        void onTvServiceProviderChanged(TvServiceProvider provider);
    }

    public static void showChooserPopup(Context context, final Listener listener) {
        final ITvChannelsManager tvChannelsManager = SharedServices.getService(ITvChannelsManager.class);
        final TvServiceProvider[] tvServiceProviders = tvChannelsManager.getTvServiceProviders();
        TvServiceProvider currTvServiceProvider = tvChannelsManager.getSelectedTvServiceProvider();

        // One extra slot holds the all-providers entry: with 3 providers, indexes 0 to 2 are the
        // providers and index 3 is "all".
        String[] options = new String[tvServiceProviders.length + 1];

        int currIndex = -1;
        for (int i = 0; i < tvServiceProviders.length; i++) {
            options[i] = tvServiceProviders[i].getName();
            // Providers are matched by id, not by object reference.
            if (currTvServiceProvider != null && tvServiceProviders[i].getId().equals(currTvServiceProvider.getId())) {
                currIndex = i;
            }
        }
        // add an entry corresponding to "all providers"
        options[options.length - 1] = context.getString(R.string.label_all);
        // if curr index was not yet initialized, assume it is "all providers" (that is the index of the last entry)
        if (currIndex == -1) {
            // So when nothing is selected, or the selected provider is not in the list, the "all"
            // entry is preselected.
            currIndex = options.length - 1;
        }

        // Cancel, back or an outside tap closes the dialog without changing the selection or
        // calling the listener.
        new AlertDialog.Builder(context)
                .setCancelable(true)
                .setSingleChoiceItems(options, currIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing the last entry ("all") stores null as the selected provider and
                        // passes null to the listener.
                        TvServiceProvider provider = which < tvServiceProviders.length ? tvServiceProviders[which] : null;
                        tvChannelsManager.setSelectedTvServiceProvider(provider);
                        if (listener != null) {
                            listener.onTvServiceProviderChanged(provider);
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }
}
