/*
 * Plain settings object for one splash screen. It holds an image given by URL and file name, an
 * optional action button with its text, colors and link, a URL for impressions, and an optional
 * DateTimeSchedule. The getters and setters only copy fields, and none of the stored values are
 * checked.
 */
package ro.ixvibex.mobile.core.splash;

import ro.ixvibex.mobile.core.schedule.DateTimeSchedule;

public class SplashScreenConfig {
    private String imageUrl;
    private String imageFileName;
    /**
     * Default of 2, kept whenever an object built through the no-argument constructor is not given
     * another value.
     */
    private int durationSeconds = 2;
    /**
     * Ten minutes expressed in seconds: 10 * 60 = 600, kept under the same rule as the duration
     * default.
     */
    private long minIntervalSeconds = 10 * 60;
    private String actionButtonText;
    /**
     * Colors are kept as raw strings; no format is parsed here.
     */
    private String actionButtonTextColor;
    private String actionButtonBackgroundColor;
    private String actionButtonUrl;

    private String impressionUrl;

    /**
     * May be null, and each of its own bounds is optional too.
     */
    private DateTimeSchedule schedule;

    public String getActionButtonBackgroundColor() {
        return actionButtonBackgroundColor;
    }

    public String getActionButtonText() {
        return actionButtonText;
    }

    public String getActionButtonTextColor() {
        return actionButtonTextColor;
    }

    public String getActionButtonUrl() {
        return actionButtonUrl;
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImpressionUrl() {
        return impressionUrl;
    }

    public long getMinIntervalSeconds() {
        return minIntervalSeconds;
    }

    public DateTimeSchedule getSchedule() {
        return schedule;
    }

    public void setActionButtonBackgroundColor(String actionButtonBackgroundColor) {
        this.actionButtonBackgroundColor = actionButtonBackgroundColor;
    }

    public void setActionButtonText(String actionButtonText) {
        this.actionButtonText = actionButtonText;
    }

    public void setActionButtonTextColor(String actionButtonTextColor) {
        this.actionButtonTextColor = actionButtonTextColor;
    }

    public void setActionButtonUrl(String actionButtonUrl) {
        this.actionButtonUrl = actionButtonUrl;
    }

    public void setDurationSeconds(int durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImpressionUrl(String impressionUrl) {
        this.impressionUrl = impressionUrl;
    }

    public void setMinIntervalSeconds(long minIntervalSeconds) {
        this.minIntervalSeconds = minIntervalSeconds;
    }

    public void setSchedule(DateTimeSchedule schedule) {
        this.schedule = schedule;
    }
}
