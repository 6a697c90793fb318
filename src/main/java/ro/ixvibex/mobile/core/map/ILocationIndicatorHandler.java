/*
 * Grows or shrinks the map's location indicator.
 */
package ro.ixvibex.mobile.core.map;

public interface ILocationIndicatorHandler {

  void maximize();

  void minimize();
}
