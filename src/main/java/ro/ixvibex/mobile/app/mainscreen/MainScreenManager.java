/*
 * Drives the main screen's chrome around a web view: five tab buttons, the action-bar search and
 * custom item, a lazily built overflow popup, a full-screen overlay container and the requested
 * screen orientation. Tab clicks and most popup choices become page loads on the IWebView passed
 * to setWebView, so that must be set before the user can tap them. The options, exit and debug
 * choices instead open settings, finish the activity or start another activity. Callers report
 * state back through setSelectedTab, setUserAuthenticated and setTitle, and the login flag later
 * decides the popup's login/logout label and target. createMainMenuItems must run before the
 * search and custom-item methods can act, since they use the items it looks up.
 */
package ro.ixvibex.mobile.app.mainscreen;

import helpers.InputDialogHelper;
import util.StringUtils;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.view.MenuItemCompat;

import ro.ixvibex.mobile.IxvibexUrls;
import ro.ixvibex.mobile.R;
import ro.ixvibex.mobile.app.IAppComponentsHelper;
import ro.ixvibex.mobile.app.debug.DebugActivity;
import ro.ixvibex.mobile.core.IApplicationData;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.core.debug.IDebugModeManager;
import ro.ixvibex.mobile.core.mainscreen.IMainScreenManager;
import ro.ixvibex.mobile.core.mainscreen.IPageLoadProgressHandler;
import ro.ixvibex.mobile.core.tv.ITvChannelsManager;
import ro.ixvibex.mobile.webapi.IWebView;

public class MainScreenManager implements IMainScreenManager, View.OnClickListener {

    private final AppCompatActivity activity;
    private final InputDialogHelper dialogHandler;
    private final IPageLoadProgressHandler pageLoadProgressHandler;
    private final MainScreenLayout mainScreenLayout;
    private final ViewGroup fullScreenLayout;
    private final View tabsContainer;
    private final ImageButton tabItemCinema;
    private final ImageButton tabItemTV;
    private final ImageButton tabItemMovies;
    private final ImageButton tabItemNews;
    private final ImageButton tabItemTickets;
    private final View menuAnchor;
    private final IAppComponentsHelper appComponentsHelper;
    /**
     * The one tab view currently marked selected, or null when none is; only the private
     * setSelectedTab changes it, so at most one tab is selected at a time.
     */
    private View selectedTabItem;
    /**
     * Built on the first showMoreMenuPopup call and reused afterwards; stays null until then,
     * which is why closeMoreMenu and the exit branch check it.
     */
    private PopupMenu moreOptionsMenu;
    private MenuItem authenticationMenuItem;
    private MenuItem debugMenuItem;
    /**
     * Set by showCustomMenuItem and cleared by hideCustomMenuItem; when null, clicks on the custom
     * item return false.
     */
    private MenuItem.OnMenuItemClickListener customizableMenuItemClickListener;
    private int defaultScreenOrientation;
    private IWebView webView;
    private boolean userAuthenticated = false;
    private MenuItem searchMenuItem;
    private MenuItem customizableMenuItem;

