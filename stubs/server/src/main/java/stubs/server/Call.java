/*
 * Wraps one HttpExchange for the stub server's handlers. The constructor gathers the query
 * parameters and, for a POST whose content type is form-encoded or absent, the body's parameters
 * into one map, with the query read first. Handlers read parameters through required,
 * requiredNonEmpty and optional, which throw HttpError with status 400 when a parameter is missing
 * or empty. They answer through json, text, html or png, each of which ends in send, which writes
 * the headers and body and closes the exchange.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** One HTTP exchange: its parameters (query and form body) and the ways to answer it. */
final class Call {

    /** Thrown by a handler to answer with a status and a plain-text message. */
    static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final HttpExchange exchange;
    final String method;
    final String path;
    final String rawQuery;
    final Map<String, String> params = new LinkedHashMap<>();
    /** Scheme, host and port the client used, e.g. http://127.0.0.1:8765, for the URLs we hand out. */
    final String base;

    Call(HttpExchange exchange, int port) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod();
        this.path = exchange.getRequestURI().getRawPath();
        this.rawQuery = exchange.getRequestURI().getRawQuery();
        // The query is parsed before the body and parseInto uses putIfAbsent, so a name in both
        // keeps the query's value.
        parseInto(params, rawQuery);
        if ("POST".equals(method)) {
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            // The body is read in full for every POST, even when its content type means it is not
            // parsed.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (contentType == null || contentType.startsWith("application/x-www-form-urlencoded")) {
                parseInto(params, body);
            }
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        this.base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port : host);
    }

    private static void parseInto(Map<String, String> into, String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            // A pair without '=' gets an empty value, so "a&a=1" yields a="" because the first
            // occurrence wins.
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.putIfAbsent(name, value);
        }
    }

    private static String decode(String s) {
        try {
            // URLDecoder turns '+' into a space; a malformed escape such as "%zz" throws, and the
            // raw text is kept instead.
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** The host name alone, without the port. */
    String hostName() {
        String h = base.substring("http://".length());
        int colon = h.lastIndexOf(':');
        return colon > 0 && !h.endsWith("]") ? h.substring(0, colon) : h;
    }

    /** A parameter that must be present (it may be empty); 400 when missing. */
    String required(String name) {
        String value = params.get(name);
        if (value == null) {
            throw new HttpError(400, "missing parameter: " + name);
        }
        return value;
    }

    /** A parameter that must be present and not empty; 400 otherwise. */
    String requiredNonEmpty(String name) {
        String value = required(name);
        if (value.isEmpty()) {
            throw new HttpError(400, "empty parameter: " + name);
        }
        return value;
    }

    String optional(String name, String fallback) {
        String value = params.get(name);
        return value == null ? fallback : value;
    }

    void json(JsonElement body) throws IOException {
        send(200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    void text(int status, String body) throws IOException {
        send(status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    void html(String body) throws IOException {
        send(200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    void png(byte[] bytes) throws IOException {
        send(200, "image/png", bytes);
    }

    void send(int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        // For HttpExchange, a length of -1 means no body follows, so an empty answer sends headers
        // only and opens no output stream.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
