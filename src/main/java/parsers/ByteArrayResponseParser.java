package parsers;

import java.io.IOException;

import okhttp3.Response;

public class ByteArrayResponseParser implements ResponseParser<byte[]> {
    @Override
    public byte[] parseResponse(Response response, Class<byte[]> resultType) throws IOException {
        return response.body().bytes();
    }
}
