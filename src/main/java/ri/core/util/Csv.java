package ri.core.util;

public class Csv {

	/**
	 * The comma-separated fields of s, empty ones included; null for null.
	 */
	public static String[] toArray(String s) {
		if (s == null)
			return null;
		return s.split(",",-1);
	}
}
