/*
 * Holds one show alarm: event fields used for notification text and links, plus the start time in
 * minutes, how many minutes before the start to notify, and whether the user has dismissed it.
 * Identity rests only on eventId, so maps, lists and equality checks treat two alarms for the same
 * event as one, whatever their other fields hold.
 */
package ro.ixvibex.mobile.alarms;

public class TvAlarm {
    // event information
    private String categories;
    private String cast;
    private String channel;
    private String channelId;
    private String country;
    private int eventId;
    private String imageUrl;
    private String title;
    private String url;
    private String year;
    // meta data
    private boolean acknowledged;
    /**
     * Minutes subtracted from the start to get the trigger time; a start of 1200 with offset 15
     * triggers at 1185.
     */
    private int notificationOffsetMinutes;
    /**
     * Start time in minutes; scheduleAlarm turns the trigger time into milliseconds by multiplying
     * by 60000.
     */
    private int timestampInMinutes;

    /**
     * Every field is assigned through its setter; the genre argument is stored as categories.
     */
    public TvAlarm(int eventId, int timestampInMinutes, int notificationOffsetMinutes,
                   boolean acknowledged, String title, String channel, String channelId, String url, String imageUrl,
                   String cast, String year, String country, String genre) {
        setEventId(eventId);
        setTimestampInMinutes(timestampInMinutes);
        setNotificationOffsetMinutes(notificationOffsetMinutes);
        setAcknowledged(acknowledged);
        setTitle(title);
        setChannel(channel);
        setChannelId(channelId);
        setUrl(url);
        setImageUrl(imageUrl);
        setCast(cast);
        setYear(year);
        setCountry(country);
        setCategories(genre);
    }

    /**
     * Equal when the runtime classes and event ids match; all other fields are ignored, so an
     * updated copy of an alarm equals the old one.
     */
    @Override
    public boolean equals(Object object) {
        if(this == object) return true;
        if(object == null || getClass() != object.getClass()) return false;
        TvAlarm tvAlarm = (TvAlarm) object;
        if(eventId != tvAlarm.eventId) return false;
        return true;
    }

    public String getCast() {
        return cast;
    }

    public String getCategories() {
        return categories;
    }

    public String getChannel() {
        return channel;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getCountry() {
        return country;
    }

    public int getEventId() {
        return eventId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getNotificationOffsetMinutes() {
        return notificationOffsetMinutes;
    }

    public int getTimestampInMinutes() {
        return timestampInMinutes;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getYear() {
        return year;
    }

    /**
     * Returns the event id so hashing agrees with equals and two alarms with the same id hash
     * alike.
     */
    @Override
    public int hashCode() {
        return eventId;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }

    public void setCast(String cast) {
        this.cast = cast;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setNotificationOffsetMinutes(int notificationOffsetMinutes) {
        this.notificationOffsetMinutes = notificationOffsetMinutes;
    }

    /**
     * Takes the start time in minutes, not a trigger time.
     */
    public void setTimestampInMinutes(int startsAt) {
        this.timestampInMinutes = startsAt;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setYear(String year) {
        this.year = year;
    }

    /**
     * Labels channel as station, imageUrl as pictureUrl and categories as genre; channelId is not
     * printed.
     */
    @Override
    public String toString() {
        return "TvAlarm{" +
               "eventId=" + eventId +
               ", timestampInMinutes=" + timestampInMinutes +
               ", notificationOffsetMinutes=" + notificationOffsetMinutes +
               ", acknowledged=" + acknowledged +
               ", title='" + title + '\'' +
               ", station='" + channel + '\'' +
               ", url='" + url + '\'' +
               ", pictureUrl='" + imageUrl + '\'' +
               ", cast='" + cast + '\'' +
               ", year='" + year + '\'' +
               ", country='" + country + '\'' +
               ", genre='" + categories + '\'' +
               '}';
    }
}
