package parsers;

import java.io.IOException;

import okhttp3.Response;

public class StringResponseParser implements ResponseParser<String> {
    @Override
    public String parseResponse(Response response, Class<String> resultType) throws IOException {
        return response.body().string();
    }
}
