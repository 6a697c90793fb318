/*
 * Describes one self-served ad: what to load, where a tap leads and the size of the view. Gson
 * fills the fields from JSON, mapping the width and height keys, and maps lowercase names such as
 * html, blank and before to the enum constants.
 */
package ro.ixvibex.mobile.core.ads;

import com.google.gson.annotations.SerializedName;

public class IxvibexAdParams {

    private final ContentType contentType;
    /**
     * A URL to load when contentType is URL, or raw HTML markup when it is HTML.
     */
    private final String content;
    /**
     * Destination opened on a tap: in the browser for BLANK, and inside the app otherwise.
     */
    private final String url;
    private final Target target;
    private final boolean visible;
    private final Position position;
    /**
     * Width in dp; zero makes the ad view match its parent's width.
     */
    @SerializedName("width")
    private final int viewWidth;
    /**
     * Height in dp, converted to pixels with no special case for zero.
     */
    @SerializedName("height")
    private final int viewHeight;

    public IxvibexAdParams(ContentType contentType, String content, String url, Target target, boolean visible, Position position, int viewWidth, int viewHeight) {
        this.contentType = contentType;
        this.content = content;
        this.url = url;
        this.target = target;
        this.visible = visible;
        this.position = position;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    public String getContent() {
        return content;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public Position getPosition() {
        return position;
    }

    public Target getTarget() {
        return target;
    }

    public String getUrl() {
        return url;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public boolean isVisible() {
        return visible;
    }

    public enum ContentType {
        @SerializedName("html")
        HTML,
        @SerializedName("url")
        URL
    }

    public enum Target {
        @SerializedName("blank")
        BLANK,
        @SerializedName("self")
        SELF
    }

    public enum Position {
        @SerializedName("before")
        BEFORE,
        @SerializedName("after")
        AFTER
    }
}
