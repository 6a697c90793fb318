/*
 * Source of the widget feed; read failures surface as IOException.
 */
package ro.ixvibex.mobile.widget;

import java.io.IOException;

public interface IWidgetFeedDataProvider {
    CinemaTVWidgetFeed getWidgetFeed() throws IOException;
}
