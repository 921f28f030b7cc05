package ri.core.container;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Guru keys (e.g. ri.sys.Name) to string values, in the order they were read or put. The bytes of
 * a .GAT entry hold one "key=value" a line.
 */
public class KeyValMap extends LinkedHashMap<String, String> {

	public KeyValMap() {
	}

	/**
	 * Each line is split at its first '='; lines without one are skipped.
	 */
	public KeyValMap(byte[] gat) {
		if (gat == null)
			return;
		String[] lines = new String(gat).split("\n");
		for (int i=0; i<lines.length; i++) {
			String line = lines[i];
			if (line.endsWith("\r"))
				line = line.substring(0,line.length()-1);
			int p = line.indexOf('=');
			if (p > 0)
				put(line.substring(0,p).trim(), line.substring(p+1));
		}
	}

	public String getValFor(String key) {
		return get(key);
	}

	/**
	 * The .GAT bytes of these keys, as the constructor reads them.
	 */
	public byte[] toBytes() {
		StringBuilder sb = new StringBuilder();
		Iterator<String> iter = keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			sb.append(key).append('=').append(get(key)).append('\n');
		}
		return sb.toString().getBytes();
	}

	public static String getGuruKeyAbbreviation(String key) {
		if ((key != null) && key.startsWith("ri.sys."))
			return key.substring(7);
		return key;
	}

	/**
	 * "key = value", with the key abbreviated when abbreviate is true.
	 */
	public static String getAbbrevKeyValString(String key, String val, boolean abbreviate) {
		return (abbreviate ? getGuruKeyAbbreviation(key) : key) + " = " + val;
	}
}