    public MainScreenManager(AppCompatActivity activity,InputDialogHelper dialogHandler, IAppComponentsHelper appComponentsHelper) {
        this.activity = activity;
        this.dialogHandler = dialogHandler;
        this.appComponentsHelper = appComponentsHelper;
        pageLoadProgressHandler = new PageLoadProgressHandler(activity.findViewById(R.id.page_load_progress));
        mainScreenLayout = activity.findViewById(R.id.main_screen_wrapper);
        fullScreenLayout = activity.findViewById(R.id.full_screen);
        tabsContainer = activity.findViewById(R.id.tabs_container);
        tabItemCinema = tabsContainer.findViewById(R.id.tab_item_cinema);
        tabItemTV = tabsContainer.findViewById(R.id.tab_item_tv);
        tabItemMovies = tabsContainer.findViewById(R.id.tab_item_filme);
        tabItemNews = tabsContainer.findViewById(R.id.tab_item_news);
        tabItemTickets = tabsContainer.findViewById(R.id.tab_item_tickets);
        menuAnchor = activity.findViewById(R.id.menu_anchor);
        // Each tab stores its target URL as a view tag under the tabIntentUrl key, and onClick
        // reads it back, so one listener serves all five tabs.
        tabItemCinema.setTag(R.id.tabIntentUrl, IxvibexUrls.getCinemaTabUrl());
        tabItemCinema.setOnClickListener(this);
        tabItemTV.setTag(R.id.tabIntentUrl, IxvibexUrls.getTvUrl());
        tabItemTV.setOnClickListener(this);
        tabItemMovies.setTag(R.id.tabIntentUrl, IxvibexUrls.getMoviesTabUrl());
        tabItemMovies.setOnClickListener(this);
        tabItemNews.setTag(R.id.tabIntentUrl, IxvibexUrls.getNewsListUrl());
        tabItemNews.setOnClickListener(this);
        // The tickets URL embeds the application UUID read once here, so it is fixed for this
        // manager's lifetime.
        tabItemTickets.setTag(R.id.tabIntentUrl, IxvibexUrls.getTicketsTabUrl(SharedServices.getService(IApplicationData.class).getUuid()));
        tabItemTickets.setOnClickListener(this);
        // The value restoreDefaultOrientation returns to after setOrientation has locked the
        // screen.
        defaultScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;
    }

    /**
     * Inflates the popup and caches its login and debug items only once; every call then refreshes
     * the debug item's visibility from the debug mode manager and switches the login item's title
     * between logout and login from userAuthenticated before showing.
     */
    private void showMoreMenuPopup() {
        if (moreOptionsMenu == null) {
            moreOptionsMenu = new PopupMenu(activity, menuAnchor);
            moreOptionsMenu.getMenuInflater().inflate(R.menu.more_options_menu, moreOptionsMenu.getMenu());
            moreOptionsMenu.setOnMenuItemClickListener(this);
            authenticationMenuItem = moreOptionsMenu.getMenu().findItem(R.id.menu_item_login);
            debugMenuItem = moreOptionsMenu.getMenu().findItem(R.id.menu_item_debug);
        }
        debugMenuItem.setVisible(SharedServices.getService(IDebugModeManager.class).isDebugModeEnabled());
        if (userAuthenticated) {
            authenticationMenuItem.setTitle(R.string.logout);
        }
        else {
            authenticationMenuItem.setTitle(R.string.login);
        }
        moreOptionsMenu.show();
    }

    @Override
    public void closeMoreMenu() {
        if (moreOptionsMenu != null) {
            moreOptionsMenu.dismiss();
        }
    }

