import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class ResourceLoader {
	public static Hashtable cache = new Hashtable();
	public static int[] resourceIds = new int[0];
	public static boolean resourcesPaused;
	public static boolean testLocalisation;
	public static int localeIndex = -1;
	public static boolean loading;
	public static int preloadedCount;
	public static int[] localeNameIds;
	public static String[] labels;
	public static String[] localeCodes;

	private static final int LOCALE_NAME_ID = 570359809;
	private static String[] strings;
	private static int stringsLocale = -1;

	/**
	 * With a single locale it is selected at once. Otherwise localeIndex stays -1, but the first
	 * locale's strings are loaded so getString still works.
	 */
	public static void reset() {
		Vector pairs = readPairs("/r/locales.txt");
		int count = pairs.size();
		localeCodes = new String[count];
		labels = new String[count];
		localeNameIds = new int[count];
		for (int i = 0; i < count; i++) {
			localeCodes[i] = ((String[]) pairs.elementAt(i))[0];
			labels[i] = ((String[]) pairs.elementAt(i))[1];
			localeNameIds[i] = LOCALE_NAME_ID;
		}
		localeIndex = count == 1 ? 0 : -1;
		strings = null;
		stringsLocale = -1;
		selectStrings(localeIndex < 0 ? 0 : localeIndex);
		cache.clear();
		preloadedCount = 0;
	}

	public static void setLocale(String code) {
		if (code == null) {
			return;
		}
		// A null or unknown code leaves the locale unchanged.
		for (int i = 0; i < localeCodes.length; i++) {
			if (localeCodes[i].equals(code)) {
				localeIndex = i;
				selectStrings(i);
				return;
			}
		}
	}

	/**
	 * Id 0 gives null. Cached bytes are returned as they are; otherwise the file "/r/" + hex id is
	 * read without caching, so id 26 reads "/r/1a".
	 */
	public static byte[] load(int id) {
		if (id == 0) {
			return null;
		}
		byte[] data = (byte[]) cache.get(new Integer(id));
		if (data != null) {
			return data;
		}
		return readFile("/r/" + Integer.toHexString(id));
	}

	public static byte[] loadResource(int key) {
		// 100663296 is 0x06000000: keys with these bits in 24..28 hold a 15-bit index into
		// resourceIds.
		if ((key & 0x1f000000) != 100663296) {
			return ResourceLoader.load(key);
		} else {
			int id = key & 0x7fff;
			// When bits 16..23 are zero, the base id sits at id and the patch id at id + 2, so
			// resourceIds needs at least id + 3 entries.
			if ((key & 0xff0000) == 0) {
				// a base resource plus an optional patch merged on top
				int baseId = ResourceLoader.resourceIds[ id ];
				int patchId = ResourceLoader.resourceIds[ (id + 2) ];
				byte[] baseData = loadResource(baseId);
				byte[] patchData = ResourceLoader.load(patchId);

				if (patchData == null) {
					return baseData;
				} else {
					return ByteMerger.merge(baseData, patchData);
				}
			}

			return ResourceLoader.load(key);
		}

	}

	public static String getString(int id) {
		// Only the low 16 bits index the table; a gap or an index past the end gives null.
		int index = id & 0xFFFF;
		return strings != null && index < strings.length ? strings[index] : null;
	}

	public static int[] getIntArray(int id) {
		byte[] data = load(id);
		if (data == null) {
			return new int[0];
		}
		// Big-endian ints; 1..3 trailing bytes are ignored. Bytes 00 00 01 02 give 258.
		int[] values = new int[data.length / 4];
		for (int i = 0; i < values.length; i++) {
			int p = i * 4;
			values[i] = (data[p] & 0xFF) << 24 | (data[p + 1] & 0xFF) << 16
					| (data[p + 2] & 0xFF) << 8 | (data[p + 3] & 0xFF);
		}
		return values;
	}

	public static DataInputStream openStream(int id) {
		byte[] data = load(id);
		return new DataInputStream(new ByteArrayInputStream(data != null ? data : new byte[0]));
	}

	public static void releaseResource(int id) {
		cache.remove(new Integer(id));
	}

	public static void preload(int[] ids) {
		for (int i = 0; i < ids.length; i++) {
			// Waits in 100 ms polls while resourcesPaused is set.
			while (resourcesPaused) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
			Integer key = new Integer(ids[i]);
			if (ids[i] != 0 && cache.get(key) == null) {
				byte[] data = readFile("/r/" + Integer.toHexString(ids[i]));
				if (data != null) {
					cache.put(key, data);
				}
			}
			// Counted for every id, including 0, cached and unreadable ones, so preloadedCount
			// reaches ids.length for progress.
			preloadedCount++;
		}
	}

	public static void unload(int[] ids) {
		for (int i = 0; i < ids.length; i++) {
			cache.remove(new Integer(ids[i]));
		}
	}

	private static void selectStrings(int locale) {
		if (strings != null && stringsLocale == locale) {
			return;
		}
		Vector pairs = readPairs("/r/" + localeCodes[locale] + ".txt");
		int max = -1;
		for (int i = 0; i < pairs.size(); i++) {
			max = Math.max(max, Integer.parseInt(((String[]) pairs.elementAt(i))[0]));
		}
		// The table is sized by the largest key, and unlisted keys stay null. A non-numeric key
		// throws NumberFormatException.
		String[] table = new String[max + 1];
		for (int i = 0; i < pairs.size(); i++) {
			String[] pair = (String[]) pairs.elementAt(i);
			table[Integer.parseInt(pair[0])] = unescape(pair[1]);
		}
		strings = table;
		stringsLocale = locale;
	}

	private static String unescape(String s) {
		if (s.indexOf('\\') < 0) {
			return s;
		}
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Only backslash-n is translated; every other backslash is kept.
			if (c == '\\' && i + 1 < s.length() && s.charAt(i + 1) == 'n') {
				sb.append('\n');
				i++;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/* The "key=value" lines of a UTF-8 text file in the jar, as String[2] pairs. */
	private static Vector readPairs(String path) {
		Vector pairs = new Vector();
		byte[] data = readFile(path);
		if (data == null) {
			return pairs;
		}
		String text;
		try {
			text = new String(data, "UTF-8");
		} catch (Exception e) {
			// Falls back to the platform default encoding.
			text = new String(data);
		}
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			String line = text.substring(start, end);
			start = end + 1;
			int eq = line.indexOf('=');
			// Lines without '=' or with an empty key are skipped. The key is trimmed but the value
			// is not.
			if (eq > 0) {
				pairs.addElement(new String[] {line.substring(0, eq).trim(), line.substring(eq + 1)});
			}
		}
		return pairs;
	}

	private static byte[] readFile(String path) {
		InputStream in = null;
		try {
			in = ResourceLoader.class.getResourceAsStream(path);
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
