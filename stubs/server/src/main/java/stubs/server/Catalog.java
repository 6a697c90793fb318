/*
 * Loads every data file once, in the constructor, and computes the answers the server sends from
 * them. Schedules are not stored: they are rebuilt from each channel's slot pattern on every call,
 * so any date has a schedule, and the same channel and date always give the same shows, movies and
 * event ids.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * The data files of stubs/server/data and what is computed from them: channels, movies and the
 * schedule of any channel on any date.
 */
final class Catalog {

    /** TimeUtils.JODA_DATE_FORMAT_API_RESPONSE: yyyy-MM-dd'T'HH:mm:ssZ, e.g. 2024-05-01T20:00:00+0300. */
    static final DateTimeFormatter API_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    private static final DateTimeFormatter API_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /** TimeUtils.SCHEDULE_DATE_FORMAT, used by the widget feed URL. */
    private static final DateTimeFormatter SCHEDULE_DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    final JsonObject settings;
    final JsonArray channels;
    final JsonArray providers;
    final JsonArray cities;
    final JsonArray movies;
    final JsonArray search;
    final JsonArray gallery;
    final JsonArray tickets;
    final JsonArray splash;
    final JsonObject widget;
    private final JsonObject patterns;
    final ZoneId zone;
    private final int dayStart;
    private final int dayEnd;

    /** One broadcast of a channel's schedule on a date. */
    record Show(JsonObject channel, int slot, long id, ZonedDateTime start, ZonedDateTime stop, JsonObject data, JsonObject movie) {
    }

    Catalog(Path dir) {
        settings = read(dir, "settings.json").getAsJsonObject();
        channels = read(dir, "channels.json").getAsJsonArray();
        providers = read(dir, "providers.json").getAsJsonArray();
        cities = read(dir, "cities.json").getAsJsonArray();
        movies = read(dir, "movies.json").getAsJsonArray();
        search = read(dir, "search.json").getAsJsonArray();
        gallery = read(dir, "gallery.json").getAsJsonArray();
        tickets = read(dir, "tickets.json").getAsJsonArray();
        splash = read(dir, "splash.json").getAsJsonArray();
        widget = read(dir, "widget.json").getAsJsonObject();
        JsonObject schedules = read(dir, "schedules.json").getAsJsonObject();
        patterns = schedules.getAsJsonObject("patterns");
        zone = ZoneId.of(schedules.get("timeZone").getAsString());
        dayStart = schedules.get("dayStart").getAsInt();
        dayEnd = schedules.get("dayEnd").getAsInt();
    }

