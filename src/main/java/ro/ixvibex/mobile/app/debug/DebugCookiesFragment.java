/*
 * Debug screen listing the WebView cookies stored for the Android base URL, one "name=value" entry
 * per row, with a long-press menu to delete, copy or edit an entry. cookiesList backs the
 * ArrayAdapter directly, so each action changes the cookie store and the list, then notifies the
 * adapter. onCreate sets up the list and cookie manager, onActivityCreated the clipboard, and
 * onViewCreated the adapter and the first load.
 */
package ro.ixvibex.mobile.app.debug;

import helpers.InputDialogHelper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.List;

import ro.ixvibex.mobile.IxvibexUrls;
import ro.ixvibex.mobile.app.R;

public class DebugCookiesFragment extends ListFragment implements AdapterView.OnItemLongClickListener {

    private static final String LOG_TAG = "DebugCookiesFragment";

    private InputDialogHelper dialogHandler;

    private List<String> cookiesList;
    private BaseAdapter listAdapter;
    private CookieManager cookieManager;
    private ClipboardManager clipboardManager;




    /**
     * getCookie returns one string such as "a=1; b=2"; splitting on ';' and trimming yields the
     * rows "a=1" and "b=2". A null result leaves the list as it is.
     */
    private void refreshCookies() {
        String cookieString = cookieManager.getCookie(IxvibexUrls.getIxvibexAndroidBaseUrl());
        if (cookieString != null) {
            String[] cookies = TextUtils.split(cookieString, ";");
            for (String cookie : cookies) {
                cookiesList.add(cookie.trim());
            }
        }

        Log.d(LOG_TAG, "cookiesList: " + cookiesList);
        listAdapter.notifyDataSetChanged();
    }


    private void copyCookie(int index) {
        String cookie = cookiesList.get(index);
        Log.d(LOG_TAG, "copyCookie: " + cookie);

        // The clip holds the whole entry, name and value, under the label "cookie".
        ClipData clipData = ClipData.newPlainText("cookie", cookie);
        clipboardManager.setPrimaryClip(clipData);
    }


    private void deleteCookie(int index) {
        // The row leaves the list before the store is changed, so the adapter's positions match
        // after the notify below.
        String cookie = cookiesList.remove(index);
        Log.d(LOG_TAG, "deleteCookie: " + cookie);

        // Takes the name up to the first '='; an entry without '=' would give -1 here and make
        // substring throw.
        final String cookieName = cookie.substring(0, cookie.indexOf('='));
        // An expiry date in the past makes the cookie manager drop the cookie.
        String newCookie = cookieName + "=deleted; expires=Thu, 01-Jan-1970 00:00:01 GMT; path=/; domain=ixvibex.ro";
        // Written against the main base URL, not the Android one used for listing, with the
        // ixvibex.ro domain.
        cookieManager.setCookie(IxvibexUrls.getIxvibexBaseUrl(), newCookie);
        // flush writes the cookie store to persistent storage now, so the change survives even if
        // the process ends.
        cookieManager.flush();

        listAdapter.notifyDataSetChanged();
    }


    private void editCookie(final int index) {
        String cookie = cookiesList.get(index);
        Log.d(LOG_TAG, "editCookie: " + cookie);

        if (dialogHandler == null) {
            dialogHandler = new InputDialogHelper();
        }

        // Splitting at the first '=' keeps later ones in the value: "t=a=b" gives name "t" and
        // value "a=b".
        int i = cookie.indexOf('=');
        final String cookieName = cookie.substring(0, i);
        final String cookieValue = cookie.substring(i+1);

        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText(cookieValue);

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == DialogInterface.BUTTON_POSITIVE) {
                    // The trimmed text becomes the new value; the far-future expiry below keeps
                    // the cookie stored across sessions.
                    String editedCookie = cookieName + "=" + input.getText().toString().trim();
                    String cookieStr = editedCookie + "; expires=Sat, 01-Jan-2050 00:00:01 GMT; path=/; domain=ixvibex.ro";
                    Log.d(LOG_TAG, "editCookie: " + cookieStr);
                    cookieManager.setCookie(IxvibexUrls.getIxvibexBaseUrl(), cookieStr);
                    // The row is replaced at the same position with the name=value form, matching
                    // what refreshCookies would list.
                    cookiesList.set(index, editedCookie);
                    cookieManager.flush();
                    listAdapter.notifyDataSetChanged();
                }
            }
        };

        // The dialog title is the cookie name; only the positive button writes anything.
        dialogHandler.showInputDialog(getActivity(), cookieName, input, "OK", "Anulare", clickListener);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cookiesList = new ArrayList<>();
        cookieManager = CookieManager.getInstance();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fetched here because it needs the hosting activity.
        clipboardManager = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter wraps cookiesList itself rather than a copy, so list changes show once
        // notifyDataSetChanged is called.
        setListAdapter(listAdapter = new ArrayAdapter<String>(view.getContext(), android.R.layout.simple_list_item_1, cookiesList));
        getListView().setOnItemLongClickListener(this);

        refreshCookies();
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int index, long l) {
        PopupMenu popupMenu = new PopupMenu(this.getActivity(), view);
        popupMenu.getMenuInflater().inflate(R.menu.debug_cookie_ctx_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_debug_cookie_ctx_delete) {
                    deleteCookie(index);
                } else if (item.getItemId() == R.id.menu_debug_cookie_ctx_copy) {
                    copyCookie(index);
                } else if (item.getItemId() == R.id.menu_debug_cookie_ctx_edit) {
                    editCookie(index);
                }
                return true;
            }
        });
        popupMenu.show();
        return true;
    }
}