    @Override
    public boolean createMainMenuItems(Menu menu, MenuInflater inflater) {
        // Also caches the search and custom items in fields, which hideSearch, openSearch,
        // onBackPressed and the custom-item methods depend on.
        inflater.inflate(R.menu.main, menu);
        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        searchMenuItem = menu.findItem(R.id.menu_item_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        // Assumes current activity is the searchable activity
        searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
        TextView searchInputText = searchView.findViewById(R.id.search_src_text);
        // The inner text view is looked up by id and may be absent, so the hint color is only
        // applied when it is found.
        if (searchInputText != null) {
            searchInputText.setHintTextColor(activity.getResources().getColor(R.color.search_hint));
        }
        customizableMenuItem = menu.findItem(R.id.menu_item_custom);
        return true;
    }

    @Override
    public IPageLoadProgressHandler getPageLoadProgressHandler() {
        return pageLoadProgressHandler;
    }

    @Override
    public void hideCustomMenuItem() {
        // Needs createMainMenuItems to have run, since customizableMenuItem is null until then.
        customizableMenuItem.setVisible(false);
        customizableMenuItemClickListener = null;
    }

    @Override
    public void hideFullScreenView() {
        // Animation is turned off so the action bar reappears at once when leaving full screen.
        activity.getSupportActionBar().setShowHideAnimationEnabled(false);
        activity.getSupportActionBar().show();
        fullScreenLayout.setVisibility(View.GONE);
        // Removing the children undoes every addView made by showFullScreenView.
        fullScreenLayout.removeAllViews();
    }

    @Override
    public void hideSearch() {
        // A null item means the menu has not been created yet, so there is nothing to collapse.
        if (searchMenuItem != null && MenuItemCompat.isActionViewExpanded(searchMenuItem)) {
            MenuItemCompat.collapseActionView(searchMenuItem);
        }
    }

    @Override
    public boolean isFinishing() {
        return activity.isFinishing();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when an expanded search was collapsed, telling the caller the back
        // press was consumed; otherwise false lets normal back handling continue.
        if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
            searchMenuItem.collapseActionView();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        String intentUrl = (String) view.getTag(R.id.tabIntentUrl);
        // Views without the tag, or with an empty one, do nothing instead of loading a blank URL.
        if (!StringUtils.isEmpty(intentUrl)) {
            webView.loadPage(intentUrl);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Handles choices from the overflow popup, which registers this class as its listener;
        // each handled id returns true and unmatched ids fall through to false.
        if (menuItem.getItemId() == R.id.menu_item_about) {
            webView.loadPage(IxvibexUrls.getAboutUrl());
            return true;
        } else if (menuItem.getItemId() == R.id.menu_item_leisure) {
            webView.loadPage(IxvibexUrls.getLeisureUrl());
            return true;
        } else if (menuItem.getItemId() == R.id.menu_item_tv_alerts) {
            webView.loadPage(IxvibexUrls.getTvAlarmsUrl());
            return true;
        } else if (menuItem.getItemId() == R.id.menu_item_options) {
            appComponentsHelper.openSettings();
            return true;
        } else if (menuItem.getItemId() == R.id.menu_item_my_lists) {
            webView.loadPage(IxvibexUrls.getMyListsUrl());
            return true;
        } else if (menuItem.getItemId() == R.id.menu_item_select_city) {
            webView.loadPage(IxvibexUrls.getChangeCityUrl());
            return true;
        } else if (menuItem.getItemId() == R.id.menu_item_login) {
            // The same item acts as logout or login depending on the flag that also set its title
            // in showMoreMenuPopup.
            if (userAuthenticated) {
                webView.loadPage(IxvibexUrls.getLogoutUrl());
            } else {
                String loginUrl = IxvibexUrls.getLoginUrl();
                String currentPageUrl = webView.getCurrentPageUrl();
                // The current page URL is appended to the login URL as the value of its target
                // parameter. It is skipped when it is null or empty.
                if (!StringUtils.isEmpty(currentPageUrl)) {
                    loginUrl = loginUrl + currentPageUrl;
                }
                webView.loadPage(loginUrl);
            }
            return true;
        } else if (menuItem.getItemId() == R.id.menu_item_exit) {
            // The popup is dismissed before finishing so it is not left open over a closing
            // activity.
            if (moreOptionsMenu != null) {
                moreOptionsMenu.dismiss();
            }
            activity.finish();
            return true;
        } else if (menuItem.getItemId() == R.id.menu_item_debug) {
            // The explicit intent is also limited to this app's package.
            activity.startActivity(new Intent(activity, DebugActivity.class).setPackage(activity.getPackageName()));
            return true;
        } else if (menuItem.getItemId() == R.id.menu_item_custom) {
            if (customizableMenuItemClickListener != null) {
                // Delegates to the listener from showCustomMenuItem; without one the click is
                // reported as not handled.
                return customizableMenuItemClickListener.onMenuItemClick(customizableMenuItem);
            }
        }
        return false;
    }

    @Override
    public void openChromeTab(String url) {
        // Opens the URL in a Custom Tab whose toolbar uses the app's primary color and whose close
        // button shows the back icon.
        CustomTabsIntent intent = new CustomTabsIntent.Builder()
            .setDefaultColorSchemeParams(
                new CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(activity.getResources().getColor(R.color.primary))
                    .build()
            )
            .setCloseButtonIcon(BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_back))
            .build();

        intent.launchUrl(activity, Uri.parse(url));
    }

    @Override
    public void openMoreMenu() {
        // Collapses any open search first so it and the popup are not both expanded.
        hideSearch();
        showMoreMenuPopup();
    }

    @Override
    public void openSearch() {
        // Expands only when the menu exists and search is not already open, so repeated calls are
        // harmless.
        if (searchMenuItem != null && !MenuItemCompat.isActionViewExpanded(searchMenuItem)) {
            MenuItemCompat.expandActionView(searchMenuItem);
        }
    }

    @Override
    public void restoreDefaultOrientation() {
        activity.setRequestedOrientation(defaultScreenOrientation);
    }

    @Override
    public void setOrientation(int orientation) {
        activity.setRequestedOrientation(orientation);
    }

    @Override
    public void setSelectedTab(String tab) {
        // Null or empty clears the selection; a non-empty name not in the list below leaves the
        // current selection unchanged.
        if (tab == null || tab.length() == 0) {
            setSelectedTab((View)null);
        } else if ("cinema".equals(tab)) {
            setSelectedTab(tabItemCinema);
        } else if ("tv".equals(tab)) {
            setSelectedTab(tabItemTV);
        } else if ("filme".equals(tab)) {
            setSelectedTab(tabItemMovies);
        } else if ("stiri".equals(tab)) {
            setSelectedTab(tabItemNews);
        } else if ("lista-bilete".equals(tab)) {
            setSelectedTab(tabItemTickets);
        }
    }

    @Override
    public void setTitle(String title) {
        activity.setTitle(title);
    }

    @Override
    public void setUserAuthenticated(boolean userAuthenticated) {
        // Favourite TV channels are synced only on a change from false to true; repeated true
        // calls or a logout do not trigger a sync.
        if (userAuthenticated != this.userAuthenticated) {
            if (userAuthenticated) {
                // User just logged in, so let's download their favourite channels again
                SharedServices.getService(ITvChannelsManager.class).syncFavouriteTVChannels();
            }
        }
        // Stored in every case, so the popup's next showing reflects the latest value.
        this.userAuthenticated = userAuthenticated;
    }

    /**
     * Must be called before tabs or popup choices are used, since they call loadPage on this
     * field.
     */
    public void setWebView(IWebView webView) {
        this.webView = webView;
    }

    @Override
    public void showAlert(String message) {
        dialogHandler.showAlert(activity, message);
    }

    @Override
    public void showCustomMenuItem(String label, int iconResId, MenuItem.OnMenuItemClickListener clickListener) {
        customizableMenuItem.setTitle(label);
        customizableMenuItem.setIcon(iconResId);
        customizableMenuItem.setVisible(true);
        customizableMenuItemClickListener = clickListener;
    }

    @Override
    public void showFullScreenView(View fullScreenContent) {
        // The action bar is hidden even when the content is null, in which case the container
        // stays as it was.
        activity.getSupportActionBar().setShowHideAnimationEnabled(false);
        activity.getSupportActionBar().hide();
        if (fullScreenContent != null) {
            fullScreenLayout.setVisibility(View.VISIBLE);
            // Each call adds another child. hideFullScreenView hides the container and removes
            // its children.
            fullScreenLayout.addView(fullScreenContent, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            ));
        }
    }

    @Override
    public void showTabs() {
        // Delegates to the layout found in the constructor.
        mainScreenLayout.showTabs();
    }

    private void setSelectedTab(View selectedTab) {
        // Passing the already selected view, or null when none is selected, does nothing;
        // otherwise the old tab is deselected before the new one is selected and remembered.
        if (selectedTabItem != selectedTab) {
            if (selectedTabItem != null) {
                selectedTabItem.setSelected(false);
            }
            if (selectedTab != null) {
                selectedTab.setSelected(true);
            }
            selectedTabItem = selectedTab;
        }
    }
}
