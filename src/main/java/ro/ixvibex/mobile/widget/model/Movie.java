package ro.ixvibex.mobile.widget.model;

/**
 * A movie of the widget feed. Every value is a string; "tag" is "premiera", "avanpremiera" or
 * empty, and "distribution" holds the cast.
 */
public class Movie {

    private String title;
    private String tag;
    private String year;
    private String country;
    private String genre;
    private String distribution;
    private String imageUrl;
    private String url;

    public String getCountry() {
        return country;
    }

    public String getDistribution() {
        return distribution;
    }

    public String getGenre() {
        return genre;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTag() {
        return tag;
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
}
