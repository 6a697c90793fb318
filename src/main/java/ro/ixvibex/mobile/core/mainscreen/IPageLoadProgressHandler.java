/*
 * Shows, updates and hides an indicator of page-load progress.
 */
package ro.ixvibex.mobile.core.mainscreen;

public interface IPageLoadProgressHandler {

  void showProgress();

  void setProgress(int progress);

  void hideProgress();
}
