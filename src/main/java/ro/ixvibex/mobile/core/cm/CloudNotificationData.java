/*
 * Holds the fields of a push notification payload, populated by Gson from the message data; any
 * field absent from the message stays null. CloudMessaging uses title and text for the main
 * content, clickUrl for the launch intent, and the remaining fields to choose a large icon and an
 * expanded style.
 */
package ro.ixvibex.mobile.core.cm;

public class CloudNotificationData {
    private String title;
    private String text;
    private String clickUrl;
    private String largeIconUrl;
    private String bigViewText;
    private String[] bigViewLines;
    private String bigViewImageUrl;

    public String getBigViewImageUrl() {
        return bigViewImageUrl;
    }

    /**
     * Returns the stored array itself, so changes by a caller are visible here.
     */
    public String[] getBigViewLines() {
        return bigViewLines;
    }

    public String getBigViewText() {
        return bigViewText;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getLargeIconUrl() {
        return largeIconUrl;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public void setBigViewImageUrl(String bigViewImageUrl) {
        this.bigViewImageUrl = bigViewImageUrl;
    }

    public void setBigViewLines(String[] bigViewLines) {
        this.bigViewLines = bigViewLines;
    }

    public void setBigViewText(String bigViewText) {
        this.bigViewText = bigViewText;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setLargeIconUrl(String largeIconUrl) {
        this.largeIconUrl = largeIconUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
