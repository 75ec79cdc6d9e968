package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ucs.lm.data.Parser;
import ucs.lm.form.common.LM;

/**
 * Part of the back-end stand-in: the in-memory tables (users, reasons, software, locations,
 * dealers, corporations, restaurants, requests, licenses, permissions), loaded from a data file
 * in the client's own object-literal format and read with the client's Parser, and the writer of
 * replies in that format.
 */
public class Store {
	private final Map<String, Object> tables;

	@SuppressWarnings("unchecked")
	public Store(String dataFile) throws IOException {
		String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
		tables = Parser.parse(text);
	}

	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> table(String name) {
		List<Map<String, Object>> list = (List<Map<String, Object>>) tables.get(name);
		if (list == null) {
			list = new ArrayList<Map<String, Object>>();
			tables.put(name, list);
		}
		return list;
	}

	/** The row of a table whose id is the given one, or null. */
	public Map<String, Object> find(String table, Object id) {
		return find(table, "id", id);
	}

	public Map<String, Object> find(String table, String key, Object value) {
		if (value == null) {
			return null;
		}
		for (Map<String, Object> row : table(table)) {
			if (value.toString().equals(str(row, key))) {
				return row;
			}
		}
		return null;
	}

	public List<Map<String, Object>> select(String table, String key, Object value) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : table(table)) {
			if (value != null && value.toString().equals(str(row, key))) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** One more than the highest value of the key in the table: the next id or code. */
	public int next(String table, String key) {
		int max = 0;
		for (Map<String, Object> row : table(table)) {
			max = Math.max(max, num(row, key));
		}
		return max + 1;
	}

	public Map<String, Object> insert(String table, Map<String, Object> row) {
		row.put("id", next(table, "id"));
		table(table).add(row);
		return row;
	}

	public static String str(Map<String, Object> map, String key) {
		Object value = map == null ? null : map.get(key);
		return value == null ? "" : value.toString();
	}

	public static int num(Map<String, Object> map, String key) {
		try {
			return Integer.parseInt(str(map, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static boolean bool(Map<String, Object> map, String key) {
		return Boolean.parseBoolean(str(map, key));
	}

	/** Today as the client writes dates: year-month-day with a 0-based month. */
	public static String today() {
		return date(Calendar.getInstance());
	}

	public static String date(Calendar cal) {
		return cal.get(Calendar.YEAR) + "-" + cal.get(Calendar.MONTH) + "-" + cal.get(Calendar.DAY_OF_MONTH);
	}

	/** A 'Y-M-D' date (0-based month) as a Calendar, or null when it does not parse. */
	public static Calendar calendar(String date) {
		String[] parts = date.split("-");
		try {
			Calendar cal = Calendar.getInstance();
			cal.clear();
			cal.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
			return cal;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** A 'Y-M-D' date (0-based month) as it is shown: yyyy-mm-dd with a 1-based month. */
	public static String display(String date) {
		Calendar cal = calendar(date);
		return cal == null ? date : String.format("%1$tY-%1$tm-%1$td", cal);
	}

	public static Map<String, Object> map(Object... pairs) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			map.put(pairs[i].toString(), pairs[i + 1]);
		}
		return map;
	}

	/**
	 * Writes a map as an object literal: values quoted and encoded as the client decodes them,
	 * lists of maps in brackets, and nested maps after every other key.
	 */
	@SuppressWarnings("unchecked")
	public static String write(Map<String, Object> map) {
		StringBuilder sb = new StringBuilder("{");
		StringBuilder nested = new StringBuilder();
		for (Map.Entry<String, Object> e : map.entrySet()) {
			Object value = e.getValue();
			StringBuilder out = value instanceof Map ? nested : sb;
			if (out.length() > (out == sb ? 1 : 0)) {
				out.append(',');
			}
			out.append(e.getKey()).append(':');
			if (value instanceof Map) {
				out.append(write((Map<String, Object>) value));
			} else if (value instanceof List) {
				out.append('[');
				boolean first = true;
				for (Object item : (List<Object>) value) {
					out.append(first ? "" : ",").append(write((Map<String, Object>) item));
					first = false;
				}
				out.append(']');
			} else {
				out.append('\'').append(value == null ? "" : LM.encodeSpecialChars(value.toString())).append('\'');
			}
		}
		if (nested.length() > 0) {
			sb.append(sb.length() > 1 ? "," : "").append(nested);
		}
		return sb.append('}').toString();
	}
}
