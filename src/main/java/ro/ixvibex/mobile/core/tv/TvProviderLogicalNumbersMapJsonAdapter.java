/*
 * Gson adapter that turns a JSON array of provider entries into a map from provider id to that
 * provider's channel numbers. In each entry object, "tvPId" holds the id and "tvPPos" holds an
 * array of numbers read as strings; other keys are skipped. Writing emits JSON null, so the map is
 * lost if a channel is serialised back.
 */
package ro.ixvibex.mobile.core.tv;

import com.google.gson.TypeAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import util.StringUtils;

/**
 * JSON {@link TypeAdapter} for the "providers logical numbers map", that describes the according of TV providers to their channels' logical
 * numbers.
 */
public class TvProviderLogicalNumbersMapJsonAdapter extends TypeAdapter<Map<String, List<String>>> {

	@Override
	public Map<String, List<String>> read(JsonReader in) throws IOException {
		// Example: [{"tvPId":"p1","tvPPos":["101","205"]}] gives {p1=[101, 205]}. A repeated
		// provider id replaces the earlier entry, because put overwrites.
		final Map<String, List<String>> map = new HashMap<>();
		in.beginArray();
		while (in.hasNext()) {
			in.beginObject();
			String providerId = null;
			List<String> positions = new ArrayList<>(1);
			while (in.hasNext()) {
				final String name = in.nextName();
				if ("tvPId".equals(name)) {
					providerId = in.nextString();
				} else if ("tvPPos".equals(name)) {
					in.beginArray();
					while (in.hasNext()) {
						positions.add(in.nextString());
					}
					in.endArray();
				} else {
					in.skipValue();
				}
			}
			// Entries lacking an id or having no numbers are dropped, so the map never holds an
			// empty list.
			if (!StringUtils.isEmpty(providerId) && positions.size() > 0)
				map.put(providerId, positions);
			in.endObject();
		}
		in.endArray();
		return map;
	}

	@Override
	public void write(JsonWriter out, Map<String, List<String>> providersLogicalNumbersMap) throws IOException {
		out.nullValue();
	}

}
