package ro.ixvibex.mobile.widget.model;

/**
 * One show of the widget feed: its start in epoch seconds and either a movie or, for any other
 * show, notMovieShow.
 */
public class TVShow {

    private int scheduleTimestamp;
    private Movie movie;
    private NotMovieShow notMovieShow;

    public Movie getMovie() {
        return movie;
    }

    public NotMovieShow getNotMovieShow() {
        return notMovieShow;
    }

    public int getScheduleTimestamp() {
        return scheduleTimestamp;
    }

    public static class NotMovieShow {

        private String title;
        private String details;

        public String getDetails() {
            return details;
        }

        public String getTitle() {
            return title;
        }
    }
}
