/*
 * Gson type adapter that reads and writes LocalDate values as year-month-day text with zero-padded
 * month and day.
 */
package ro.ixvibex.mobile.core.schedule;

import util.StringUtils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class LocalDateAdapter extends TypeAdapter<LocalDate> {
    private static final DateTimeFormatter FORMATTER = DateTimeFormat.forPattern("yyyy-MM-dd");

    @Override
    public LocalDate read(JsonReader in) throws IOException {
        String value = in.nextString();
        // When StringUtils.isEmpty accepts the text, the field becomes null instead of being
        // parsed.
        if (StringUtils.isEmpty(value)) {
            return null;
        }

        // Text not matching the pattern makes Joda throw IllegalArgumentException, which
        // propagates out of read.
        return FORMATTER.parseLocalDate(value);
    }

    @Override
    public void write(JsonWriter out, LocalDate value) throws IOException {
        out.value(FORMATTER.print(value));
    }
}
