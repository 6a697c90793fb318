package parsers;

import java.io.IOException;

import okhttp3.Response;

/**
 * Turns a successful response's body into a value of the requested type.
 */
public interface ResponseParser<T> {
    T parseResponse(Response response, Class<T> resultType) throws IOException;
}
