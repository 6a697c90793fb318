/*
 * Gson type adapter that reads and writes LocalTime values as 24-hour hours, minutes and seconds
 * text.
 */
package ro.ixvibex.mobile.core.schedule;

import util.StringUtils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class LocalTimeAdapter extends TypeAdapter<LocalTime> {
    private static final DateTimeFormatter FORMATTER = DateTimeFormat.forPattern("HH:mm:ss");

    @Override
    public LocalTime read(JsonReader in) throws IOException {
        String value = in.nextString();
        // Text accepted by StringUtils.isEmpty yields null, leaving that schedule bound unset.
        if (StringUtils.isEmpty(value)) {
            return null;
        }

        return FORMATTER.parseLocalTime(value);
    }

    @Override
    public void write(JsonWriter out, LocalTime value) throws IOException {
        // The pattern has no fraction, so milliseconds are dropped: 09:15:30.250 is written as
        // 09:15:30.
        out.value(FORMATTER.print(value));
    }
}
