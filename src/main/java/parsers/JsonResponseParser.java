package parsers;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import okhttp3.Response;

/** Parses the body as JSON with the shared Gson; malformed JSON becomes an IOException. */
public class JsonResponseParser<T> implements ResponseParser<T> {
    private final Gson gson;

    public JsonResponseParser(Gson gson) {
        this.gson = gson;
    }

    @Override
    public T parseResponse(Response response, Class<T> resultType) throws IOException {
        try {
            return gson.fromJson(response.body().charStream(), resultType);
        } catch (JsonParseException e) {
            throw new IOException(e);
        }
    }
}
