/*
 * The constructor reapplies stored URL overrides only when the debug flag is set and the value is
 * non-empty. Enabling asks for a password, posts it to the init-app URL, and sets the flag only
 * when the JSON reply says error is false. Disabling clears the overrides in IxvibexUrls and
 * removes the flag, but keeps the stored URLs, so the next successful enable applies them again.
 * The URL setters store and apply a value whether or not the flag is set.
 */
package ro.ixvibex.mobile.app.debug;

import helpers.InputDialogHelper;
import util.StringUtils;

import app.http.ApiClient;
import app.http.ResponseListener;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import ro.ixvibex.mobile.IxvibexUrls;
import ro.ixvibex.mobile.app.R;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.debug.IDebugModeManager;
import ro.ixvibex.mobile.utils.view.ToastUtil;

/**
 * Keeps the debug flag and URL overrides in SharedPreferences and mirrors them into IxvibexUrls.
 */
public class DebugModeManager implements IDebugModeManager {


    private static final String LOG_TAG = "DebugModeManager";

    private InputDialogHelper dialogHandler;
    /**
     * ApiClient holds listeners weakly: the manager keeps the login answer's listener, which a
     * dismissed dialog's view would not.
     */
    private ResponseListener<String> loginListener;
    private final SharedPreferences preferences;


    public DebugModeManager(SharedPreferences preferences) {
        this.preferences = preferences;

        // Without the flag, IxvibexUrls is left untouched even if overrides are stored.
        boolean debugModeEnabled = this.preferences.getBoolean("debugOn", false);
        if (debugModeEnabled) {
            String baseUrl = this.preferences.getString("baseUrlOverride", null);
            if (!StringUtils.isEmpty(baseUrl)) {
                IxvibexUrls.setIxvibexAndroidBaseUrlOverride(baseUrl);
            }

            String apiBaseUrl = this.preferences.getString("apiBaseUrlOverride", null);
            if (!StringUtils.isEmpty(apiBaseUrl)) {
                IxvibexUrls.setIxvibexApiBaseUrlOverride(apiBaseUrl);
            }
        }
    }


    @Override
    public void disableDebugMode() {
        // Only the live overrides and the flag are cleared; the "baseUrlOverride" and
        // "apiBaseUrlOverride" keys stay in preferences.
        IxvibexUrls.setIxvibexAndroidBaseUrlOverride(null);
        IxvibexUrls.setIxvibexApiBaseUrlOverride(null);
        preferences.edit().remove("debugOn").commit();
    }


    @Override
    public void enableDebugMode(final Context context) {
        // Created on first use and reused for later enable attempts.
        if (dialogHandler == null) {
            dialogHandler = new InputDialogHelper();
        }

        final EditText input = new EditText(context);
        // The password variation masks the typed characters.
        input.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        ResponseListener<String> httpRequestListener = new ResponseListener<String>() {
            @Override
            public void onConnectionError(Request request, IOException connectionError) {
                // Each outcome dismisses the progress dialog first, since it was shown before the
                // request was sent.
                dialogHandler.dismiss();
                Log.d(LOG_TAG, "enable debug pwd verification error: " + connectionError, connectionError);
                ToastUtil.showToastMessage(context, "Response error: " + connectionError);
            }

            @Override
            public void onServerError(Request request, int statusCode, String errorMessage) {
                dialogHandler.dismiss();
                Log.d(LOG_TAG, "enable debug pwd verification server error: " + statusCode);
                ToastUtil.showToastMessage(context, "Response error, status code: " + statusCode);
            }


            @Override
            public void onSuccess(Request request, String response) {
                dialogHandler.dismiss();
                Log.d(LOG_TAG, "enable debug pwd verification: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing "error" key counts as an error, so only an explicit false enables
                    // debug mode: {"error":false} enables it, {"error":true} shows the message.
                    if (!jsonObject.optBoolean("error", true)) {
                        preferences.edit().putBoolean("debugOn", true).commit();

                        // Stored values are passed as they are, so a key never set gives null
                        // here.
                        IxvibexUrls.setIxvibexAndroidBaseUrlOverride(preferences.getString("baseUrlOverride", null));
                        IxvibexUrls.setIxvibexApiBaseUrlOverride(preferences.getString("apiBaseUrlOverride", null));

                        ToastUtil.showToastMessage(context, "Debug on");
                    } else {
                        ToastUtil.showToastMessage(context, "Eroare: " + jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    Log.d(LOG_TAG, "enable debug pwd verification response parse error: " + e, e);
                    ToastUtil.showToastMessage(context, "Response parse error");
                }
            }
        };

        loginListener = httpRequestListener;

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == DialogInterface.BUTTON_POSITIVE) {
                    // Progress is shown before the request, and every listener path dismisses it.
                    dialogHandler.showProgress(context, context.getString(R.string.loading_text));

                    String pwd = input.getText().toString();
                    // Uri.encode escapes characters that would break the form body; a password
                    // "a&b" is sent as "a%26b" rather than starting a new field.
                    RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), "action=login&password=" + Uri.encode(pwd));
                    OkHttpClient client = SharedServices.getService(OkHttpClient.class);
                    Call call = client.newCall(new Request.Builder().post(body).url(IxvibexUrls.getInitAppUrl()).build());
                    // ApiClient runs the call and delivers the response as a String to the
                    // listener kept in loginListener.
                    SharedServices.getService(ApiClient.class).enqueue(call, String.class, httpRequestListener);
                }
            }
        };

        dialogHandler.showInputDialog(context, "Introduceti parola: ", input, "OK", "Anulare", clickListener);
    }


    @Override
    public boolean isDebugModeEnabled() {
        // Read from preferences on each call, so it reflects enable and disable at once.
        return preferences.getBoolean("debugOn", false);
    }


    @Override
    public void setApiBaseUrlOverride(String apiBaseUrl) {
        // The value is committed before it is applied, so a restart with the flag set restores the
        // same URL.
        preferences.edit().putString("apiBaseUrlOverride", apiBaseUrl).commit();
        IxvibexUrls.setIxvibexApiBaseUrlOverride(apiBaseUrl);
    }


    @Override
    public void setBaseUrlOverride(String baseUrl) {
        preferences.edit().putString("baseUrlOverride", baseUrl).commit();
        IxvibexUrls.setIxvibexAndroidBaseUrlOverride(baseUrl);
    }
}
