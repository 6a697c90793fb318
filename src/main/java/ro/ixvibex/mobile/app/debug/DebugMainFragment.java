/*
 * Debug settings screen showing the effective Android and API base URLs with edit buttons, a
 * three-way ads override, both user-agent strings, the cloud messaging registration id and a
 * button that opens the cookie list. URL edits go through IDebugModeManager and the labels are
 * then reread from IxvibexUrls. The ads choice is stored directly in default SharedPreferences
 * under "adsEnabledOverride". dialogHandler is created in onActivityCreated, which runs before any
 * button in the view can be tapped.
 */
package ro.ixvibex.mobile.app.debug;

import errorhandling.ErrorHandlers;
import helpers.InputDialogHelper;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import io.reactivex.android.schedulers.AndroidSchedulers;

import ro.ixvibex.mobile.IxvibexUrls;
import ro.ixvibex.mobile.app.R;
import ro.ixvibex.mobile.core.IApplicationData;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.cm.ICloudMessagingProvider;
import ro.ixvibex.mobile.core.debug.IDebugModeManager;

public class DebugMainFragment extends Fragment {


    private static final String LOG_TAG = "DebugMainFragment";

    private InputDialogHelper dialogHandler;


    /**
     * The dialog opens prefilled with the URL in effect now. On OK the override is stored through
     * IDebugModeManager and the label reloads from IxvibexUrls, so it shows whichever URL is
     * then effective.
     */
    private void editApiBaseUrl(final TextView baseUrlView) {
        final EditText input = new EditText(getActivity());
        // Combines the text class with the URI variation, so the keyboard offers URL input.
        input.setInputType(InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_CLASS_TEXT);
        input.setText(IxvibexUrls.getIxvibexApiBaseUrl());

        dialogHandler.showInputDialog(getActivity(), "API Base Url: ", input, "OK", "Anulare", (dialog, result) -> {
            if (result == DialogInterface.BUTTON_POSITIVE) {
                String newUrl = input.getText().toString();
                SharedServices.getService(IDebugModeManager.class).setApiBaseUrlOverride(newUrl);
                baseUrlView.setText(IxvibexUrls.getIxvibexApiBaseUrl());
            }
        });
    }


    /**
     * Same flow as editApiBaseUrl, but for the Android base URL and its override setter.
     */
    private void editBaseUrl(final TextView baseUrlView) {
        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_CLASS_TEXT);
        input.setText(IxvibexUrls.getIxvibexAndroidBaseUrl());

        dialogHandler.showInputDialog(getActivity(), "Base Url: ", input, "OK", "Anulare", (dialog, result) -> {
            if (result == DialogInterface.BUTTON_POSITIVE) {
                String newUrl = input.getText().toString();
                SharedServices.getService(IDebugModeManager.class).setBaseUrlOverride(newUrl);
                baseUrlView.setText(IxvibexUrls.getIxvibexAndroidBaseUrl());
            }
        });
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The edit methods use this helper without a null check, so it has to exist before they
        // run.
        dialogHandler = new InputDialogHelper();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.debug_main_fragment, viewGroup, false);

        final TextView ixvibexBaseUrlView = contentView.findViewById(R.id.txt_debug_main_base_url_value);
        ixvibexBaseUrlView.setText(IxvibexUrls.getIxvibexAndroidBaseUrl());

        contentView.findViewById(R.id.btn_debug_main_base_url_edit).setOnClickListener(view -> {
            editBaseUrl(ixvibexBaseUrlView);
        });

        final TextView ixvibexApiBaseUrlView = contentView.findViewById(R.id.txt_debug_main_api_base_url_value);
        ixvibexApiBaseUrlView.setText(IxvibexUrls.getIxvibexApiBaseUrl());

        contentView.findViewById(R.id.btn_debug_main_api_base_url_edit).setOnClickListener(view -> {
            editApiBaseUrl(ixvibexApiBaseUrlView);
        });

        final RadioGroup adsEnabledGroup = contentView.findViewById(R.id.rdg_debug_main_ads_enabled);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Three states: key absent means default, stored true means forced on, stored false means
        // forced off.
        if (preferences.contains("adsEnabledOverride")) {

            // The fallback true is never used, because the key was just checked to exist.
            if (preferences.getBoolean("adsEnabledOverride", true)) {
                adsEnabledGroup.check(R.id.rdb_debug_main_ads_enabled);
            } else {
                adsEnabledGroup.check(R.id.rdb_debug_main_ads_disabled);
            }
        } else {
            adsEnabledGroup.check(R.id.rdb_debug_main_ads_default);
        }

        // The listener is attached only after the initial check, so restoring the saved state does
        // not write preferences again.
        adsEnabledGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SharedPreferences.Editor editor = preferences.edit();
                if (checkedId == R.id.rdb_debug_main_ads_enabled) {
                    editor.putBoolean("adsEnabledOverride", true);
                } else if (checkedId == R.id.rdb_debug_main_ads_disabled) {
                    editor.putBoolean("adsEnabledOverride", false);
                } else {
                    // The default button removes the key, returning to the absent state read
                    // above.
                    editor.remove("adsEnabledOverride");
                }
                // commit writes synchronously, so the value is stored before the handler returns.
                editor.commit();
            }
        });

        IApplicationData applicationData = SharedServices.getService(IApplicationData.class);
        final TextView userAgentView = contentView.findViewById(R.id.txt_debug_main_user_agent_value);
        userAgentView.setText(applicationData.getWebViewUserAgent());

        final TextView httpUserAgentView = contentView.findViewById(R.id.txt_debug_main_http_user_agent_value);
        httpUserAgentView.setText(applicationData.getHttpConnectionUserAgent());

        // Replacing the root container and adding the transaction to the back stack lets Back
        // return to this screen.
        contentView.findViewById(R.id.btn_debug_main_show_cookies).setOnClickListener(view -> {
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.rootContainer, new DebugCookiesFragment())
                    .addToBackStack(null)
                    .commit();
        });

        ICloudMessagingProvider cloudMessagingProvider = SharedServices.getService(ICloudMessagingProvider.class);
        // The id arrives asynchronously; observeOn switches to the main thread because setText
        // must run there, and errors go to the shared default handler.
        cloudMessagingProvider.getRegistrationId()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(registrationId -> ((TextView)contentView.findViewById(R.id.txt_debug_main_cm_registration_id_value)).setText((String) registrationId), ErrorHandlers.defaultHandler());


        return contentView;
    }
}
