package parsers;

import okhttp3.Response;

/** Reads nothing: the result of a Void call is null. */
public class VoidResponseParser implements ResponseParser<Void> {
    @Override
    public Void parseResponse(Response response, Class<Void> resultType) {
        return null;
    }
}
