package ro.ixvibex.mobile.core.tv;

import com.google.gson.TypeAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import n4.a_2;
import n4.c_2;

import util.StringUtils;

/**
 * JSON {@link TypeAdapter} for the "providers logical numbers map", that describes the according of TV providers to their channels' logical
 * numbers.
 */
public class TvProviderLogicalNumbersMapJsonAdapter extends TypeAdapter {

	/**
	 * Builds a map from provider identifier ("tvPId") to its logical numbers ("tvPPos").
	 */
	@Override
	public Map<String, List<String>> read(a_2 in) throws IOException {
		final Map<String, List<String>> map = new HashMap<>();
		in.P();
		while (in.G0()) {
			in.S();
			String providerId = null;
			// Most providers list a single number, hence the initial capacity.
			List<String> positions = new ArrayList<>(1);
			while (in.G0()) {
				final String name = in.N0();
				if ("tvPId".equals(name)) {
					providerId = in.R0();
				} else if ("tvPPos".equals(name)) {
					in.P();
					while (in.G0()) {
						positions.add(in.R0());
					}
					in.q0();
				} else {
					in.d1();
				}
			}
			// Entries with no provider identifier or no numbers are left out, so lookups for that
			// provider return null. A repeated identifier replaces the earlier entry.
			if (!StringUtils.isEmpty(providerId) && positions.size() > 0)
				map.put(providerId, positions);
			in.r0();
		}
		in.q0();
		return map;
	}

	@Override
	public void write(c_2 out, Object value) throws IOException {
		write(out, (Map) value);
	}

	public void write(c_2 out, Map<String, List<String>> providersLogicalNumbersMap) throws IOException {
		out.s0();
	}

}
