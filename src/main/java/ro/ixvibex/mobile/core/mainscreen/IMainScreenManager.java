/*
 * Declares the main screen's UI operations: title, tabs, search, alerts, main and "more" menus, a
 * custom menu item, full-screen views, orientation, Chrome tabs and back handling. It also takes
 * popup-menu item clicks through the listener it extends.
 */
package ro.ixvibex.mobile.core.mainscreen;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

public interface IMainScreenManager
        extends PopupMenu.OnMenuItemClickListener {
  /**
   * Tab identifiers, of the kind setSelectedTab takes.
   */
  String TAB_CINEMA_ID = "cinema";
  String TAB_MOVIES_ID = "filme";
  String TAB_NEWS_ID = "stiri";
  String TAB_TICKETS_ID = "lista-bilete";
  String TAB_TV_ID = "tv";

  void setTitle(String title);

  void setUserAuthenticated(boolean authenticated);

  void openSearch();

  void hideSearch();

  void setSelectedTab(String tabId);

  void showAlert(String message);

  void showTabs();

  void showCustomMenuItem(String toolbarTitle, int titleResId, MenuItem.OnMenuItemClickListener menuOptionClickHandler);

  boolean createMainMenuItems(Menu menu, MenuInflater menuInflater);

  void openMoreMenu();

  void closeMoreMenu();

  boolean isFinishing();

  IPageLoadProgressHandler getPageLoadProgressHandler();

  void openChromeTab(String url);

  void showFullScreenView(View view);

  void setOrientation(int orientation);

  void hideFullScreenView();

  void restoreDefaultOrientation();

  @Override
  boolean onMenuItemClick(MenuItem item);

  boolean onBackPressed();

  void hideCustomMenuItem();
}