    private static JsonElement read(Path dir, String name) {
        try (Reader reader = Files.newBufferedReader(dir.resolve(name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + dir.resolve(name), e);
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            if (value != null && value.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonArray strings(Iterable<String> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

    static String join(JsonElement array) {
        if (array == null || !array.isJsonArray()) {
            return "";
        }
        List<String> parts = new ArrayList<>();
        array.getAsJsonArray().forEach(e -> parts.add(e.getAsString()));
        return String.join(", ", parts);
    }

    /** Accepts yyyy-MM-dd (the API date) and dd.MM.yyyy (the widget's schedule date). */
    static LocalDate parseDate(String value) {
        for (DateTimeFormatter f : new DateTimeFormatter[]{API_DATE, SCHEDULE_DATE}) {
            try {
                return LocalDate.parse(value, f);
            } catch (DateTimeParseException ignored) {
                // try the next format
            }
        }
        throw new Call.HttpError(400, "bad date: " + value + " (expected yyyy-MM-dd or dd.MM.yyyy)");
    }

    /** Comma-separated ids, blanks dropped. */
    static List<String> ids(String value) {
        List<String> ids = new ArrayList<>();
        for (String id : value.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    /** The schedule date whose broadcast day (dayStart to dayEnd) holds this instant. */
    LocalDate scheduleDateOf(ZonedDateTime time) {
        // Example: with dayStart 360, an instant at 02:00 local time on 2 May becomes 20:00 on 1
        // May after the shift, so it belongs to the 1 May schedule.
        return time.withZoneSameInstant(zone).minusMinutes(dayStart).toLocalDate();
    }

    JsonObject channel(String id) {
        return find(channels, "id", id);
    }

    private int channelIndex(JsonObject channel) {
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).equals(channel)) {
                return i;
            }
        }
        return 0;
    }

    JsonObject movie(String id) {
        return find(movies, "id", id);
    }

    /** TvChannel's JSON: id, name, icon, url, tvProviders. */
    JsonObject channelJson(JsonObject channel, String base) {
        String id = str(channel, "id");
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("name", str(channel, "name"));
        json.addProperty("icon", base + "/api/icons/" + id + ".png");
        json.addProperty("url", base + "/android/tv/schedule?station_id=" + id + "&favorite_only=false&provider_only=false");
        json.add("tvProviders", channel.get("tvProviders").deepCopy());
        return json;
    }

    /**
     * The channel's shows on a date, from its pattern: each show runs until the next one starts,
     * the last until dayEnd. A movie slot takes the movies in turn, starting from one chosen by the date and channel.
     * Event ids are (epochDay * 100 + channel index) * 100 + slot: unique, stable, and within an int.
     */
    List<Show> schedule(JsonObject channel, LocalDate date) {
        JsonArray slots = patterns.getAsJsonArray(str(channel, "pattern"));
        int channelIndex = channelIndex(channel);
        LocalDateTime midnight = date.atStartOfDay(); // local clock times, right on DST change days too
        List<Show> shows = new ArrayList<>();
        int movieSlots = 0;
        for (int i = 0; slots != null && i < slots.size(); i++) {
            JsonObject slot = slots.get(i).getAsJsonObject();
            int start = slot.get("start").getAsInt();
            int stop = i + 1 < slots.size() ? slots.get(i + 1).getAsJsonObject().get("start").getAsInt() : dayEnd;
            JsonObject movie = null;
            if (bool(slot, "movie") && movies.size() > 0) {
                // Worked example: epoch day 19844, channel index 2 and 10 movies give (19844 + 6 +
                // 0) mod 10 = 0 for the first movie slot, then 1 for the next; floorMod keeps the
                // pick non-negative for dates before 1970.
                int pick = (int) Math.floorMod(date.toEpochDay() + channelIndex * 3L + movieSlots++, (long) movies.size());
                movie = movies.get(pick).getAsJsonObject();
            }
            // Example: epoch day 19844, channel index 2, slot 5 gives (1984400 + 2) * 100 + 5 =
            // 198440205. Ids stay distinct only while channel indexes and slot numbers are below
            // 100.
            long id = (date.toEpochDay() * 100 + channelIndex) * 100 + i;
            shows.add(new Show(channel, i, id, midnight.plusMinutes(start).atZone(zone), midnight.plusMinutes(stop).atZone(zone), slot, movie));
        }
        return shows;
    }

    /**
     * A flat TvEvent: the TvEventData keys, then TvShow's (title, description) or, for a movie,
     * Movie's keys. "movieId" comes after "id" on purpose: Movie reads its id from "id" or
     * "movieId", and Gson keeps the last one read, so the movie gets the movie id.
     */
    JsonObject eventJson(Show show, String base) {
        JsonObject json = new JsonObject();
        json.addProperty("id", show.id());
        json.addProperty("stationId", str(show.channel(), "id"));
        json.addProperty("start", API_TIME.format(show.start()));
        json.addProperty("stop", API_TIME.format(show.stop()));
        json.addProperty("season", str(show.data(), "season"));
        json.addProperty("episode", str(show.data(), "episode"));
        json.addProperty("live", bool(show.data(), "live"));
        json.addProperty("replay", bool(show.data(), "replay"));
        JsonObject movie = show.movie();
        if (movie == null) {
            json.addProperty("title", str(show.data(), "title"));
            json.addProperty("description", str(show.data(), "description"));
        } else {
            String movieId = str(movie, "id");
            json.addProperty("title", str(movie, "title"));
            json.addProperty("description", str(movie, "description"));
            json.addProperty("titleOriginal", str(movie, "titleOriginal"));
            json.addProperty("date", str(movie, "year"));
            json.addProperty("icon", base + "/api/posters/" + movieId + ".png");
            json.addProperty("url", base + "/android/movie?id=" + movieId);
            json.add("country", movie.get("country").deepCopy());
            json.add("categories", movie.get("categories").deepCopy());
            JsonObject credits = new JsonObject();
            credits.add("director", movie.get("directors").deepCopy());
            credits.add("actor", movie.get("actors").deepCopy());
            json.add("credits", credits);
            json.addProperty("movieImdbRating", str(movie, "imdbRating"));
            json.addProperty("movieIxvibexRating", str(movie, "ixvibexRating"));
            json.addProperty("movieId", movieId);
        }
        JsonElement frames = show.data().get("frames");
        if (frames != null && frames.isJsonArray()) {
            JsonObject templating = new JsonObject();
            templating.add("frames", frames.deepCopy());
            json.add("templating", templating);
        }
        return json;
    }

    /** A TvChannelSchedule: {"station": TvChannel, "shows": [TvEvent]}. */
    JsonObject channelScheduleJson(JsonObject channel, List<Show> shows, String base) {
        JsonObject json = new JsonObject();
        json.add("station", channelJson(channel, base));
        JsonArray events = new JsonArray();
        shows.forEach(s -> events.add(eventJson(s, base)));
        json.add("shows", events);
        return json;
    }

    /** The widget's Movie: title, tag, year, country, genre, distribution, imageUrl, url. */
    JsonObject widgetMovieJson(JsonObject movie, String tag, String base) {
        String movieId = str(movie, "id");
        JsonObject json = new JsonObject();
        json.addProperty("title", str(movie, "title"));
        json.addProperty("tag", tag);
        json.addProperty("year", str(movie, "year"));
        json.addProperty("country", join(movie.get("country")));
        json.addProperty("genre", join(movie.get("categories")));
        json.addProperty("distribution", join(movie.get("actors")));
        json.addProperty("imageUrl", base + "/api/posters/" + movieId + ".png");
        json.addProperty("url", base + "/android/movie?id=" + movieId);
        return json;
    }

    /** The widget's TVShow: scheduleTimestamp (epoch seconds) and either movie or notMovieShow {title, details}. */
    JsonObject widgetShowJson(Show show, String base) {
        JsonObject json = new JsonObject();
        json.addProperty("scheduleTimestamp", show.start().toEpochSecond());
        if (show.movie() != null) {
            json.add("movie", widgetMovieJson(show.movie(), null, base));
        } else {
            JsonObject notMovie = new JsonObject();
            notMovie.addProperty("title", str(show.data(), "title"));
            notMovie.addProperty("details", str(show.data(), "description"));
            json.add("notMovieShow", notMovie);
        }
        return json;
    }
}
