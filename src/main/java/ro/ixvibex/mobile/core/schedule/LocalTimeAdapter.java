package ro.ixvibex.mobile.core.schedule;

import app.util.StringUtils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class LocalTimeAdapter extends TypeAdapter<LocalTime> {
    /**
     * The pattern is 24-hour with seconds, for example 18:30:00. Writing uses the same pattern.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormat.b("HH:mm:ss");

    @Override
    public LocalTime read(JsonReader in) throws IOException {
        String value = in.R0();
        // An empty or missing value yields null, which leaves that time bound unset.
        if (StringUtils.isEmpty(value)) {
            return null;
        }

        return FORMATTER.i(value);
    }

    @Override
    public void write(JsonWriter out, LocalTime value) throws IOException {
        out.P0(FORMATTER.print(value));
    }
}
