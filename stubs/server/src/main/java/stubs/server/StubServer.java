/*
 * A stand-in for the app's web server, written for local runs and tests: it is not the real
 * service. It answers the URLs that ro.ixvibex.mobile.IxvibexUrls builds (API under /api/, site
 * pages under /android/, the native page /android_native_view), computing every answer from the
 * JSON files in stubs/server/data and from the request. It listens on 127.0.0.1 only.
 *
 * Run:   mvn -q -f stubs/server/pom.xml compile exec:java            (port 8765, data stubs/server/data)
 *        mvn -q -f stubs/server/pom.xml compile exec:java -Dexec.args="PORT DATA_DIR"
 * Tests: StubServer server = StubServer.start(0, Path.of("stubs/server/data"));
 *        System.setProperty("ixvibex.server", server.getBaseUrl()); ... server.stop();
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    /** One call of /api/push/register. */
    public record PushRegistration(String uuid, String token, String version, String device, String os, String provider) {
    }

    private final Catalog catalog;
    private final HttpServer server;
    private final ExecutorService executor;
    /**
     * All client-made state lives only in these in-memory collections, so it starts empty and is
     * lost when the server stops. The collections are concurrent because up to four handler
     * threads can run at once.
     */
    private final List<PushRegistration> pushRegistrations = new CopyOnWriteArrayList<>();
    private final Map<String, List<String>> favorites = new ConcurrentHashMap<>();
    private final Map<String, Integer> splashImpressions = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();

    private StubServer(int port, Path dataDir) throws IOException {
        this.catalog = new Catalog(dataDir);
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), port), 0);
        this.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            // Daemon threads do not keep the JVM alive, so main blocks on a latch until the
            // shutdown hook stops the server.
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    // ---- The static API for tests -------------------------------------------------------------

    /** Starts a server on 127.0.0.1 (port 0: any free port) serving the data files of dataDir. */
    public static StubServer start(int port, Path dataDir) {
        try {
            return new StubServer(port, dataDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT, the value for the app's "ixvibex.server" property. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The push registrations received, oldest first. */
    public List<PushRegistration> getPushRegistrations() {
        return List.copyOf(pushRegistrations);
    }

    /** The favourite channel ids stored for a uuid, in order; null when none were ever stored. */
    public List<String> getFavoriteChannelIds(String uuid) {
        List<String> ids = favorites.get(uuid);
        return ids == null ? null : List.copyOf(ids);
    }

    /** Every uuid's stored favourite channel ids. */
    public Map<String, List<String>> getFavorites() {
        return Map.copyOf(favorites);
    }

    /** The number of splash impressions counted, all configs together. */
    public int getSplashImpressions() {
        return splashImpressions.values().stream().mapToInt(Integer::intValue).sum();
    }

    /** The number of splash impressions counted for one config id (see data/splash.json). */
    public int getSplashImpressions(String configId) {
        return splashImpressions.getOrDefault(configId, 0);
    }

    /** Every request received, as "METHOD /path?query", oldest first. */
    public List<String> getRequests() {
        return List.copyOf(requests);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path dataDir;
        if (args.length > 1) {
            dataDir = Path.of(args[1]);
        } else {
            dataDir = Path.of("stubs/server/data");
            if (!Files.isDirectory(dataDir) && Files.isDirectory(Path.of("data"))) {
                dataDir = Path.of("data"); // started from stubs/server itself
            }
        }
        StubServer stubServer = start(port, dataDir.toAbsolutePath());
        System.out.println("Ixvibex stand-in server listening on " + stubServer.getBaseUrl() + "/ (data: " + dataDir.toAbsolutePath() + ")");
        CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            stubServer.stop();
            stopped.countDown();
        }));
        stopped.await();
    }

    // ---- Routing --------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        Call call;
        try {
            call = new Call(exchange, getPort());
        } catch (IOException e) {
            exchange.close();
            return;
        }
        // The request is recorded before routing, so calls that end in an error still show up in
        // getRequests.
        requests.add(call.method + " " + call.path + (call.rawQuery == null ? "" : "?" + call.rawQuery));
        try {
            route(call);
        } catch (Call.HttpError e) {
            call.text(e.status, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            call.text(500, "stub server error: " + e);
        }
    }

    private void route(Call call) throws IOException {
        String path = call.path;
        if (!path.startsWith("/api/")) {
            page(call);
            return;
        }
        // Only exact paths match, and a query string never reaches this switch. Every other /api/
        // path goes to images, which answers 404 for anything it does not know.
        switch (path.substring("/api/".length())) {
            case "initApp" -> initApp(call);
            case "channels" -> channels(call);
            case "providers" -> providers(call);
            case "cities" -> call.json(catalog.cities);
            case "schedule/channel" -> channelSchedule(call);
            case "schedule/now" -> nowOnTv(call);
            case "schedule/movies" -> moviesOnTv(call);
            case "favorites/set" -> setFavorites(call);
            case "favorites/sync" -> syncFavorites(call);
            case "search/suggestions" -> searchSuggestions(call);
            case "gallery" -> gallery(call);
            case "gallery/image" -> galleryImage(call);
            case "widget/feed" -> widgetFeed(call);
            case "tickets" -> tickets(call);
            case "tickets/image" -> ticketImage(call);
            case "push/register" -> pushRegister(call);
            case "splash/settings" -> splashSettings(call);
            case "splash/impression" -> splashImpression(call);
            default -> images(call);
        }
    }

    /** Site pages, the native page, login and everything else outside /api/: a plain HTML page naming what was asked. */
    private void page(Call call) throws IOException {
        // Every path outside /api/ except the login page gets a placeholder page that only echoes
        // the path and parameters.
        if (call.path.equals("/android/login")) {
            login(call);
            return;
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Ixvibex stand-in: ")
                .append(escape(call.path)).append("</title></head><body><h1>").append(escape(call.path)).append("</h1>")
                .append("<p>Stand-in page for ").append(escape(call.path))
                .append(call.rawQuery == null ? "" : "?" + escape(call.rawQuery)).append("</p><ul>");
        call.params.forEach((k, v) -> html.append("<li>").append(escape(k)).append(" = ").append(escape(v)).append("</li>"));
        html.append("</ul></body></html>");
        call.html(html.toString());
    }

    /** The login page: signs in through the app's "Phone" bridge and returns to the page in its target parameter. */
    private void login(Call call) throws IOException {
        String target = call.required("target");
        // The target is escaped for a single-quoted JavaScript string and then for the
        // double-quoted HTML attribute around it. For example, a'b becomes 'a\'b', with the quotes
        // turned into &quot;.
        String js = escape("'" + target.replace("\\", "\\\\").replace("'", "\\'") + "'");
        call.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Autentificare</title></head><body><h1>Autentificare</h1>"
                + "<p><button onclick=\"Phone.loginWithGoogle(" + js + ")\">Google</button> "
                + "<button onclick=\"Phone.loginWithFacebook(" + js + ")\">Facebook</button></p>"
                + "<p><a href=\"" + escape(target) + "\">Înapoi</a></p></body></html>");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    // ---- Start-up data ----------------------------------------------------------------------------

    /** GET: ApplicationInitData. POST action=login&password=…: {"error", "message"} (DebugModeManager). */
    private void initApp(Call call) throws IOException {
        JsonObject settings = catalog.settings;
        if ("POST".equals(call.method)) {
            String action = call.requiredNonEmpty("action");
            JsonObject answer = new JsonObject();
            if (!"login".equals(action)) {
                answer.addProperty("error", true);
                answer.addProperty("message", "Unknown action: " + action);
            } else if (call.required("password").equals(Catalog.str(settings, "debugPassword"))) {
                answer.addProperty("error", false);
                answer.addProperty("message", "Debug mode enabled");
            } else {
                answer.addProperty("error", true);
                answer.addProperty("message", "Wrong password");
            }
            call.json(answer);
            return;
        }
        JsonObject json = new JsonObject();
        json.addProperty("ads_enabled", Catalog.bool(settings, "adsEnabled"));
        JsonArray whitelist = settings.getAsJsonArray("domainWhitelist").deepCopy();
        // The host the app reached us at, so that our own pages count as the app's pages.
        if (!whitelist.contains(new JsonPrimitive(call.hostName()))) {
            whitelist.add(call.hostName());
        }
        json.add("domainWhitelist", whitelist);
        json.add("dfp-banners-codes-2", settings.get("googleAds").deepCopy());
        json.add("huaweiAdsParams", settings.get("huaweiAds").deepCopy());
        call.json(json);
    }

    private void channels(Call call) throws IOException {
        JsonArray stations = new JsonArray();
        catalog.channels.forEach(c -> stations.add(catalog.channelJson(c.getAsJsonObject(), call.base)));
        JsonObject json = new JsonObject();
        json.add("stations", stations);
        call.json(json);
    }

    private void providers(Call call) throws IOException {
        JsonObject json = new JsonObject();
        json.add("tvProviders", catalog.providers);
        call.json(json);
    }

    // ---- TV schedules -----------------------------------------------------------------------------

    /** [{"station", "shows"}] for one channel and date; [] for an unknown channel. */
    private void channelSchedule(Call call) throws IOException {
        String stationId = call.requiredNonEmpty("station_id");
        LocalDate date = Catalog.parseDate(call.requiredNonEmpty("date"));
        JsonArray result = new JsonArray();
        JsonObject channel = catalog.channel(stationId);
        if (channel != null) {
            result.add(catalog.channelScheduleJson(channel, catalog.schedule(channel, date), call.base));
        }
        call.json(result);
    }

    /** For each listed channel, in the order asked: the show on now and the one after it. */
    private void nowOnTv(Call call) throws IOException {
        List<String> ids = Catalog.ids(call.required("ids"));
        ZonedDateTime now = ZonedDateTime.now(catalog.zone);
        LocalDate day = catalog.scheduleDateOf(now);
        JsonArray result = new JsonArray();
        for (String id : ids) {
            JsonObject channel = catalog.channel(id);
            if (channel == null) {
                continue;
            }
            // The next day's shows are appended, so the last show of a day is followed by the
            // first show of the next. A channel with no show running now is still listed, with an
            // empty shows array.
            List<Catalog.Show> shows = new ArrayList<>(catalog.schedule(channel, day));
            shows.addAll(catalog.schedule(channel, day.plusDays(1)));
            List<Catalog.Show> picked = new ArrayList<>();
            for (int i = 0; i < shows.size(); i++) {
                Catalog.Show show = shows.get(i);
                if (!show.start().isAfter(now) && show.stop().isAfter(now)) {
                    picked.add(show);
                    if (i + 1 < shows.size()) {
                        picked.add(shows.get(i + 1));
                    }
                    break;
                }
            }
            result.add(catalog.channelScheduleJson(channel, picked, call.base));
        }
        call.json(result);
    }

    /** The movies of a date, grouped by channel (channels without movies left out). */
    private void moviesOnTv(Call call) throws IOException {
        LocalDate date = Catalog.parseDate(call.requiredNonEmpty("date"));
        JsonArray result = new JsonArray();
        for (JsonElement e : catalog.channels) {
            JsonObject channel = e.getAsJsonObject();
            List<Catalog.Show> movies = catalog.schedule(channel, date).stream().filter(s -> s.movie() != null).toList();
            if (!movies.isEmpty()) {
                result.add(catalog.channelScheduleJson(channel, movies, call.base));
            }
        }
        call.json(result);
    }

    // ---- Favourites -------------------------------------------------------------------------------

    private void setFavorites(Call call) throws IOException {
        String uuid = call.requiredNonEmpty("uuid");
        List<String> ids = Catalog.ids(call.required("ids"));
        favorites.put(uuid, new CopyOnWriteArrayList<>(ids));
        call.text(200, "OK: " + ids.size() + " favourite channels stored for " + uuid);
    }

    /** {"stations": [...]} in the stored order; when nothing is stored yet, the ids sent (then stored). */
    private void syncFavorites(Call call) throws IOException {
        String uuid = call.requiredNonEmpty("uuid");
        List<String> sent = Catalog.ids(call.required("ids"));
        List<String> stored = favorites.get(uuid);
        // The first sync for a uuid stores the sent ids. An empty list stores nothing, so a later
        // sync again echoes whatever is sent.
        if (stored == null) {
            stored = sent;
            if (!sent.isEmpty()) {
                favorites.put(uuid, new CopyOnWriteArrayList<>(sent));
            }
        }
        JsonArray stations = new JsonArray();
        for (String id : stored) {
            JsonObject channel = catalog.channel(id);
            if (channel != null) {
                stations.add(catalog.channelJson(channel, call.base));
            } else {
                JsonObject unknown = new JsonObject();
                unknown.addProperty("id", id);
                stations.add(unknown);
            }
        }
        JsonObject json = new JsonObject();
        json.add("stations", stations);
        call.json(json);
    }

    // ---- Search, gallery --------------------------------------------------------------------------

    /**
     * {"result": [SearchSuggestion]}: SearchSuggestion keys title, subtitle, year, url. The url is
     * on the site root (not /android/): the app swaps the root for its /android/ base.
     * Candidates: data/search.json, the movies and the channels; kept when the title contains q.
     */
    private void searchSuggestions(Call call) throws IOException {
        String q = call.required("q").trim().toLowerCase(Locale.ROOT);
        List<String[]> candidates = new ArrayList<>();
        catalog.search.forEach(e -> {
            JsonObject o = e.getAsJsonObject();
            candidates.add(new String[]{Catalog.str(o, "title"), Catalog.str(o, "subtitle"), Catalog.str(o, "year"), Catalog.str(o, "path")});
        });
        catalog.movies.forEach(e -> {
            JsonObject o = e.getAsJsonObject();
            candidates.add(new String[]{Catalog.str(o, "title"), "Film", Catalog.str(o, "year"), "movie?id=" + Catalog.str(o, "id")});
        });
        catalog.channels.forEach(e -> {
            JsonObject o = e.getAsJsonObject();
            candidates.add(new String[]{Catalog.str(o, "name"), "Canal TV", "", "tv/schedule?station_id=" + Catalog.str(o, "id")});
        });
        JsonArray result = new JsonArray();
        for (String[] c : candidates) {
            // An empty query matches nothing instead of everything.
            if (!q.isEmpty() && c[0] != null && c[0].toLowerCase(Locale.ROOT).contains(q)) {
                JsonObject s = new JsonObject();
                s.addProperty("title", c[0]);
                s.addProperty("subtitle", c[1]);
                s.addProperty("year", c[2]);
                s.addProperty("url", call.base + "/" + c[3]);
                result.add(s);
            }
        }
        JsonObject json = new JsonObject();
        json.add("result", result);
        call.json(json);
    }

    private JsonObject album(Call call) {
        JsonObject album = Catalog.find(catalog.gallery, "album", call.requiredNonEmpty("album"));
        if (album == null) {
            throw new Call.HttpError(404, "no such album: " + call.params.get("album"));
        }
        return album;
    }

    /** GalleryData: {"title", "results": [GalleryItem {"url", "thumb"}]}. */
    private void gallery(Call call) throws IOException {
        JsonObject album = album(call);
        String id = enc(Catalog.str(album, "album"));
        JsonArray items = new JsonArray();
        for (int n = 0; n < album.get("count").getAsInt(); n++) {
            JsonObject item = new JsonObject();
            item.addProperty("url", call.base + "/api/gallery/image?album=" + id + "&n=" + n);
            item.addProperty("thumb", call.base + "/api/gallery/image?album=" + id + "&n=" + n + "&thumb=true");
            items.add(item);
        }
        JsonObject json = new JsonObject();
        json.addProperty("title", Catalog.str(album, "title"));
        json.add("results", items);
        call.json(json);
    }

    private void galleryImage(Call call) throws IOException {
        JsonObject album = album(call);
        int n = intParam(call, "n");
        if (n < 0 || n >= album.get("count").getAsInt()) {
            throw new Call.HttpError(404, "no image " + n + " in album " + Catalog.str(album, "album"));
        }
        boolean thumb = Boolean.parseBoolean(call.optional("thumb", "false"));
        String key = Catalog.str(album, "album") + "/" + n;
        call.png(thumb ? Png.picture(key, 96, 96) : Png.picture(key, 480, 320));
    }

    private static int intParam(Call call, String name) {
        String value = call.requiredNonEmpty(name);
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new Call.HttpError(400, "not a number: " + name + "=" + value);
        }
    }

    // ---- Widget feed ------------------------------------------------------------------------------

    /*
     * The widget feed (CinemaTVWidgetFeed and ro.ixvibex.mobile.widget.model), keys chosen from the
     * getters the widget code calls:
     *   CinemaTVWidgetFeed {"tvSchedule": [TVChannelSchedule], "tvMoviesSchedule": [ScheduledTVShow],
     *                       "cinemaMovies": [Movie]}   (loadTimeMillis, cityId, favouriteTVChannels are
     *                       set by the app, never sent)
     *   TVChannelSchedule  {"channel": TvChannel (as in /api/channels), "schedule": [TVShow]}
     *   ScheduledTVShow    {"show": TVShow, "channel": TvChannel}
     *   TVShow             {"scheduleTimestamp": int, epoch seconds of the start,
     *                       "movie": Movie (movies only) | "notMovieShow": {"title", "details"} (other shows)}
     *   Movie              {"title", "tag" ("premiera" | "avanpremiera" | empty), "year", "country",
     *                       "genre", "distribution" (the cast), "imageUrl", "url"}   all strings
     * date is dd.MM.yyyy (TimeUtils.formatDateForSchedule) or yyyy-MM-dd; channels are the favourite
     * ids (all channels when empty); city picks the cinema movies (data/widget.json).
     */
    private void widgetFeed(Call call) throws IOException {
        LocalDate date = Catalog.parseDate(call.requiredNonEmpty("date"));
        String city = call.optional("city", "");
        List<String> channelIds = Catalog.ids(call.optional("channels", ""));
        List<JsonObject> channels = new ArrayList<>();
        if (channelIds.isEmpty()) {
            catalog.channels.forEach(e -> channels.add(e.getAsJsonObject()));
        } else {
            channelIds.stream().map(catalog::channel).filter(c -> c != null).forEach(channels::add);
        }
        JsonArray tvSchedule = new JsonArray();
        List<Catalog.Show> movieShows = new ArrayList<>();
        for (JsonObject channel : channels) {
            List<Catalog.Show> shows = catalog.schedule(channel, date);
            JsonArray schedule = new JsonArray();
            shows.forEach(s -> schedule.add(catalog.widgetShowJson(s, call.base)));
            JsonObject channelSchedule = new JsonObject();
            channelSchedule.add("channel", catalog.channelJson(channel, call.base));
            channelSchedule.add("schedule", schedule);
            tvSchedule.add(channelSchedule);
            shows.stream().filter(s -> s.movie() != null).forEach(movieShows::add);
        }
        movieShows.sort(Comparator.comparing(Catalog.Show::start));
        JsonArray tvMovies = new JsonArray();
        for (Catalog.Show s : movieShows) {
            JsonObject scheduled = new JsonObject();
            scheduled.add("show", catalog.widgetShowJson(s, call.base));
            scheduled.add("channel", catalog.channelJson(s.channel(), call.base));
            tvMovies.add(scheduled);
        }
        JsonArray cinemaMovies = new JsonArray();
        for (JsonElement e : catalog.widget.getAsJsonArray("cinemaMovies")) {
            JsonObject entry = e.getAsJsonObject();
            JsonArray cities = entry.getAsJsonArray("cities");
            JsonObject movie = catalog.movie(Catalog.str(entry, "movieId"));
            // A cinema movie is kept when its entry lists no cities, when no city was sent, or
            // when the sent city is listed. Entries whose movieId is not in movies.json are
            // dropped.
            if (movie != null && (cities == null || cities.isEmpty() || city.isEmpty()
                    || cities.contains(new JsonPrimitive(city)))) {
                cinemaMovies.add(catalog.widgetMovieJson(movie, Catalog.str(entry, "tag"), call.base));
            }
        }
        JsonObject feed = new JsonObject();
        feed.add("tvSchedule", tvSchedule);
        feed.add("tvMoviesSchedule", tvMovies);
        feed.add("cinemaMovies", cinemaMovies);
        call.json(feed);
    }

    // ---- Tickets, push, splash --------------------------------------------------------------------

    /**
     * Tickets of this uuid (or of everyone: "uuid": null in the data) created after the cursor,
     * newest first. data_create, date_event_timestamp and date_expire_timestamp are epoch
     * seconds. The event falls eventDaysFromToday days from today at eventTime, so tickets stay current.
     */
    private void tickets(Call call) throws IOException {
        String uuid = call.required("uuid");
        int after = intParam(call, "after");
        List<JsonObject> found = new ArrayList<>();
        LocalDate today = LocalDate.now(catalog.zone);
        for (JsonElement e : catalog.tickets) {
            JsonObject t = e.getAsJsonObject();
            String owner = Catalog.str(t, "uuid");
            // The cursor is exclusive: a ticket created exactly at after is not returned.
            if ((owner == null || owner.equals(uuid)) && t.get("created").getAsLong() > after) {
                ZonedDateTime event = today.plusDays(t.get("eventDaysFromToday").getAsLong())
                        .atTime(LocalTime.parse(Catalog.str(t, "eventTime"))).atZone(catalog.zone);
                JsonObject json = new JsonObject();
                json.addProperty("ticket_code", Catalog.str(t, "code"));
                json.addProperty("data_create", t.get("created").getAsInt());
                json.addProperty("movie_title", Catalog.str(t, "movieTitle"));
                json.addProperty("theatre_name", Catalog.str(t, "theatre"));
                json.addProperty("date_expire_timestamp", (int) event.toEpochSecond() + t.get("validMinutesAfterStart").getAsInt() * 60);
                json.addProperty("date_event_timestamp", (int) event.toEpochSecond());
                json.addProperty("ticket_data", Catalog.str(t, "ticketData"));
                found.add(json);
            }
        }
        found.sort(Comparator.comparingInt((JsonObject j) -> j.get("data_create").getAsInt()).reversed());
        JsonArray result = new JsonArray();
        found.forEach(result::add);
        call.json(result);
    }

    private void ticketImage(Call call) throws IOException {
        String code = call.requiredNonEmpty("code");
        if (Catalog.find(catalog.tickets, "code", code) == null) {
            throw new Call.HttpError(404, "no such ticket: " + code);
        }
        call.png(Png.barcode(code, 360, 140));
    }

    private void pushRegister(Call call) throws IOException {
        PushRegistration registration = new PushRegistration(call.requiredNonEmpty("uuid"), call.requiredNonEmpty("token"),
                call.optional("version", ""), call.optional("device", ""), call.optional("os", ""), call.optional("provider", ""));
        pushRegistrations.add(registration);
        call.text(200, "registered " + registration.uuid());
    }

    /**
     * {"splashScreenConfigs": [SplashScreenConfig]} from data/splash.json; configs marked debugOnly
     * only when debug=true. Schedule dates are yyyy-MM-dd, times HH:mm:ss, week days 1 (Monday) to 7.
     */
    private void splashSettings(Call call) throws IOException {
        String uuid = call.required("uuid");
        boolean debug = Boolean.parseBoolean(call.optional("debug", "false"));
        JsonArray configs = new JsonArray();
        for (JsonElement e : catalog.splash) {
            JsonObject c = e.getAsJsonObject();
            if (Catalog.bool(c, "debugOnly") && !debug) {
                continue;
            }
            String id = Catalog.str(c, "id");
            String actionPath = Catalog.str(c, "actionButtonPath");
            JsonObject json = new JsonObject();
            json.addProperty("imageUrl", call.base + "/api/splash/image/" + Catalog.str(c, "imageFileName"));
            json.addProperty("imageFileName", Catalog.str(c, "imageFileName"));
            json.add("durationSeconds", c.get("durationSeconds"));
            json.add("minIntervalSeconds", c.get("minIntervalSeconds"));
            json.addProperty("actionButtonText", Catalog.str(c, "actionButtonText"));
            json.addProperty("actionButtonTextColor", Catalog.str(c, "actionButtonTextColor"));
            json.addProperty("actionButtonBackgroundColor", Catalog.str(c, "actionButtonBackgroundColor"));
            json.addProperty("actionButtonUrl", actionPath == null ? null : call.base + "/" + actionPath);
            json.addProperty("impressionUrl", call.base + "/api/splash/impression?id=" + enc(id) + "&uuid=" + enc(uuid));
            JsonElement schedule = c.get("schedule");
            if (schedule != null && schedule.isJsonObject()) {
                json.add("schedule", schedule.deepCopy());
            }
            configs.add(json);
        }
        JsonObject json = new JsonObject();
        json.add("splashScreenConfigs", configs);
        call.json(json);
    }

    private void splashImpression(Call call) throws IOException {
        String id = call.requiredNonEmpty("id");
        if (Catalog.find(catalog.splash, "id", id) == null) {
            throw new Call.HttpError(404, "no such splash config: " + id);
        }
        // merge counts atomically per config id, so concurrent impressions are not lost.
        int count = splashImpressions.merge(id, 1, Integer::sum);
        call.text(200, "impression " + count + " of " + id);
    }

    // ---- Images -----------------------------------------------------------------------------------

    /** /api/live/ID.png, /api/icons/ID.png, /api/posters/ID.png, /api/splash/image/FILE; anything else 404. */
    private void images(Call call) throws IOException {
        String rest = call.path.substring("/api/".length());
        String[] parts = rest.split("/", 2);
        if (parts.length == 2 && "splash".equals(parts[0]) && parts[1].startsWith("image/")) {
            String file = parts[1].substring("image/".length());
            if (Catalog.find(catalog.splash, "imageFileName", file) == null) {
                throw new Call.HttpError(404, "no such splash image: " + file);
            }
            call.png(Png.picture("splash/" + file, 360, 640));
            return;
        }
        if (parts.length == 2 && parts[1].endsWith(".png") && !parts[1].contains("/")) {
            // Only a single segment ending in .png matches. Its percent-escapes are decoded before
            // the channel or movie lookup.
            String id = URLDecoder.decode(parts[1].substring(0, parts[1].length() - 4), StandardCharsets.UTF_8);
            switch (parts[0]) {
                case "live" -> {
                    requireFound(catalog.channel(id), "channel", id);
                    call.png(Png.picture("live/" + id, 320, 180));
                    return;
                }
                case "icons" -> {
                    requireFound(catalog.channel(id), "channel", id);
                    call.png(Png.picture("icon/" + id, 96, 96));
                    return;
                }
                case "posters" -> {
                    requireFound(catalog.movie(id), "movie", id);
                    call.png(Png.picture("poster/" + id, 200, 300));
                    return;
                }
                default -> {
                }
            }
        }
        throw new Call.HttpError(404, "unknown API path: " + call.path);
    }

    private static void requireFound(Object found, String what, String id) {
        if (found == null) {
            throw new Call.HttpError(404, "no such " + what + ": " + id);
        }
    }
}
